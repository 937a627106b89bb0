/*
 * Lets the user choose a forum category, list their own posts, or start a new post, then hands off
 * to the next screen and finishes itself. The "mobile" extra received at creation is forwarded
 * unchanged to every screen it opens. Each click handler sets the category and city fields, which
 * travel as extras to ForumActivity or PostActivity. The city flag starts as "yes" and is replaced
 * by an empty string when the user asks for their own posts. The up button goes back to
 * MainActivity.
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
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {
    /**
     * Set only by categoryPost from the clicked view's id; if the id matches no case it stays as
     * before (null on a fresh screen), and that value is still sent as the extra.
     */
    String category;
    String mobileField;
    String city;
    private ProgressDialog pDialog;
    private static final String TAG = CategoryActivity.class.getSimpleName();
    private static String url = "https://board.example/forumin.php";
    private ListView lv;

    ArrayList<HashMap<String, String>> forumList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_list_icon);


        Intent mIntent = getIntent();
        // The user's number from the caller; it is passed on as "mobile" by every handler below,
        // and ForumActivity and PostActivity read it under that key.
        mobileField = mIntent.getStringExtra("mobile");
        // Default flag for browsing by category; myPosts overwrites it with an empty string to ask
        // for the user's own posts instead.
        city="yes";
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true); // allow to respond on up button.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing before starting MainActivity keeps this screen off the back stack, so
                // back from MainActivity does not return here.
                finish();
                Intent i = new Intent(this,MainActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Has the public void (View) signature Android requires for an onClick handler named in a
     * layout; the view id alone picks the category.
     */
    public void categoryPost(View view) {
        switch (view.getId()) {
            case R.id.society:
                category ="society";
                break;
            case R.id.sports:
                category ="sports";
                break;
            case R.id.medical:
                category ="medical";
                break;
            case R.id.food:
                category ="food";
                break;

            case R.id.shop:
                category ="shop";
                break;
            case R.id.jobs:
                category ="jobs";
                break;
            case R.id.others:
                category ="others";
                break;
            case R.id.travel:
                category = "travel";
                break;
        }
        Log.d(TAG,"category :"+category);
        // ForumActivity reads exactly these three keys ("mobile", "city", "category") in its
        // onCreate and passes them to its HTTP handler.
        Intent intent = new Intent(this, ForumActivity.class);
        intent.putExtra("mobile",mobileField);
        intent.putExtra("city",city);
        intent.putExtra("category",category);
        startActivity(intent);
        // Finishing here means ForumActivity's up button must re-create this screen, which it does
        // by passing only "mobile".
        finish();
    }
    public void myPosts(View view) {
        Intent intent = new Intent(this, ForumActivity.class);
        intent.putExtra("mobile",mobileField);
        // Both values are empty rather than null, so ForumActivity receives city "" and category
        // "" to mark the own-posts request.
        city="";
        category="";
        intent.putExtra("city",city);
        intent.putExtra("category",category);
        startActivity(intent);
        finish();
    }
    /**
     * Passes the current city ("yes" on a fresh screen) but no category, so PostActivity gets no
     * "category" extra.
     */
    public void NewPost(View view) {
        Intent intent = new Intent(this, PostActivity.class);
        intent.putExtra("mobile",mobileField);
        intent.putExtra("city",city);
        startActivity(intent);
        finish();
    }
    private class GetPosts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(CategoryActivity.this);
            pDialog.setMessage("Please wait...");
            // Cancelable, so the user can dismiss the dialog with back; nothing here stops the
            // task when that happens.
            pDialog.setCancelable(true);
            pDialog.show();
            Log.e(TAG, "forum inside pre execute: ");
        }

        JSONObject jsonObj;
        @Override
        protected Void doInBackground(Void... arg0) {


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
