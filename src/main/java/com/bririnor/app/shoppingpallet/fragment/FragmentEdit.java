/*
 * Edits the logged-in customer's profile. On creation it parses the session's customer_info JSON
 * into info and prefills four fields from it. Save checks the fields in a fixed order and sends an
 * editCustomer request with the trimmed values. On success the reply handler writes the new values
 * into that same info object and stores it back as the login session, so other screens read the
 * updated profile. info is shared between onCreateView and the reply in save.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEdit extends Fragment {
    private EditText firstname, lastname, email, number;
    /**
     * This is the parsed session copy. It is kept so that save can overwrite only the four edited
     * keys and keep every other key, such as customer_id.
     */
    private JSONObject info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_edit, container, false);
        firstname = (EditText) layout.findViewById(R.id.edit_firstname);
        lastname = (EditText) layout.findViewById(R.id.edit_lastname);
        email = (EditText) layout.findViewById(R.id.edit_email);
        number = (EditText) layout.findViewById(R.id.edit_telephone);

        // If the stored text does not parse or a key is missing, the exception is printed and
        // filling stops there, so later fields stay blank.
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
                // The checks run top to bottom, and only the first failing field gets an error and
                // focus, so the user sees one error at a time. Each empty check comes before its
                // format check, so a blank email reports "Please Enter Email" rather than the
                // format error.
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
                    save(firstname.getText().toString().trim(), lastname.getText().toString().trim(),
                            email.getText().toString().trim(), number.getText().toString().trim());
                } else {
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    /**
     * Sends customer_id from the session followed by the four trimmed values, as name/value pairs
     * in order.
     */
    private void save(final String first, final String last, final String mail, final String telephone) {
        new ShopRequest(getActivity(), "editCustomer") {
            @Override
            protected void onReply(JSONObject json) throws JSONException {
                // A reply carrying "error" (for example an email another customer already has) is
                // shown as a toast, and the session is left unchanged.
                if (json.has("error")) {
                    Toast.makeText(context, json.getString("error"), Toast.LENGTH_SHORT).show();
                } else {
                    // put returns the same object, which allows the chain; only these four keys
                    // are replaced.
                    info.put("firstname", first).put("lastname", last).put("email", mail).put("telephone", telephone);
                    // The whole updated info is stored again as the login session, with
                    // customer_id read from info itself.
                    SessionHelper.getInstance(context).createLoginSession(info.toString(), info.getString("customer_id"));
                    Toast.makeText(context, json.getString("success"), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("customer_id", SessionHelper.getInstance(getActivity()).getData("customer_id"),
                "firstname", first, "lastname", last, "email", mail, "telephone", telephone);
    }
}
