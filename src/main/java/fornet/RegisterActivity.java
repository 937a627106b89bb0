/*
 * Collects mobile, username, email, pincode and password from the registration form, checks them
 * on a background task, looks up country and city from the device's last network location, and
 * posts everything as a form-encoded request. loginPost reads the form on the UI thread and hands
 * the values as a seven-string array to RegisterUser. Its doInBackground validates, geocodes and
 * sends, and returns a reply string. onPostExecute maps that reply to a toast and a next screen:
 * "1" opens MainActivity, while "0", an exception text or "unsuccessfull" relaunch this activity.
 * The action bar's home button also goes back to MainActivity.
 */
package fornet;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity{
    /**
     * The tag comes from MainActivity's simple name, so this screen's log lines appear under that
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate and later used by the background task to build the Geocoder.
     */
    Context context;
    public EditText emailField;
    public EditText passwordField;
    public EditText userField;
    public EditText mobileField;
    public EditText pincodeField;
    public EditText countryField;
    public EditText cityField;
    public String blank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.register_activity);


        blank = "";
        Log.d(TAG, "insode register post -" + mobileField);
        // The five inputs are bound here and read by loginPost, so the layout must define all five
        // ids.
        mobileField=findViewById(R.id.mobile);
        userField=findViewById(R.id.username);
        emailField=findViewById(R.id.email);
        pincodeField=findViewById(R.id.pincode);
        passwordField=findViewById(R.id.password);

        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        // Shows the up arrow; a tap on it arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }




    }
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    /**
     * Reads the raw text of the fields without checking it and starts a new RegisterUser; the View
     * argument is not used. The argument order is fixed, because doInBackground reads mobile,
     * username and email at 0 to 2, password at 5 and pincode at 6; country and city go in as
     * empty strings at 3 and 4.
     */
    public void loginPost(View view) {
        String mobile;
        String username ;
        String email_id ="";
        String pincode ;
        String country ="" ;
        String city="";
        String password;

        mobile = mobileField.getText().toString();
        Log.d(TAG, "register mobile 1" + mobile);
        username= userField.getText().toString();
        email_id = emailField.getText().toString();
        pincode =pincodeField.getText().toString();
        country="";
        city="";
        password = passwordField.getText().toString();


        new RegisterUser().execute(mobile,username,email_id,country,city,password,pincode);
    }
    /**
     * Runs validation, geocoding and the network request off the main thread; its String result is
     * the reply that onPostExecute interprets.
     */
    private class RegisterUser extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {

            String mobile;
            String username ;
            String email_id;
            String pincode ;
            String country;
            String city;
            String password;

            BufferedReader in;

                StringBuffer sb = new StringBuffer("");
                String reply = "";

                if(true) {
                    boolean email_id_flag=false;
                    boolean empty_flg=false;
                    boolean passwd_len_flag=false;
                    try {

                        mobile = params[0];
                        // sqlEscapeString wraps the value in single quotes and doubles any inner
                        // quote, and the replaceAll strips only the outer pair. For example,
                        // o'neil becomes 'o''neil' and then o''neil, which is what gets sent.
                        mobile = DatabaseUtils.sqlEscapeString(mobile);
                        mobile=mobile.replaceAll("(^')|('$)","");
                        username = params[1];
                        username = DatabaseUtils.sqlEscapeString(username);
                        username=username.replaceAll("(^')|('$)","");
                        email_id = params[2];
                        email_id =DatabaseUtils.sqlEscapeString(email_id);
                        email_id=email_id.replaceAll("(^')|('$)","");
                        pincode = params[6];
                        pincode=DatabaseUtils.sqlEscapeString(pincode);
                        pincode=pincode.replaceAll("(^')|('$)","");
                        country = "";
                        city = "";
                        password = params[5];
                        password=DatabaseUtils.sqlEscapeString(password);
                        password=password.replaceAll("(^')|('$)","");

                        // The password is masked in this line, while the other escaped values are
                        // logged as they are.
                        Log.d(TAG, "register m-"+mobile+"/u-"+username+"/e-"+email_id+"/p-"+pincode+"/c-"+country+"/ci-"+city+"pwd-***"+"\n");
                        // validate that the fields are filled, the email address is correct and the password is long enough :
                        if(params[0].isEmpty() || params[1].isEmpty() || params[2].isEmpty() || params[5].isEmpty() || params[6].isEmpty()) {
                            // Toasts must be shown on the main thread, so each one is posted
                            // through runOnUiThread from this background method.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisterActivity.this, "one or more field is empty! ", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Emptiness is tested on the raw params, so a value of a single space
                            // still counts as filled.
                            empty_flg=true;
                        }
                        else
                        {
                            Boolean email_valid= isValidEmail(params[2]);
                            Log.d(TAG, "register email valid"+email_valid);
                            if(true==email_valid)
                            {
                                // Replaces the escaped copy with the raw input. The pattern admits
                                // no quote, so the two are identical for any address that reaches
                                // this line.
                                email_id = params[2];
                            }

                            else
                            {
                                Log.d(TAG, "register email valid else"+email_valid);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, "invalid email address", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The email and length checks both run, so one submission can
                                // raise two toasts; neither check runs when a field is empty.
                                email_id_flag=true;
                            }
                            // Length is measured on the password as typed, before escaping.
                            if(params[5].length()<8)
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, "password should be atleast 8 char long", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                passwd_len_flag=true;
                            }
                        }

                        Log.d(TAG, "register empty flag "+empty_flg+" email flg "+email_id_flag+"pwd flag "+passwd_len_flag);

                        // The lookup and the request happen only when all three flags are still
                        // false.
                        if(false == empty_flg && false ==email_id_flag && false ==passwd_len_flag) {
                            // Built in the default locale, so the country name comes back in the
                            // device's language.
                            Geocoder gcd = new Geocoder(context, Locale.getDefault());
                            // These stay 0 when there is no location or it can't be read, and
                            // the geocoder is then queried for 0,0.
                            double longitude = 0;
                            double latitude = 0;

                            // get location details :
                            Log.d(TAG, "register exception234");

                            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            if (null == lm) {
                                Log.d(TAG, "loc is null");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, "Location service not enable or not working! ", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }


                            // A missing LocationManager or last known location warns like a
                            // SecurityException and goes on with 0,0.
                            try {
                                // Reads only the network provider's cached fix and requests no new
                                // one, so the position may be old.
                                Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                longitude = l.getLongitude();
                                latitude = l.getLatitude();
                                Log.d(TAG, "register exception 123");

                            } catch (SecurityException | NullPointerException e) {
                                Log.d(TAG, "register exception" + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(RegisterActivity.this, "Location service not enable or not working! ", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                e.printStackTrace();

                            }


                            List<Address> addresses;
                            Log.d(TAG, "Register inside loop:1");
                            // Asks for at most one address. An IOException here skips the request
                            // entirely, because it falls to the outer catch and becomes an
                            // "Exception :" reply.
                            addresses = gcd.getFromLocation(latitude, longitude, 1);
                            Log.d(TAG, "Register inside loop:2");
                            // With no address found, country and city stay empty strings in the
                            // request.
                            if (addresses.size() > 0) {
                                country = addresses.get(0).getCountryName();
                                city = addresses.get(0).getLocality();

                            }
                            Log.d(TAG, "Register inside loop:3");
                            String link;


                            link = "https://signup-service.example/register.php";


                            URL url = new URL(link);
                            Log.d(TAG, "insode register post try-" + pincode + country + city + mobile + username + email_id);

                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            // A read or connect timeout after 15 seconds throws and ends up as an
                            // "Exception :" reply.
                            conn.setReadTimeout(15000);
                            conn.setConnectTimeout(15000);

                            conn.setRequestMethod("POST");

                            conn.setDoInput(true);
                            conn.setDoOutput(true);


                            // Each value is percent-encoded, and getEncodedQuery gives a body like
                            // mobile=...&username=... with no leading question mark. Mobile,
                            // username, pincode and password still carry the doubled quotes from
                            // escaping.
                            Uri.Builder builder = new Uri.Builder()
                                    .appendQueryParameter("mobile", mobile)
                                    .appendQueryParameter("username", username)
                                    .appendQueryParameter("email", email_id)
                                    .appendQueryParameter("pincode", pincode)
                                    .appendQueryParameter("country", country)
                                    .appendQueryParameter("city", city)
                                    .appendQueryParameter("password", password);
                            String query = builder.build().getEncodedQuery();

                            // Opening the output stream already connects, so the later connect()
                            // call has no further effect; getResponseCode then waits for the
                            // server.
                            OutputStream os = conn.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(os, "UTF-8"));
                            writer.write(query);
                            writer.flush();
                            writer.close();
                            os.close();

                            conn.connect();
                            int responseCode = conn.getResponseCode();


                            Log.d(TAG, "insode register post response-" + responseCode);

                            sb.setLength(0);
                            // Only the first line of a 200 response is kept, since onPostExecute
                            // acts on "1" or "0". An empty body leaves the reply as "", and any
                            // other status code becomes "unsuccessfull".
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                String line = "";
                                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                line = in.readLine();

                                if (line != null)
                                    sb.append(line);

                                in.close();

                            } else {
                                sb = new StringBuffer("unsuccessfull");

                            }

                            conn.disconnect();
                            reply = sb.toString();


                        }
                        else
                        {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            // onPostExecute has no branch for "false", so the form stays on screen
                            // with the toasts already shown.
                            reply="false";
                        }

                    } catch (Exception e) {
                        // Covers geocoder, URL and stream failures alike. A null message still
                        // gives "Exception :null", which onPostExecute matches by its prefix.
                        reply = "Exception :" + e.getMessage();
                    }
                }

            return reply;
        }
        @Override
        protected void onPostExecute(String result) {
            // Replies matching none of the branches below, such as "false", "" or other server
            // text, leave the screen unchanged.
            Log.d(TAG, "insode register post postexecute-" + result);


            if(result.equalsIgnoreCase("1")){

                // On success this screen closes and MainActivity is started in its place.
                Toast.makeText(RegisterActivity.this, "successfully registered", Toast.LENGTH_LONG).show();
                RegisterActivity.this.finish();
                Intent i = new Intent(RegisterActivity.this,MainActivity.class);
                startActivity(i);
            }
            else if(result.equalsIgnoreCase("0")){

                Toast.makeText(RegisterActivity.this, "Unsuccessfull Register ", Toast.LENGTH_LONG).show();
                // Finishing and then starting getIntent() relaunches this activity with the same
                // intent, so the user gets a fresh, empty form.
                RegisterActivity.this.finish();
                Intent i = getIntent();
                startActivity(i);
            }
            else if(result.toLowerCase(Locale.ROOT).startsWith("exception") || result.equalsIgnoreCase("unsuccessfull"))
            {
                // Lowercasing with Locale.ROOT keeps the prefix test independent of the device's
                // language.
                Toast.makeText(RegisterActivity.this, "OOPs! Something went wrong. Connection Problem.", Toast.LENGTH_LONG).show();
                RegisterActivity.this.finish();
                Intent i = getIntent();
                startActivity(i);
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean ret_flag=false;
        switch(item.getItemId()) {

            case android.R.id.home:
                // Closes this screen and starts MainActivity explicitly, instead of relying on the
                // back stack.
                finish();
                Intent i = new Intent(RegisterActivity.this,MainActivity.class);
                startActivity(i);

                // Returning true marks the home tap as handled, so no other handler acts on it.
                ret_flag=true;
                break;
            default:
                // Every other menu item gets the default handling from the superclass.
                ret_flag=super.onOptionsItemSelected(item);
                break;
        }

        return ret_flag;
    }

}
