/*
 * Lets the user compose a forum post and sends it to the server as a form-encoded POST. onCreate
 * reads mobile and city from the intent, and onRadioButtonClicked stores the chosen category in
 * radiochecked. loginPost collects the three text fields and passes them, with mobile and the
 * category, to InsertPost. InsertPost rejects empty values, escapes the texts, posts them and
 * returns the first line of the reply. onPostExecute turns that reply into a toast or, on "1",
 * opens ForumActivity. radiochecked is read once when the task starts and again when it finishes.
 */
package fornet;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostActivity extends AppCompatActivity{

    private static final String TAG = MainActivity.class.getSimpleName();
    public EditText subjectField;
    public EditText postField;
    public EditText pincodeField;
    /**
     * It is only ever overwritten with one of six fixed category strings. Unchecking a button
     * never resets it.
     */
    String radiochecked = ""; // no category picked counts as an empty field
    private TextView statusField;
    /**
     * cityField is never sent to the server; it is only forwarded to ForumActivity after a
     * successful post.
     */
    String mobileField, cityField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_activity);
        Intent mIntent = getIntent();
        mobileField = mIntent.getStringExtra("mobile");
        cityField = mIntent.getStringExtra("city");
        Log.d(TAG, "insode post -" + mobileField);

        subjectField = findViewById(R.id.editText);
        postField = findViewById(R.id.editText2);
        pincodeField = findViewById(R.id.editText3);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
    }

    /**
     * InsertPost reads the arguments by position: params[0] mobile, 1 subject, 2 post, 3 pincode,
     * 4 category. Reordering them here silently swaps the fields sent.
     */
    public void loginPost(View view) {
        String subject = subjectField.getText().toString();
        String post = postField.getText().toString();
        String pincode = pincodeField.getText().toString();

        new InsertPost().execute(mobileField, subject, post, pincode, radiochecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            // Up goes to CategoryActivity, carrying mobile but not city.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                Intent i = new Intent(this, CategoryActivity.class);
                i.putExtra("mobile",mobileField);
                this.startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * doInBackground returns one of three results. "unsuccessful" means empty input or a non-200
     * status. "Exception :" plus a message means an error was thrown. Anything else is the first
     * line of the server's body.
     */
    private class InsertPost extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute(){

        }

        @Override
        protected String doInBackground(String... params){
            String reply;
            try{
                //checking for empty field
                if(params[0].isEmpty()||params[1].isEmpty()||params[2].isEmpty()||params[3].isEmpty()||params[4].isEmpty()) {
                    PostActivity.this.runOnUiThread(new Runnable() {  //for UI thread
                        public void run() {
                            Toast.makeText(PostActivity.this, "one or more field is empty! ", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return "unsuccessful";
                }
                String username = params[0];
                String subject = params[1];
                String post = params[2];
                String pincode = params[3];
                String radio = params[4];

                // escape special characters like apostrophe, then strip the surrounding quotes
                subject = DatabaseUtils.sqlEscapeString(subject);
                // sqlEscapeString wraps the text in single quotes and doubles each inner quote.
                // The regex then strips one quote at each end, so it's becomes 'it''s' and then
                // it''s.
                subject = subject.replaceAll("(^')|('$)", "");


                post = DatabaseUtils.sqlEscapeString(post);
                post = post.replaceAll("(^')|('$)", "");

                // mobile and the category are sent without this escaping.
                pincode = DatabaseUtils.sqlEscapeString(pincode);
                pincode = pincode.replaceAll("(^')|('$)", "");


                Log.d(TAG,"post--"+post);
                String link = "https://forum-app.example/post.php";
                URL url = new URL(link);
                Log.d(TAG, "insode post try-" + radiochecked + username);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();//make connection with the server
                // Connect and read each allow 15 seconds. A stalled server ends in a timeout
                // exception that the catch below turns into an exception string.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder() ;
                builder.appendQueryParameter("mobile",username );
                builder.appendQueryParameter("subject",subject );
                builder.appendQueryParameter("post", post);
                builder.appendQueryParameter("pincode", pincode);
                builder.appendQueryParameter("radio", radio);
                // getEncodedQuery yields percent-encoded key=value pairs joined by &, which is the
                // form body written to the connection.
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();//open connection
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

                int responseCode = conn.getResponseCode();
                Log.d(TAG, "insode post response-" + responseCode);
                StringBuffer sb = new StringBuffer("");
                // Only the first line of a 200 reply is kept. An empty body gives an empty string,
                // which matches no branch in onPostExecute, so no message appears.
                if(responseCode == HttpURLConnection.HTTP_OK){
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    reply = sb.toString();
                }
                else{
                    reply = "unsuccessful";
                }
                conn.disconnect();

            }
            catch(Exception e){

                // Any failure, whether URL, I/O or timeout, becomes a string starting with
                // "Exception", which onPostExecute recognises by that prefix.
                return "Exception :"+e.getMessage();
            }
            return reply;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "insode post postexecute-" + result);
            // Only a reply of "1" counts as success. Replies other than "1", "false",
            // "unsuccessful" or an exception string produce no feedback at all.
            if(result.equalsIgnoreCase("1")) { //if result == 1 the post was added
                PostActivity.this.runOnUiThread(new Runnable() {  //for UI thread
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Post added Successfully!", Toast.LENGTH_LONG).show();
                    }
                });
                // open the forum with the new post's category
                Intent intent = new Intent(PostActivity.this, ForumActivity.class);

                intent.putExtra("mobile", mobileField);
                intent.putExtra("city", cityField);
                // radiochecked is read after the request finishes, so if the category was changed
                // while the request ran, the newer choice is the one passed on.
                intent.putExtra("category", radiochecked);
                startActivity(intent);
                finish();
            }
            else if (result.equalsIgnoreCase("false")){
                Toast.makeText(PostActivity.this, "No Post found ", Toast.LENGTH_LONG).show();
            } else if (result.toLowerCase().startsWith("exception") || result.equalsIgnoreCase("unsuccessful")) {
                Toast.makeText(PostActivity.this, "OOPs! Something went wrong. Connection Problem.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Each case changes radiochecked only if the clicked button ended up checked. The foodnr
     * button stores "food", not its id name.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.society:
                if (checked)
                    radiochecked = "society";

                break;
            case R.id.sports:
                if (checked)
                    radiochecked = "sports";

                break;
            case R.id.medical:
                if (checked)
                    radiochecked = "medical";
                break;
            case R.id.shop:
                if (checked)
                    radiochecked = "shop";
                break;
            case R.id.jobs:
                if (checked)
                    radiochecked = "jobs";
                break;
            case R.id.foodnr:
                if (checked)
                    radiochecked = "food";
                break;
        }
    }


    }
