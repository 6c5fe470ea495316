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

public class FragmentEdit extends Fragment {
    private EditText firstname, lastname, email, number;
    private JSONObject info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit, container, false);
        firstname = (EditText) layout.findViewById(R.id.edit_firstname);
        lastname = (EditText) layout.findViewById(R.id.edit_lastname);
        email = (EditText) layout.findViewById(R.id.edit_email);
        number = (EditText) layout.findViewById(R.id.edit_telephone);

        try {
            info = new JSONObject(SessionHelper.getInstance(getActivity()).getData("customer_info"));
            firstname.setText(info.getString("firstname"));
            lastname.setText(info.getString("lastname"));
            email.setText(info.getString("email"));
            number.setText(info.getString("telephone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((Button) layout.findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(firstname)) {
                    firstname.setError("Please Enter FirstName");
                    firstname.requestFocus();
                } else if (Utils.isEmpty(lastname)) {
                    lastname.setError("Please Enter LastName");
                    lastname.requestFocus();
                } else if (Utils.isEmpty(email)) {
                    email.setError("Please Enter Email");
                    email.requestFocus();
                } else if (!Utils.emailValidator(email.getText().toString().trim())) {
                    email.setError("Email Formate Invalid");
                    email.requestFocus();
                } else if (Utils.isEmpty(number)) {
                    number.setError("Please Enter Number");
                    number.requestFocus();
                } else if (!Utils.iscontactvalid(number.getText().toString().trim())) {
                    number.setError("Number Formate Invalid");
                    number.requestFocus();
                } else if (Utils.isNetworkAvailable(getActivity())) {
                    new EditProfile().execute(firstname.getText().toString().trim(), lastname.getText().toString().trim(),
                            email.getText().toString().trim(), number.getText().toString().trim());
                } else {
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    class EditProfile extends AsyncTask<String, String, String> {
        private ProgressDialog dialog = null;
        String textResult = "";
        String[] values;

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
            values = args;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customer_id", SessionHelper.getInstance(getActivity()).getData("customer_id")));
                params.add(new BasicNameValuePair("firstname", args[0]));
                params.add(new BasicNameValuePair("lastname", args[1]));
                params.add(new BasicNameValuePair("email", args[2]));
                params.add(new BasicNameValuePair("telephone", args[3]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/editCustomer");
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
                if (json.has("error")) {
                    Toast.makeText(getActivity(), json.getString("error"), Toast.LENGTH_SHORT).show();
                } else {
                    info.put("firstname", values[0]).put("lastname", values[1]).put("email", values[2]).put("telephone", values[3]);
                    SessionHelper.getInstance(getActivity()).createLoginSession(info.toString(), info.getString("customer_id"));
                    Toast.makeText(getActivity(), json.getString("success"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException j) {
                j.printStackTrace();
                Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
