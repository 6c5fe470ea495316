/*
 * Shows one information page. On creation it checks the network, then sends a getInformation
 * request for the information_id taken from the fragment's arguments. The reply's "information"
 * object fills the title and description views as rendered HTML. Without a network no request is
 * sent, and a toast is shown instead.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentComon extends Fragment {
    /**
     * These views are filled only by the reply, so they show the layout's text until a reply
     * arrives or when none does.
     */
    private TextView title, description;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_comon, container, false);
        title = (TextView) layout.findViewById(R.id.info_title);
        description = (TextView) layout.findViewById(R.id.info_description);

        // The network is checked before the request is built, so an offline open sends nothing.
        if (Utils.isNetworkAvailable(getActivity())) {
            new ShopRequest(getActivity(), "getInformation") {
                @Override
                protected void onReply(JSONObject json) throws JSONException {
                    JSONObject information = json.getJSONObject("information");
                    // Html.fromHtml turns the markup in the server's strings into styled text
                    // instead of showing raw tags.
                    title.setText(Html.fromHtml(information.getString("title")));
                    description.setText(Html.fromHtml(information.getString("description")));
                }

                // When the request fails, the page's views keep their layout text and a toast
                // tells the user.
                @Override
                protected void onFailure() {
                    Toast.makeText(context, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            }.execute("information_id", getArguments().getString("information_id"));
        } else {
            Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
        }
        return layout;
    }
}
