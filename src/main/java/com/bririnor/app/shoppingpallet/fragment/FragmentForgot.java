package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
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

public class FragmentForgot extends Fragment {
    private EditText email;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_forgot, container, false);
        email = (EditText) layout.findViewById(R.id.forgot_email);
        message = (TextView) layout.findViewById(R.id.forgot_message);

        ((Button) layout.findViewById(R.id.btn_forgot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(email)) {
                    email.setError("Please Enter Email");
                    email.requestFocus();
                } else if (!Utils.emailValidator(email.getText().toString().trim())) {
                    email.setError("Email Formate Invalid");
                    email.requestFocus();
                } else if (Utils.isNetworkAvailable(getActivity())) {
                    new Forgot().execute(email.getText().toString().trim());
                } else {
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    class Forgot extends AsyncTask<String, String, String> {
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
                params.add(new BasicNameValuePair("email", args[0]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/forgotten");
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
                message.setText(json.has("error") ? json.getString("error") : json.getString("success"));
            } catch (JSONException j) {
                j.printStackTrace();
                message.setText("No Network !!");
            }
        }
    }
}
