package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewsLetter extends Fragment {
    private TextView status;
    private Button button;
    private JSONObject info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_newsletter, container, false);
        status = (TextView) layout.findViewById(R.id.newsletter_status);
        button = (Button) layout.findViewById(R.id.btn_newsletter);
        try {
            info = new JSONObject(SessionHelper.getInstance(getActivity()).getData("customer_info"));
        } catch (JSONException e) {
            info = new JSONObject();
        }
        showState();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(getActivity())) {
                    new NewsLetter().execute(isSubscribed() ? "0" : "1");
                } else {
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    private boolean isSubscribed() {
        return info.optString("newsletter").equals("1");
    }

    private void showState() {
        status.setText(isSubscribed() ? "You are subscribed to the news letter." : "You are not subscribed to the news letter.");
        button.setText(isSubscribed() ? "Unsubscribe" : "Subscribe");
    }

    class NewsLetter extends AsyncTask<String, String, String> {
        private ProgressDialog dialog = null;
        String textResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("");
            dialog.setMessage("Please Wait");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customer_id", SessionHelper.getInstance(getActivity()).getData("customer_id")));
                params.add(new BasicNameValuePair("newsletter", args[0]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/newsletter");
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(httppost);
                textResult = new BasicResponseHandler().handleResponse(response);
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
            dialog.dismiss();
            try {
                JSONObject json = new JSONObject(textResult);
                info.put("newsletter", json.getString("newsletter"));
                SessionHelper.getInstance(getActivity()).createLoginSession(info.toString(), info.getString("customer_id"));
                showState();
                Toast.makeText(getActivity(), json.getString("success"), Toast.LENGTH_SHORT).show();
            } catch (JSONException j) {
                j.printStackTrace();
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
