/*
 * Splash screen that refreshes the stored category list, makes sure the device has a GCM
 * registration id, and then opens HomeActivity. With a network, AsyncGetCategoryList fetches all
 * categories and saves the body through SessionHelper. When no registration id is stored yet, it
 * chains to registerInBackgroundTask, which registers with GCM, and then to RegisterGCMID, which
 * posts the id with the phone's device id and stores it on a parseable reply. Most paths end on a
 * background thread that sleeps 5 or 10 seconds and then finishes the splash and starts
 * HomeActivity. gcm_regid carries the id from the registration task to the server post.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Splash extends Activity {
    public JSONObject jsonData;
    /**
     * Used only to read the device id sent along with the registration.
     */
    TelephonyManager mngr ;
    /**
     * Set on a background thread by registerInBackgroundTask and read in
     * RegisterGCMID.onPostExecute; it stays null if registration fails or an id is already stored.
     */
    String gcm_regid  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_splash);

         mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (Utils.isNetworkAvailable(Splash.this)) {
                new AsyncGetCategoryList().execute();
            } else {
                Toast.makeText(Splash.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                // Without a network the category refresh and registration are skipped. This thread
                // waits 5000 ms and then calls finish and startActivity from off the UI thread.
                Thread timer = new Thread() {

                    public void run() {

                        try {

                            sleep(5000);

                            finish();

                            Intent intent = new Intent(Splash.this, HomeActivity.class);

                            startActivity(intent);

                        } catch (InterruptedException e) {

                            e.printStackTrace();

                        }

                    }

                };

                timer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        AnimationUtils.loadAnimation(this, R.anim.bounce);

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on pause keeps the splash out of the back stack once the user leaves it or
        // HomeActivity comes up.
        finish();

    }

    class AsyncGetCategoryList extends AsyncTask<String, String, String> {

        String textResult = "";
        private ProgressDialog dialog = null;

        private List<String> listDataHeader = new ArrayList<String>();
        private ArrayList<String> listDatasub = new ArrayList<String>();
        private HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();

        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {


            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/getAllCategoryList");

                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> handler = new BasicResponseHandler();
                textResult = handler.handleResponse(response);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The raw body, possibly empty, goes to createCategorySession. Errors there are
                // swallowed so the splash still moves on to the registration step.
                SessionHelper.getInstance(getApplicationContext()).createCategorySession(textResult);
            } catch (Exception e) {

            }

            try {
                String regid = SessionHelper.getInstance(getApplicationContext()).getData("gcm_registration_id");
                // An empty stored id means this device has not registered, so registration runs.
                // Otherwise the splash waits 10 seconds before opening HomeActivity.
                if (regid.equals(""))
                    new registerInBackgroundTask().execute();
                else
                {
                    Thread timer = new Thread() {

                        public void run() {

                            try {

                                sleep(10000);

                                finish();

                                Intent intent = new Intent(Splash.this, HomeActivity.class);

                                startActivity(intent);

                            } catch (InterruptedException e) {

                                e.printStackTrace();

                            }

                        }

                    };

                    timer.start();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Registers the device with GCM when no registration id is stored yet.
     */
    public class registerInBackgroundTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String SENDER_ID = "YOUR_GCM_SENDER_ID";


            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                // The stored id is checked again here. If one exists, gcm_regid stays null and
                // onPostExecute goes straight to HomeActivity with no delay.
                String regid = SessionHelper.getInstance(getApplicationContext()).getData("gcm_registration_id");
                if (regid.equals(""))
                   gcm_regid = gcm.register(SENDER_ID);

            } catch (Exception ex) {
                Log.e("In registerInBackground", "" + ex.getMessage());
                ex.printStackTrace();
            }

            return gcm_regid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String regID) {
            Log.e("registrationId*******", "" + regID);
            // A non-null id is sent to the server together with TelephonyManager.getDeviceId(),
            // which RegisterGCMID posts as "android_session".
            if (regID != null) {
                new RegisterGCMID().execute(gcm_regid,mngr.getDeviceId());

            } else {
                finish();
                startActivity(new Intent(Splash.this, HomeActivity.class));
            }
        }

    }
    /**
     * args[0] is the registration id and args[1] the device id. The reply body is kept in
     * textResult and is also returned.
     */
    public class RegisterGCMID extends AsyncTask<String, String, String> {
        String textResult = "";

        @Override
        protected String doInBackground(String... args) {

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("gcm_regid", args[0]));
                params.add(new BasicNameValuePair("android_session", args[1]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/addRegisteredAndroid");
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> handler = new BasicResponseHandler();
                textResult = handler.handleResponse(response);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return textResult;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("registrationId******", "" + textResult);
            try {
                JSONObject jobject = new JSONObject(textResult);
                // The id is saved only when the reply parses as JSON with an "android_id" key. A
                // failed post therefore stores nothing, and the next launch tries to register
                // again.
                String id = jobject.getString("android_id");
               if (!gcm_regid.equals(""))
               {
                   SessionHelper.getInstance(getApplicationContext()).createGCMDRegisteridSession(gcm_regid);
               }
            } catch (Exception e) {
            }
            // The 5-second hand-off to HomeActivity runs whether or not the id was stored.
            Thread timer = new Thread() {

                public void run() {

                    try {

                        sleep(5000);

                        finish();

                        Intent intent = new Intent(Splash.this, HomeActivity.class);

                        startActivity(intent);

                    } catch (InterruptedException e) {

                        e.printStackTrace();

                    }

                }

            };

            timer.start();
        }
    }


}
