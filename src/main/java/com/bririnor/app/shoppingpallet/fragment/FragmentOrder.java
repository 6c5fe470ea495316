/*
 * Lists the customer's order history. On creation it sends getOrders with the session's
 * customer_id. The reply's "orders" array becomes one two-line string per order, shown in a simple
 * list. An empty result, or a failed request, makes the text view visible with an explanation.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.ShopRequest;
import com.bririnor.app.shoppingpallet.extras.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrder extends Fragment {
    private ListView listView;
    /**
     * This message view is made visible only when the result is empty or the request fails.
     */
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_order, container, false);
        listView = (ListView) layout.findViewById(R.id.order_list);
        textView = (TextView) layout.findViewById(R.id.text_nofound);

        // Offline, no request is sent, only a toast, and the list gets no adapter.
        if (Utils.isNetworkAvailable(getActivity())) {
            new ShopRequest(getActivity(), "getOrders") {
                @Override
                protected void onReply(JSONObject json) throws JSONException {
                    JSONArray orders = json.getJSONArray("orders");
                    ArrayList<String> orderList = new ArrayList<String>();
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject c = orders.getJSONObject(i);
                        // For example, order_id 12, status Pending and total 5.00 produce "Order
                        // #12   " followed by date_added, then on a second line "Status: Pending
                        // Total: 5.00". Any missing key throws, and the reply is not handled.
                        orderList.add("Order #" + c.getString("order_id") + "   " + c.getString("date_added")
                                + "\nStatus: " + c.getString("status") + "   Total: " + c.getString("total"));
                    }
                    // An empty result still falls through to setAdapter, so the list gets an
                    // adapter with zero rows rather than none.
                    if (orderList.size() == 0) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("No Orders Found");
                    }
                    listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, orderList));
                }

                @Override
                protected void onFailure() {
                    // On failure the list gets no adapter, and only the message appears.
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("No Network !!");
                }
            }.execute("customer_id", SessionHelper.getInstance(getActivity()).getData("customer_id"));
        } else {
            Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
        }
        return layout;
    }
}
