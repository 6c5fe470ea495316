/*
 * Sends a password reset request for an email address. Save checks that the field is not empty and
 * is well formed. When a network is present it sends a forgotten request with the trimmed email.
 * The server's error or success text, or a failure notice, is written into the message view on the
 * screen rather than shown as a toast.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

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
                // Same order as the other forms: the empty check first, then the format check,
                // stopping at the first failure.
                if (Utils.isEmpty(email)) {
                    email.setError("Please Enter Email");
                    email.requestFocus();
                } else if (!Utils.emailValidator(email.getText().toString().trim())) {
                    email.setError("Email Formate Invalid");
                    email.requestFocus();
                } else if (Utils.isNetworkAvailable(getActivity())) {
                    new ShopRequest(getActivity(), "forgotten") {
                        @Override
                        protected void onReply(JSONObject json) throws JSONException {
                            // A reply with an "error" key shows that text; otherwise it shows
                            // "success". Each reply replaces the previous message, so a second
                            // attempt overwrites the first answer.
                            message.setText(json.has("error") ? json.getString("error") : json.getString("success"));
                        }

                        @Override
                        protected void onFailure() {
                            // The failure notice goes into the message view, so it stays visible
                            // instead of fading like a toast.
                            message.setText("No Network !!");
                        }
                    }.execute("email", email.getText().toString().trim());
                } else {
                    // Offline, nothing is sent and the message view keeps its previous text.
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }
}
