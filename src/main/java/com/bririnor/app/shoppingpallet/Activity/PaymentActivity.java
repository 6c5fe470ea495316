/*
 * Runs the payment step of checkout: on creation it posts the customer id, address id and total to
 * a payment gateway page inside a WebView. When the view finishes loading the return URL, injected
 * JavaScript passes the page body to MyJavaScriptInterface, which parses it as JSON on the UI
 * thread. A successful status with a tracking id and bank reference starts CheckOut, which posts
 * the cart data held in this activity's fields plus those three values to the order API and then
 * returns to HomeActivity. A failed status goes home at once with a payment=fail extra.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends ActionBarActivity {
    private Toolbar mtoolbar;
    private WebView webView;
    /**
     * These fields are filled in onCreate from the launching intent and the stored customer_info
     * session JSON, then read by CheckOut on its background thread.
     */
    String customer_id = "";
    String customer_group_id = "";
    String products = "";
    String total_data = "";
    String total = "";
    String shipping_address_id = "";
    String payment_address_id = "";
    String subtotal = "";
    String ordertotal = "";
    String shiptotal = "";
    private String vattotal = "";
    private String addvattotal = "";
    private String csttotal = "";
    private String nonvattotal = "";
    private String nonaddvattotal = "";
    private String noncsttotal = "";
    /**
     * Stays empty when the session JSON has no zone_id.
     */
    private String z_id = "";
    private String textResule = "";

    @Override
    @SuppressLint({"JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Intent i = getIntent();
        this.products = i.getStringExtra("products");
        this.payment_address_id = i.getStringExtra("payment_address_id");
        this.total = i.getStringExtra("total");
        this.total_data = i.getStringExtra("total_data");
        try {
            // getString throws if customer_id or customer_group_id is missing, so the catch leaves
            // the fields not yet assigned as empty strings and the payment page still loads with
            // them.
            JSONObject jobj_cust_account = new JSONObject(SessionHelper.getInstance(this).getData("customer_info"));
            if (jobj_cust_account.toString().length() != 0) {
                this.customer_id = jobj_cust_account.getString("customer_id");
                this.customer_group_id = jobj_cust_account.getString("customer_group_id");
                if (jobj_cust_account.has("zone_id")) {
                    this.z_id = jobj_cust_account.getString("zone_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For customer 12, address 5 and total 99.00 this gives
        // customer_id=12&customer_shipping_id=5&customer_payment_id=5&total=99.00.
        String data = "customer_id=" + this.customer_id + "&customer_shipping_id=" + this.payment_address_id + "&customer_payment_id=" + this.payment_address_id + "&total=" + this.total;
        this.webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on for the javascript: URL injected in onPageFinished and for the
        // HtmlViewer bridge to run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.postUrl("https://store.example/ccavenue/", EncodingUtils.getBytes(data, "base64"));
        WebViewClient yourWebClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every redirect inside this WebView, so onPageFinished sees
                // the gateway's return URL.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hand the body of the payment return page to MyJavaScriptInterface
                if (url.equals("http://store.example/ccavenue/return_url.php")) {
                    // The name HtmlViewer in this script must match the name the bridge is
                    // registered under below.
                    PaymentActivity.this.webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('body')[0].innerHTML);");
                }
            }
        };
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.setWebViewClient(yourWebClient);
        // Registers the bridge that the injected script calls as HtmlViewer.showHTML.
        this.webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");
    }

    /**
     * Receives the return page's body text, which it expects to be a JSON object with order_status
     * and, on success, status_code, tracking_id and bank_ref_no.
     */
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(final String html) {
            // WebView calls the bridge on its own thread; the order task and its messages need the UI thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                PaymentActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Re-enters on the UI thread, so the parsing below runs only there.
                        showHTML(html);
                    }
                });
                return;
            }
            System.out.println(html);
            try {
                // A body that is not a JSON object, or lacks any of the fields read below, throws
                // and shows the failure toast while this screen stays open.
                JSONObject jsonObj = new JSONObject(html);
                // Only a prefix match is checked, so any status beginning with "Success" counts as
                // paid.
                if (jsonObj.getString("order_status").startsWith("Success")) {
                    String order_status_id = jsonObj.getString("status_code");
                    String tracking_id = jsonObj.getString("tracking_id");
                    String bank_ref_no = jsonObj.getString("bank_ref_no");
                    // If either id is empty nothing further happens and the activity stays on the
                    // return page.
                    if (!tracking_id.equals("") && !bank_ref_no.equals("")) {
                        if (Utils.isNetworkAvailable(PaymentActivity.this)) {
                            // The argument order here is the order doInBackground reads as
                            // args[0], args[1] and args[2].
                            new CheckOut().execute(order_status_id, tracking_id, bank_ref_no);
                        } else {
                            Toast.makeText(PaymentActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Any other status ends this screen and tells HomeActivity through the
                    // payment=fail extra.
                    PaymentActivity.this.finish();
                    Intent iBuyNow = new Intent(PaymentActivity.this.getApplicationContext(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("payment", "fail");
                    iBuyNow.putExtras(bundle);
                    PaymentActivity.this.startActivity(iBuyNow);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PaymentActivity.this, "Payment Fail....", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Places the order after a successful payment; the response body goes into textResult rather
     * than the task result, which is always null.
     */
    class CheckOut extends AsyncTask<String, String, String> {
        private ProgressDialog dialog = null;
        String textResult = "";

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
                // it.
                this.dialog = new ProgressDialog(PaymentActivity.this);
                this.dialog.setTitle("");
                this.dialog.setMessage("Please Wait");
                this.dialog.setIndeterminate(true);
                this.dialog.setCancelable(false);
                this.dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("customer_id", PaymentActivity.this.customer_id));
                params.add(new BasicNameValuePair("customer_group_id", PaymentActivity.this.customer_group_id));
                params.add(new BasicNameValuePair("payment_address_id", PaymentActivity.this.payment_address_id));
                params.add(new BasicNameValuePair("shipping_address_id", PaymentActivity.this.payment_address_id));
                params.add(new BasicNameValuePair("products", PaymentActivity.this.products));
                params.add(new BasicNameValuePair("total_data", PaymentActivity.this.total_data));
                params.add(new BasicNameValuePair("total", PaymentActivity.this.total));
                params.add(new BasicNameValuePair("order_status_id", args[0]));
                params.add(new BasicNameValuePair("tracking_id", args[1]));
                params.add(new BasicNameValuePair("bank_ref_no", args[2]));
                HttpClient httpclient = new DefaultHttpClient();
                // The fields are sent as a URL-encoded form body to the placeOrder route.
                HttpPost httppost = new HttpPost("https://store.example/index.php?route=api/data/placeOrder");
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(httppost);
                // BasicResponseHandler throws for a status of 300 or above, which leaves
                // textResult empty and makes onPostExecute take its failure path.
                this.textResult = new BasicResponseHandler().handleResponse(response);
                httpclient.getConnectionManager().shutdown();
                System.out.println(this.textResult);
                return null;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            this.dialog.dismiss();
            String mes = "";
            try {
                super.onPostExecute(result);
                // An empty or non-JSON textResult, or one with no success key, throws into the
                // catch below, which shows "Fail...." and goes home.
                JSONObject jsonObj = new JSONObject(this.textResult);
                mes = jsonObj.getString("success");
                // A success value without "Success" shows nothing and only finishes this activity.
                if (mes.contains("Success")) {
                    Toast.makeText(PaymentActivity.this, mes, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                    // CLEAR_TOP returns to an existing HomeActivity and removes the screens above
                    // it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PaymentActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PaymentActivity.this, "Fail....", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PaymentActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PaymentActivity.this.startActivity(intent);
            }
            // Runs on every path, so this screen always closes once the order call ends.
            PaymentActivity.this.finish();
        }
    }
}
