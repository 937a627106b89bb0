/*
 * Lists forum posts for the mobile, city and category given in the launching intent and opens a
 * selected post. onCreate reads the extras and starts GetPosts. Its background step requests the
 * posts JSON through HttpHandler and flattens each element of the "forum" array into a string map
 * in forumList. Its UI step then binds that list to the ListView with a SimpleAdapter and installs
 * the click listener. A click forwards the post's fields plus this screen's city, category and
 * user number to DescrActivity, which uses them to come back here.
 */
package fornet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumActivity extends AppCompatActivity {

    /**
     * From CategoryActivity these are either "yes" plus a category, or "" and "" for the user's
     * own posts; DescrActivity's up button sends back the same values it received.
     */
    String mobileField,cityField,category;
    private ProgressDialog pDialog;
    private static final String TAG = ForumActivity.class.getSimpleName();
    // URL to get forum posts JSON
    private static String url = "https://board.example/forumin.php";
    private ListView lv;

    ArrayList<HashMap<String, String>> forumList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);


        Intent mIntent = getIntent();
        mobileField = mIntent.getStringExtra("mobile");
        cityField = mIntent.getStringExtra("city");
        category = mIntent.getStringExtra("category");



        // Created fresh for each activity instance, so a reload through a new instance never
        // duplicates rows.
        forumList = new ArrayList<>();


        lv = findViewById(R.id.list);
        Log.e(TAG, "forum on create "+category);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true); // allow to respond on up button.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Started after lv is found, because onPostExecute binds the adapter to it.
        new ForumActivity.GetPosts().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only "mobile" is passed back; CategoryActivity resets its city flag to "yes" on
                // creation.
                finish();
                Intent i = new Intent(this,CategoryActivity.class);
                i.putExtra("mobile",mobileField);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private class GetPosts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(ForumActivity.this);
            pDialog.setMessage("Please wait...");
            // Cancelling only hides the dialog; the task keeps running and onPostExecute still
            // fills the list.
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e(TAG, "forum inside pre execute: ");
        }

        JSONObject jsonObj;
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance

            Log.e(TAG,"forum fields1: " + mobileField+cityField+category);
            // The three filter values go to the handler; a null response is handled in the else
            // branch below.
            HttpHandler sh = new HttpHandler(mobileField, cityField,category);

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);    //here giving url

            Log.e(TAG, "forum Response from url 1: " + jsonStr);

            if (jsonStr != null) {
                try {
                    jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray posts = jsonObj.getJSONArray("forum");


                    Log.e(TAG, "forum json array: " + posts);

                    // looping through all posts
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject c = posts.getJSONObject(i);
                        String mobile = c.getString("mobile");
                        String subject = c.getString("subject");
                        String post = c.getString("post");
                        String post_id = c.getString("post_id");
                        // Suffixed here for display, e.g. "3" becomes "3 comments :-".
                        String comment_count = c.getString("comment_count")+" comments :-";
                        String username = c.getString("username");
                        // This local shadows the field: the map keeps each post's own category,
                        // while the click listener forwards the field, the screen's filter.
                        String category = c.getString("category");
                        String date = c.getString("date");

                        // tmp hash map for a single post
                        HashMap<String, String> postMap = new HashMap<>();

                        // adding each child node to HashMap key => value
                        postMap.put("mobile", mobile);
                        postMap.put("subject", subject);
                        postMap.put("post", post);
                        postMap.put("post_id", post_id);
                        postMap.put("username",username);
                        postMap.put("category",category);
                        postMap.put("comment_count",comment_count);
                        postMap.put("date",date);

                        // add post to forum list
                        forumList.add(postMap);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // Toasts must be posted to the UI thread because doInBackground runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"No post present ", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Couldn't get data from server!", Toast.LENGTH_LONG).show();
                    }
                });

            }

            // Always null, so onPostExecute's result parameter is always null.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d(TAG,"forum result:"+result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(
                    ForumActivity.this, forumList,
                    R.layout.list_item, new String[]{"mobile","subject", "post", "post_id","comment_count"
                    ,"username","category","date"}, new int[]{R.id.mobile,
                    R.id.subject, R.id.post, R.id.post_id,R.id.comment_count,R.id.username,R.id.category,R.id.date});
            if (adapter.isEmpty()){
            }


            // The from-keys and to-ids pair by position, e.g. "comment_count" fills
            // R.id.comment_count. An empty forumList after a failed load gives an empty list.
            lv.setAdapter(adapter);
            Log.e(TAG, "forum inside before click listener");
            // Installed only after the adapter is bound, so clicks always refer to rows of
            // forumList.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    Intent intent = new Intent(ForumActivity.this, DescrActivity.class);
                    Log.e(TAG, "forum inside postex");

                    // getItemAtPosition returns the forumList element at that row, a HashMap built
                    // in doInBackground, which is why this cast holds.
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map1 = (HashMap<String, String>)parent.getItemAtPosition(position);
                    String mobile = map1.get("mobile");
                    String subject = map1.get("subject");
                    String post = map1.get("post");
                    String post_id = map1.get("post_id");
                    String username =map1.get("username");
                    String date = map1.get("date");

                    Log.e(TAG,"forum putextra 123 "+username);
                    // "mobile" carries the post author's number and "mobile_user" the viewer's;
                    // DescrActivity uses the latter to post comments and to return here.
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("subject", subject);
                    intent.putExtra("post", post);
                    intent.putExtra("post_id", post_id);
                    intent.putExtra("city", cityField);
                    intent.putExtra("username",username);
                    intent.putExtra("category",category);
                    intent.putExtra("mobile_user",mobileField);
                    intent.putExtra("date",date);

                    // This screen is not finished, so it stays on the back stack beneath
                    // DescrActivity.
                    startActivity(intent);


                }
            });
        }
    }
}
