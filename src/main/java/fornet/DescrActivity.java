package fornet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DescrActivity extends AppCompatActivity {
    String mobile,mobileField,post,city,mobile_user,username,category,subject,date;
    private static final String TAG1 = DescrActivity.class.getSimpleName();
    private static String url = "https://board.example/forumin.php";
    // URL to get the comments of a post
    private static String url2 = "https://board.example/get_comment.php";
    private ProgressDialog pDialog;
    String jsonStr2;
    ArrayList<HashMap<String, String>> forumList;
    public EditText subjectField,postField,pincodeField;
    private TextView statusField;
    EditText commentField;
    String comment;
    String post_id;
    public String date1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        forumList = new ArrayList<>();
        post = mIntent.getStringExtra("post");
        subject = mIntent.getStringExtra("subject");
        mobile = mIntent.getStringExtra("mobile");
        post_id= mIntent.getStringExtra("post_id");
        city = mIntent.getStringExtra("city");
        mobile_user = mIntent.getStringExtra("mobile_user");
        username=mIntent.getStringExtra("username");
        category = mIntent.getStringExtra("category");
        date = mIntent.getStringExtra("date");
        Log.e(TAG1,"descr username,mobile user"+username+mobile_user);
        setContentView(R.layout.list_descr);
        Log.d(TAG1, "descr insode postid -" +post_id);
        TextView tv1 = (TextView) findViewById(R.id.post);
        tv1.setText(post);
        TextView tv2 = (TextView) findViewById(R.id.subject);
        tv2.setText(subject);
        TextView tv3 = (TextView) findViewById(R.id.date);
        tv3.setText(date);
        tv2.setTextSize(20);
        tv2.setTypeface(null, Typeface.BOLD);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true); // allow to respond on up button.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        new DescrActivity.GetComments().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                Intent i = new Intent(this,ForumActivity.class);
                i.putExtra("mobile",mobile_user);
                i.putExtra("city",city);
                i.putExtra("category",category);
                Log.e(TAG1,"descr cat:"+ category);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void loginPost(View view) {

        commentField = (EditText) findViewById(R.id.comment_text);
        comment = commentField.getText().toString();
        Log.e(TAG1, "descr comment " +comment);
        new DescrActivity.InsertComment().execute(mobile_user,comment,post_id);

    }
    private class InsertComment extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String...arg0) {
            String post1="";
            try{
                String mobile = arg0[0];
                String comment = arg0[1];
                comment = DatabaseUtils.sqlEscapeString(comment);
                // drop the surrounding quotes added by the escaping
                comment = comment.replaceAll("(^')|('$)", "");

                String post_id =arg0[2];


                Log.d(TAG1, "descr 1234-"+mobile+comment+post_id);

                String link = "https://board.example/post_comment.php";
                URL url = new URL(link);



                Log.d(TAG1, "descr inside try post comment");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("mobile",mobile)
                        .appendQueryParameter("comment", comment)
                        .appendQueryParameter("post_id",post_id);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                int responseCode=conn.getResponseCode();

                Log.d(TAG1, "descr insode post response-" +responseCode);


                StringBuffer sb = new StringBuffer("");
                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();
                    post1 = sb.toString();

                } else {
                    post1 = "unsuccessfull";
                }
                conn.disconnect();

                return post1;

            }

            catch(Exception e){
                return new String("Exception :" + e.getMessage());
            }

        }

        @Override
        protected void onPostExecute(String result){
            Log.d(TAG1,"descr insode post postexecute-" +result);
            if(result.equalsIgnoreCase("1")){

                commentField.setText("");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DescrActivity.this,"Comment successfully added! Will reflect in next session ", Toast.LENGTH_SHORT).show();}
                });
                Intent i = new Intent(DescrActivity.this,ForumActivity.class);
                i.putExtra("mobile",mobile_user);
                i.putExtra("city",city);
                i.putExtra("category",category);
                Log.e(TAG1,"descr cat:"+ category);

            }
            else if(result.equalsIgnoreCase("false")){
                Toast.makeText(DescrActivity.this,"No Post found ",
                        Toast.LENGTH_LONG).show();
            }
            else if(result.toLowerCase().startsWith("exception") || result.equalsIgnoreCase("unsuccessfull")){
                Toast.makeText(DescrActivity.this,"OOPs! Something went wrong. Connection Problem.",
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private class GetComments extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DescrActivity .this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            Log.e(TAG1, "forum inside pre execute: ");
        }

        JSONObject jsonObj2;
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler2 sh2 = new HttpHandler2(post_id);

            // Making a request to url and getting response
            jsonStr2 = sh2.makeServiceCall(url2);    //here giving url

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (pDialog.isShowing())
                pDialog.dismiss();
            Log.d(TAG1, "descr insode post -" + jsonStr2);
            if (jsonStr2 != null) {
                try {

                    jsonObj2 = new JSONObject(jsonStr2);
                    // Getting JSON Array node

                    JSONArray comments = jsonObj2.getJSONArray("comments");


                    Log.e(TAG1, "descr forum json array: " + comments);

                    // each element is one comment
                    for (int i = 0; i < comments.length(); i++) {

                        JSONObject c = comments.getJSONObject(i);
                        String comment2 =c.getString("comment");
                        String user_name =c.getString("username");
                        date1 =c.getString("date");
                        Log.e(TAG1,"descr date1: "+date1);

                        // creating new views for each comment
                        LinearLayout c1 = (LinearLayout) findViewById(R.id.list_descr);
                        TextView t2 = new TextView(c1.getContext());
                        LinearLayout r1 = new LinearLayout(DescrActivity.this);
                        LinearLayoutCompat.LayoutParams rr1 = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                        r1.setOrientation(LinearLayout.VERTICAL);
                        r1.setLayoutParams(rr1);

                        Button b2= new Button(DescrActivity.this);
                        Button b3= new Button(DescrActivity.this);
                        b3.setId(R.id.btn2);

                        t2.setText(comment2);
                        LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        t2.setLayoutParams(textparam);


                        t2.setTextSize(15);
                        t2.setBackgroundResource(R.drawable.textborder);
                        TextView t3 = new TextView(c1.getContext());
                        t3.setText(user_name+" "+date1+" :");
                        t3.setLayoutParams(textparam);
                        t3.setTextSize(15);
                        t3.setTypeface(null, Typeface.BOLD_ITALIC);
                        b2.setBackgroundResource(R.drawable.like);
                        b3.setBackgroundResource(R.drawable.liked);
                        t3.setBackgroundResource(R.drawable.textborder);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b2.getLayoutParams();
                        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) b3.getLayoutParams();
                        Space spacer = new Space(r1.getContext());
                        r1.addView(t3);
                        r1.addView(t2);
                        c1.setBackgroundResource(R.drawable.textborder);
                        c1.addView(r1);

                        Log.d(TAG1, "descr insode commentfield-" + t2.getText().toString());


                    }

                } catch (final JSONException e) {
                    Log.e(TAG1, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                }
            }


        }


    }
}
