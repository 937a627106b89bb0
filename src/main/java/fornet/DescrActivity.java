/*
 * Shows one forum post passed in through intent extras, loads its comments in the background, and
 * lets the user add a comment. onCreate fills the subject, body and date views and then starts
 * GetComments, which fetches the comment JSON with HttpHandler2 keyed by post_id. Back on the UI
 * thread, it appends one bordered block per comment to the list_descr layout. loginPost reads the
 * comment box and runs InsertComment, which POSTs the viewer's number, the escaped comment and
 * post_id as a form body and turns the one-line server reply into a toast. The caller's city,
 * category and mobile_user are kept so the up button can rebuild ForumActivity's request.
 */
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
    /**
     * mobile is the post author's number (ForumActivity sends the row's "mobile"); mobile_user is
     * the viewing user's number (ForumActivity's own mobileField). Comments and navigation use
     * mobile_user.
     */
    String mobile,mobileField,post,city,mobile_user,username,category,subject,date;
    private static final String TAG1 = DescrActivity.class.getSimpleName();
    private static String url = "https://board.example/forumin.php";
    // URL to get the comments of a post
    private static String commentsUrl = "https://board.example/get_comment.php";
    private ProgressDialog pDialog;
    /**
     * Written by GetComments.doInBackground on the worker thread and read in onPostExecute;
     * AsyncTask guarantees the write is visible there.
     */
    String jsonStr;
    ArrayList<HashMap<String, String>> forumList;
    public EditText subjectField,postField,pincodeField;
    private TextView statusField;
    EditText commentField;
    String comment;
    String post_id;
    /**
     * Holds the date of the comment parsed most recently; each loop pass overwrites it before
     * building that comment's header.
     */
    public String commentDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        forumList = new ArrayList<>();
        // Extra keys must match what ForumActivity puts in its click listener; any key it omits
        // yields null here.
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
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.list_descr);
        Log.d(TAG1, "descr insode postid -" +post_id);
        TextView postView = findViewById(R.id.post);
        postView.setText(post);
        TextView subjectView = findViewById(R.id.subject);
        subjectView.setText(subject);
        TextView dateView = findViewById(R.id.date);
        dateView.setText(date);
        subjectView.setTextSize(20);
        subjectView.setTypeface(null, Typeface.BOLD);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true); // allow to respond on up button.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The comment load starts on every creation, behind a non-cancelable dialog that
        // onPostExecute dismisses.
        new DescrActivity.GetComments().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Rebuilds ForumActivity with the viewer's number as "mobile" plus the same city
                // and category, so the list reloads with the filter the user came from.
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

        // Stored in a field so InsertComment.onPostExecute can clear the box after a successful
        // post.
        commentField = findViewById(R.id.comment_text);
        comment = commentField.getText().toString();
        Log.e(TAG1, "descr comment " +comment);
        // Parameter order is fixed: doInBackground reads arg0[0] as mobile, arg0[1] as comment and
        // arg0[2] as post_id.
        new DescrActivity.InsertComment().execute(mobile_user,comment,post_id);

    }
    private class InsertComment extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String...arg0) {
            String reply="";
            try{
                String mobile = arg0[0];
                String comment = arg0[1];
                // sqlEscapeString wraps the text in single quotes and doubles inner ones, so it's
                // becomes 'it''s'; the next line strips the outer pair, leaving it''s.
                comment = DatabaseUtils.sqlEscapeString(comment);
                // drop the surrounding quotes added by the escaping
                comment = comment.replaceAll("(^')|('$)", "");

                String post_id =arg0[2];


                Log.d(TAG1, "descr 1234-"+mobile+comment+post_id);

                String link = "https://board.example/post_comment.php";
                URL url = new URL(link);



                Log.d(TAG1, "descr inside try post comment");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A connect or read taking over 15 seconds throws, which the catch turns into an
                // "Exception :" reply.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Uri.Builder percent-encodes each value, and getEncodedQuery yields the form body
                // mobile=...&comment=...&post_id=...
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("mobile",mobile)
                        .appendQueryParameter("comment", comment)
                        .appendQueryParameter("post_id",post_id);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8 and the streams closed before the response code is
                // requested.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                // getResponseCode sends the request if needed and blocks until the status line
                // arrives.
                int responseCode=conn.getResponseCode();

                Log.d(TAG1, "descr insode post response-" +responseCode);


                StringBuffer sb = new StringBuffer("");
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    // Only the first line of the body is kept, so a reply of "1" followed by more
                    // lines still compares equal to "1".
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();
                    reply = sb.toString();

                } else {
                    // Any status other than 200 becomes this marker, which onPostExecute matches
                    // with the same spelling.
                    reply = "unsuccessfull";
                }
                conn.disconnect();

                return reply;

            }

            catch(Exception e){
                // The prefix lets onPostExecute match failures with a case-insensitive
                // startsWith("exception"); a null message still gives "Exception :null", which
                // matches.
                return "Exception :" + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result){
            Log.d(TAG1,"descr insode post postexecute-" +result);
            // Reply "1" clears the comment box and shows a toast. Replies matching no branch, such
            // as "0" or an empty body, show nothing.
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
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            pDialog.setCancelable(false);
            pDialog.show();
            Log.e(TAG1, "forum inside pre execute: ");
        }

        JSONObject jsonObj;
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler2 sh = new HttpHandler2(post_id);

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(commentsUrl);    //here giving url

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismissed before parsing, so the dialog closes even when the response is null or
            // malformed.
            if (pDialog.isShowing())
                pDialog.dismiss();
            Log.d(TAG1, "descr insode post -" + jsonStr);
            // On a null response nothing is added and no message is shown.
            if (jsonStr != null) {
                try {

                    jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node

                    JSONArray comments = jsonObj.getJSONArray("comments");


                    Log.e(TAG1, "descr forum json array: " + comments);

                    // each element is one comment
                    for (int i = 0; i < comments.length(); i++) {

                        // getString throws if "comment", "username" or "date" is missing; blocks
                        // already added for earlier elements stay, so a bad third element leaves
                        // the first two shown.
                        JSONObject c = comments.getJSONObject(i);
                        String commentText =c.getString("comment");
                        String user_name =c.getString("username");
                        commentDate =c.getString("date");
                        Log.e(TAG1,"descr commentDate: "+commentDate);

                        // creating new views for each comment
                        LinearLayout commentList = findViewById(R.id.list_descr);
                        TextView commentView = new TextView(commentList.getContext());
                        LinearLayout commentLayout = new LinearLayout(DescrActivity.this);
                        LinearLayoutCompat.LayoutParams commentParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
                        commentLayout.setOrientation(LinearLayout.VERTICAL);
                        commentLayout.setLayoutParams(commentParams);

                        Button likeButton= new Button(DescrActivity.this);
                        Button likedButton= new Button(DescrActivity.this);
                        likedButton.setId(R.id.btn2);

                        commentView.setText(commentText);
                        LinearLayout.LayoutParams textparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        commentView.setLayoutParams(textparam);


                        commentView.setTextSize(15);
                        commentView.setBackgroundResource(R.drawable.textborder);
                        TextView userView = new TextView(commentList.getContext());
                        // Header format is the username, a space, the date, then " :".
                        userView.setText(user_name+" "+commentDate+" :");
                        userView.setLayoutParams(textparam);
                        userView.setTextSize(15);
                        userView.setTypeface(null, Typeface.BOLD_ITALIC);
                        likeButton.setBackgroundResource(R.drawable.like);
                        likedButton.setBackgroundResource(R.drawable.liked);
                        userView.setBackgroundResource(R.drawable.textborder);
                        commentLayout.addView(userView);
                        commentLayout.addView(commentView);
                        // Set again on every pass; the container's look is the same after one
                        // comment as after many.
                        commentList.setBackgroundResource(R.drawable.textborder);
                        commentList.addView(commentLayout);

                        Log.d(TAG1, "descr insode commentfield-" + commentView.getText().toString());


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
