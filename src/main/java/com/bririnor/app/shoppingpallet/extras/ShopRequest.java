package com.bririnor.app.shoppingpallet.extras;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts name/value pairs (execute("name", value, ...)) to a shop route behind a "Please Wait" dialog
 * and hands the JSON reply to onReply; a reply that can't be read goes to onFailure.
 */
public abstract class ShopRequest extends AsyncTask<String, String, String> {
    protected final Context context;
    private final String route;
    private ProgressDialog dialog = null;

    public ShopRequest(Context context, String route) {
        this.context = context;
        this.route = route;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage("Please Wait");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... args) {
        String textResult = "";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i + 1 < args.length; i += 2) {
                params.add(new BasicNameValuePair(args[i], args[i + 1]));
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/" + route);
            httppost.setEntity(new UrlEncodedFormEntity(params));
            textResult = new BasicResponseHandler().handleResponse(httpclient.execute(httppost));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textResult;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dialog.dismiss();
        try {
            onReply(new JSONObject(result));
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure();
        }
    }

    protected abstract void onReply(JSONObject json) throws JSONException;

    protected void onFailure() {
        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
    }
}
