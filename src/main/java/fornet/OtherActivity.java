/*
 * Fetches forum posts from a server and shows them in a list, then routes the user to other
 * screens. onCreate reads the "mobile" extra, fixes city to "yes" and starts GetPosts. Its
 * background step gets a JSON string from HttpHandler and fills forumList with one map per post;
 * onPostExecute then binds that list to the ListView. mobileField and city are forwarded by the
 * two button handlers, and a tapped row's map is copied into extras for DescrActivity. forumList
 * is written on the background thread and read only after parsing ends, on the UI thread, when the
 * adapter is built.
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

public class OtherActivity extends AppCompatActivity {

    private static final String TAG = OtherActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    private ListView lv;

    //		 URL to get forum JSON
    private static String url = "https://forum-app.example/forumin.php";
    /**
     * mobileField and city go both to HttpHandler and to the activities opened from here; category
     * is only handed to HttpHandler.
     */
    String mobileField, city, category;
    /**
     * Each entry maps the keys mobile, subject, post, post_id, comment_count and username to
     * strings. The adapter and the click handler read these same keys, so renaming one means
     * changing all three places.
     */
    ArrayList<HashMap<String, String>> forumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_list);
        Intent mIntent = getIntent();
        mobileField = mIntent.getStringExtra("mobile");
        // city is set to the constant "yes" rather than read from the intent, and that value
        // reaches both the server request and the next screens.
        city="yes";
        forumList = new ArrayList<>();

        lv = findViewById(R.id.list);
        Log.e(TAG,"forum on create "+mobileField);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }
        // The list stays empty until the task's onPostExecute sets the adapter.
        new GetPosts().execute();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {

            // Up navigation finishes this screen and starts MainActivity as a new activity.
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                this.finish();
                Intent i = new Intent(this, MainActivity.class);
                this.startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Opens ForumActivity with the current mobile and city, then finishes, so pressing back from
     * there will not return to this list.
     */
    public void myPosts(View view) {
        Intent intent = new Intent(this, ForumActivity.class);
        intent.putExtra("mobile",mobileField);
        intent.putExtra("city",city);
        startActivity(intent);
        finish();
    }
    /**
     * Same hand-off as myPosts, but to PostActivity, which reads both the "mobile" and "city"
     * extras.
     */
    public void NewPost(View view) {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("mobile",mobileField);
        intent.putExtra("city",city);
        startActivity(intent);
        finish();
    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class GetPosts extends AsyncTask<Void, Void, Void> {

        /**
         * Keeps the parsed top-level response only for logging; just its "forum" array feeds the
         * list.
         */
        JSONObject jsonObj;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(OtherActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            Log.e(TAG, "forum inside pre execute: ");


        }

        /**
         * Runs off the UI thread, so both error toasts go through runOnUiThread. A null response
         * leaves forumList empty. On a parse error, posts added before the failing element stay in
         * the list and are still shown.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HttpHandler sh = new HttpHandler(mobileField, city, category);

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "forum Response from url 1: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Getting JSON Array node
                    jsonObj =new JSONObject(jsonStr);
                    Log.e(TAG,"otheract jsonobj"+jsonObj.toString());
                    // getJSONArray throws if "forum" is missing or is not an array, which ends in
                    // the catch below with an empty list.
                    JSONArray posts = jsonObj.getJSONArray("forum");
                    Log.e(TAG, "forum json array: " + posts.length());

                    // looping through all forum posts
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject c = posts.getJSONObject(i);

                        // getString throws JSONException when a key is absent. One incomplete post
                        // therefore stops parsing for itself and for every later post.
                        String mobile = c.getString("mobile");
                        String subject  = c.getString("subject");
                        String post = c.getString("post");
                        String post_id = c.getString("post_id");
                        String comment_count = c.getString("comment_count");
                        String username = c.getString("username");


                        // tmp hash map for single post
                        HashMap<String, String> postMap = new HashMap<>();

                        // adding each child node to HashMap key => value
                        postMap.put("mobile", mobile);
                        postMap.put("subject", subject);
                        postMap.put("post", post);
                        postMap.put("post_id", post_id);
                        postMap.put("comment_count",comment_count);
                        postMap.put("username",username);


                        // adding post to forum list
                        forumList.add(postMap);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            // The Void result carries nothing; the parsed rows reach onPostExecute through
            // forumList instead.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(OtherActivity.this, forumList,
                    R.layout.list_item, new String[] { "mobile", "subject", "post", "post_id","comment_count","username" }, new int[] { R.id.mobile,
                    R.id.subject, R.id.post, R.id.post_id, R.id.comment_count, R.id.username});

            // The key and view-id arrays given to the adapter are paired by index: "mobile" fills
            // R.id.mobile, "comment_count" fills R.id.comment_count, and so on. Both arrays must
            // keep the same order and length.
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() //Listener on list
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // getItemAtPosition returns the same map built in doInBackground. Five of its
                    // six keys are forwarded; comment_count is not.
                    Intent intent = new Intent(OtherActivity.this, DescrActivity.class);
                    /** Getting the value corresponding to the clicked item and storing them as string variable*/

                    HashMap<String, String> map1 = (HashMap<String, String>) parent.getItemAtPosition(position);

                    String mobile = map1.get("mobile");
                    String subject = map1.get("subject");
                    String post = map1.get("post");
                    String post_id = map1.get("post_id");
                    String username = map1.get("username");
                    Log.e(TAG, "forum putextra " + post);
                    // mobile_user carries the viewer's own number from the launching intent, while
                    // mobile carries the number stored on the tapped post.
                    intent.putExtra("mobile_user", mobileField);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("subject", subject);
                    intent.putExtra("post", post);
                    intent.putExtra("post_id", post_id);
                    intent.putExtra("username", username);

                    startActivity(intent);
                }

            });

        }


    }
}
