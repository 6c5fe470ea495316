/*
 * Shows and toggles the customer's newsletter subscription. The state comes from the "newsletter"
 * key of a parsed copy of the session's customer_info, where "1" means subscribed. The button
 * sends the opposite value in a newsletter request. The reply's value is stored back into info and
 * into the session, and then the status text and button label are redrawn.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewsLetter extends Fragment {
    private TextView status;
    private Button button;
    /**
     * The session copy that isSubscribed reads and that the reply updates.
     */
    private JSONObject info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_newsletter, container, false);
        status = (TextView) layout.findViewById(R.id.newsletter_status);
        button = (Button) layout.findViewById(R.id.btn_newsletter);
        try {
            info = new JSONObject(SessionHelper.getInstance(getActivity()).getData("customer_info"));
        } catch (JSONException e) {
            // Stored text that does not parse gives an empty object, so the screen shows "not
            // subscribed".
            info = new JSONObject();
        }
        // This must run after info and both views are set, because it reads the first and writes
        // the second.
        showState();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value sent is the opposite of the current state: a stored "1" sends "0" and
                // anything else sends "1".
                if (Utils.isNetworkAvailable(getActivity())) {
                    new ShopRequest(getActivity(), "newsletter") {
                        @Override
                        protected void onReply(JSONObject json) throws JSONException {
                            // The server's returned value is stored, not the value that was sent,
                            // so the screen follows what the server reports.
                            info.put("newsletter", json.getString("newsletter"));
                            // The whole info is saved again as the login session, with customer_id
                            // read from info, so a later open of this screen starts in the new
                            // state.
                            SessionHelper.getInstance(context).createLoginSession(info.toString(), info.getString("customer_id"));
                            showState();
                            Toast.makeText(context, json.getString("success"), Toast.LENGTH_SHORT).show();
                        }
                    }.execute("customer_id", SessionHelper.getInstance(getActivity()).getData("customer_id"),
                            "newsletter", isSubscribed() ? "0" : "1");
                } else {
                    Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return layout;
    }

    /**
     * optString gives "" for a missing key, so only an exact "1" counts as subscribed.
     */
    private boolean isSubscribed() {
        return info.optString("newsletter").equals("1");
    }

    private void showState() {
        // Both the text and the label are derived from the same flag, so they always agree.
        status.setText(isSubscribed() ? "You are subscribed to the news letter." : "You are not subscribed to the news letter.");
        button.setText(isSubscribed() ? "Unsubscribe" : "Subscribe");
    }
}
