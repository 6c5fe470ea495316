/*
 * Shows the shopping cart kept in the session under "cart_detail", works out per-item taxes and
 * order totals, applies a promotion code and passes the totals on to checkout. loadData parses the
 * cart, rounds each price, recomputes the totals from zero and writes the cart back to the
 * session. deleteProduct and saveProduct edit the session copy and then call loadData, so the list
 * and the totals stay in step. The Promocode task posts the code and sub-total, then changes
 * couponTot and ordTot on the UI thread. The checkout button builds order data from the stored
 * customer info and cart and opens BuyNowActivity, or sends a logged-out user to LoginActivity.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Adapters.ProductListAdapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.NonScrollListView;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen whose float totals are shared by loadData, the coupon task and the checkout
 * listener, so each of them reads whatever the last loadData or coupon result left behind.
 */
public class ProductListActivity extends ActionBarActivity {

    /**
     * JSON array text of the cart; an empty string makes loadData draw nothing.
     */
    String cartData = "";
    private NonScrollListView list;

    private TextView subTotal, ordTotal, txtvat, txtaddvat, txtcst;
    private Button checkout;
    /**
     * Running totals rebuilt by loadData; vat, addVat and cst hold only the last item's 4%, 1% and
     * 5% amounts.
     */
    private float subTot = 0.0f, ordTot = 0.0f, shpTot = 0.0f, vat = 0.0f, addVat = 0.0f, cst = 0.0f;
    /**
     * Tax sums over items with no "special" key or a special other than "null"; they are only
     * passed to BuyNowActivity.
     */
    private float vattotal = 0.0f, addvattotal = 0.0f, csttotal = 0.0f;
    /**
     * Tax sums over every item; the on-screen tax rows and ordTot use these.
     */
    private float nonvattotal = 0.0f, nonaddvattotal = 0.0f, noncsttotal = 0.0f;
    private JSONObject info = null;
    /**
     * Stays empty unless customer_info has a zone_id, and an empty zone makes loadData show the
     * CST row.
     */
    private String zone_id = "";
    private LinearLayout linvat = null, lincst = null, lindiscount;
    private ProductListAdapter productListAdapter;
    private JSONArray jsonArray;
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;
    private ImageView toolbar_icon;
    private ScrollView sc;
    EditText edt_promotion;
    TextView discountlbl, discounttxt;
    Button btn_apply;
    String customer_id = "";
    /**
     * Set only by a successful coupon reply, so it is null until a coupon has been applied.
     */
    String coupon_code;
    /**
     * Discount taken off ordTot; it is reset to zero on each cart reload and at the start of each
     * coupon reply.
     */
    float couponTot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_productlisting);
            toolbar();

            // Read before loadData, which parses this text instead of reading the session again.
            cartData = SessionHelper.getInstance(this).getData("cart_detail");

            list = (NonScrollListView) findViewById(R.id.listView);

            subTotal = (TextView) findViewById(R.id.txt_sub_total_val);
            ordTotal = (TextView) findViewById(R.id.txt_order_total_val);
            txtvat = (TextView) findViewById(R.id.vattxt);
            txtaddvat = (TextView) findViewById(R.id.addvattxt);
            txtcst = (TextView) findViewById(R.id.csttxt);
            linvat = (LinearLayout) findViewById(R.id.vatlin);
            lincst = (LinearLayout) findViewById(R.id.cstlin);
            btn_apply = (Button) findViewById(R.id.btn_apply);
            discountlbl = (TextView) findViewById(R.id.discountlbl);
            discounttxt = (TextView) findViewById(R.id.discounttxt);
            lindiscount = (LinearLayout) findViewById(R.id.lindiscount);
            edt_promotion = (EditText) findViewById(R.id.edt_promotion);
            sc = (ScrollView) findViewById(R.id.scroll);
            checkout = (Button) findViewById(R.id.btn_checkout);
            try {
                // Customer info is parsed before loadData because loadData uses zone_id to choose
                // between the VAT and CST rows; if parsing fails, customer_id and zone_id stay
                // empty.
                info = new JSONObject(SessionHelper.getInstance(this).getData("customer_info"));
                customer_id = info.getString("customer_id");
                if (info.has("zone_id")) {
                    zone_id = info.getString("zone_id");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            loadData();
            btn_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edt_promotion.getText().toString().equals("")) {
                        Toast.makeText(getApplicationContext(), "Please enter promotion code.", Toast.LENGTH_LONG).show();
                    } else {
                        // The code, the current sub-total as text and the customer id become
                        // data[0], data[1] and data[2] in Promocode.doInBackground.
                        new Promocode().execute(edt_promotion.getText().toString(), String.valueOf(subTot), customer_id);
                    }
                }
            });

            checkout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionHelper.getInstance(ProductListActivity.this).checkLogin()) {
                        try {
                            String products = "";
                            JSONObject mainJson = new JSONObject();
                            JSONObject jsonObject = new JSONObject();
                            // Customer info is read again at click time, so a login made after the
                            // screen opened is used.
                            info = new JSONObject(SessionHelper.getInstance(ProductListActivity.this).getData("customer_info"));
                            try {
                                if (info.has("zone_id")) {
                                    zone_id = info.getString("zone_id");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (info.toString().length() != 0) {
                                jsonObject.put("customer_id", info.getString("customer_id"));
                                jsonObject.put("customer_group_id", info.getString("customer_group_id"));
                                jsonObject.put("firstname", info.getString("firstname"));
                                jsonObject.put("lastname", info.getString("lastname"));
                                jsonObject.put("email", info.getString("email"));
                                jsonObject.put("telephone", info.getString("telephone"));
                                jsonObject.put("payment_address_id", info.getString("address_id"));
                                jsonObject.put("shipping_address_id", info.getString("address_id"));
                            }

                            String tmp = SessionHelper.getInstance(ProductListActivity.this).getData("cart_detail");
                            // tempJson is added to the order object before the loop, and the loop
                            // changes its item objects in place, so the order data and the
                            // products string both show the added fields.
                            JSONArray tempJson = new JSONArray(tmp);
                            if (tempJson.length() != 0) {
                                jsonObject.put("products", tempJson);

                                for (int i = 0; i < tempJson.length(); i++) {
                                    JSONArray arrJson = null;

                                    // Build the product's option list; left null if the option data can't be read
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(tempJson.getString(i));
                                        String optionarray;
                                        if (!jsonObject1.getString("product_option_id").equals("")) {
                                            // The option array is written as lenient JSON with
                                            // bare keys, which org.json accepts; only option_value
                                            // goes through quote, because it is free text that may
                                            // hold commas or spaces.
                                            optionarray = "[{product_option_id:" + jsonObject1.getString("product_option_id").toString() + ",product_option_value_id:" + jsonObject1.getString("product_option_value_id") + ",option_id:" + jsonObject1.getString("option_id") + ",option_value_id:" + jsonObject1.getString("option_value_id") + ",value:" + JSONObject.quote(jsonObject1.getString("option_value")) + ",name:Size,type:select}]";
                                        } else {
                                            optionarray = "[]";
                                        }
                                        arrJson = new JSONArray(optionarray);
                                    } catch (Exception e) {

                                    }
                                    JSONArray j = new JSONArray();
                                    // Every item gets the same fixed model, subtract, reward, tax
                                    // and download fields; if the option data could not be read,
                                    // option is null, and put with a null value removes that key.
                                    tempJson.getJSONObject(i).put("model", "").put("subtract", 1).put("reward", 0).put("tax", 0).put("option", arrJson).put("download", j);
                                }
                                products = tempJson.toString();
                            }

                            // The four total rows are numbered 1 to 4 by sort_order and use the
                            // amounts from the last loadData or coupon result.
                            JSONObject subTotalRow = new JSONObject();
                            try {
                                subTotalRow.put("code", "sub_total");
                                subTotalRow.put("title", "Sub-Total");
                                subTotalRow.put("text", "Rs." + String.valueOf(subTot));
                                subTotalRow.put("value", String.valueOf(subTot));
                                subTotalRow.put("sort_order", "1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject shippingRow = new JSONObject();
                            try {
                                shippingRow.put("code", "shipping");
                                shippingRow.put("title", "Flat Shipping Rate");
                                shippingRow.put("text", "Rs." + String.valueOf(shpTot));
                                shippingRow.put("value", String.valueOf(shpTot));
                                shippingRow.put("sort_order", "2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject totalRow = new JSONObject();
                            try {
                                totalRow.put("code", "total");
                                totalRow.put("title", "Total");
                                totalRow.put("text", "Rs." + String.valueOf(ordTot));
                                totalRow.put("value", String.valueOf(ordTot));
                                totalRow.put("sort_order", "3");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject couponRow = new JSONObject();
                            try {
                                couponRow.put("code", "coupon");
                                // With no coupon applied this row reads "coupon[null]" with a
                                // value of 0.0.
                                couponRow.put("title", "coupon["+coupon_code+"]");
                                couponRow.put("text", "Rs." + String.valueOf(couponTot));
                                couponRow.put("value", String.valueOf(couponTot));
                                couponRow.put("sort_order", "4");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put(subTotalRow);
                            jsonArray.put(shippingRow);
                            jsonArray.put(totalRow);
                            jsonArray.put(couponRow);
                            jsonObject.put("totals", jsonArray);

                            // The top-level total carries the sub-total, while the row with code
                            // "total" carries ordTot.
                            jsonObject.put("total", String.valueOf(subTot));

                            mainJson.putOpt("order_data", jsonObject);
                            // Every amount goes to BuyNowActivity as a String extra made with
                            // String.valueOf, for example "210.0".
                            startActivity(new Intent(ProductListActivity.this, BuyNowActivity.class).putExtra("products", products).putExtra("subtotal", String.valueOf(subTot)).putExtra("ordertotal", String.valueOf(ordTot)).putExtra("vattotal", String.valueOf(vattotal)).putExtra("addvattotal", String.valueOf(addvattotal)).putExtra("csttotal", String.valueOf(csttotal)).putExtra("nonvattotal", String.valueOf(nonvattotal)).putExtra("nonaddvattotal", String.valueOf(nonaddvattotal)).putExtra("noncsttotal", String.valueOf(noncsttotal)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The cart is closed before the login screen opens, and the "checkout"
                        // extra goes with the login screen.
                        finish();
                        startActivity(new Intent(ProductListActivity.this, LoginActivity.class).putExtra("checkout", "checkout"));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the toolbar as the action bar and titles it; each lookup has its own catch, so a
     * missing icon does not stop the title from being set.
     */
    private void toolbar() {

        try {
            mtoolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(mtoolbar);
            ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
            ToolbarTitle.setText("Products");
            getSupportActionBar().setHomeButtonEnabled(true);
            try {
                toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
                toolbar_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ProductListActivity.this, HomeActivity.class);
                        // REORDER_TO_FRONT brings an existing HomeActivity forward instead of
                        // stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty cartData string leaves the screen as it is; an array with no items hides the scroll
     * view and shows a toast.
     */
    private void loadData() {

        try {
            if (!cartData.equals("")) {
                jsonArray = new JSONArray(cartData);
                if (jsonArray.length() != 0) {
                    productListAdapter = new ProductListAdapter(this, jsonArray);
                    list.setAdapter(productListAdapter);

                    // Every sum is zeroed before the loop, because this method runs again after
                    // each delete or quantity change.
                    subTot = 0.0f;
                    ordTot = 0.0f;
                    shpTot = 0.0f;
                    vat = 0.0f;
                    addVat = 0.0f;
                    vattotal = 0.0f;
                    addvattotal = 0.0f;
                    csttotal = 0.0f;
                    nonvattotal = 0.0f;
                    nonaddvattotal = 0.0f;
                    noncsttotal = 0.0f;
                    // A changed cart drops the applied coupon; its discount was reckoned on the old sub-total
                    couponTot = 0.0f;
                    lindiscount.setVisibility(View.GONE);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The special-price checks below are what set t; the loop's prices and
                        // totals do not depend on tprice.
                        String tprice = String.format("%.2f", Double.parseDouble(jsonObject.getString("price")));
                        String t;
                        // The special price, when present, replaces the listed price
                        if (jsonObject.has("special")) {
                            // A special stored as the text "null" counts as no special, so the
                            // list price is used.
                            if (jsonObject.getString("special").equals("null")) {
                                t = String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price")));
                                jsonObject.put("price", t);
                            } else {
                                // The "Rs." prefix is stripped before parsing; Locale.US keeps a
                                // dot as the decimal mark, so the rewritten price parses again on
                                // the next reload.
                                t = String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("special").replace("Rs.", "")));
                                jsonObject.put("price", t);
                            }

                        } else {
                            t = String.format(Locale.US, "%.2f", Double.parseDouble(jsonObject.getString("price")));
                            jsonObject.put("price", t);

                        }
                        // For example price "100" and quantity "2" give tmp 200, vat 8, addVat 2
                        // and cst 10; quantity must be whole-number text.
                        Float tmp = Float.parseFloat(t) * Integer.parseInt(jsonObject.getString("quantity"));
                        vat = (tmp * 4) / 100;
                        addVat = (tmp * 1) / 100;
                        cst = (tmp * 5) / 100;
                        jsonObject.put("vat", String.valueOf(vat));
                        jsonObject.put("addvat", String.valueOf(addVat));
                        jsonObject.put("cst", String.valueOf(cst));
                        jsonObject.put("total", String.valueOf(tmp));
                        subTot += tmp;
                        // Only the vattotal group skips items whose special is "null"; the
                        // non-prefixed group below counts every item.
                        if (jsonObject.has("special")) {
                            if (!jsonObject.getString("special").equals("null")) {
                                vattotal += vat;
                                addvattotal += addVat;
                                csttotal += cst;
                            }
                        } else {
                            vattotal += vat;
                            addvattotal += addVat;
                            csttotal += cst;
                        }
                        nonvattotal += vat;
                        nonaddvattotal += addVat;
                        noncsttotal += cst;

                    }
                    // Taxes are added on top of the sub-total: one item at 100 times 2 gives 200 +
                    // 2 + 8 = 210; CST is shown but not added here.
                    ordTot = subTot + nonaddvattotal + nonvattotal;

                    subTotal.setText(String.valueOf("Rs." + subTot));
                    ordTotal.setText(String.valueOf("Rs." + ordTot));
                    // Zone 1485 shows the VAT rows, every other zone the CST row
                    if (zone_id.equals("1485")) {
                        linvat.setVisibility(View.VISIBLE);
                        lincst.setVisibility(View.GONE);
                    } else {
                        lincst.setVisibility(View.VISIBLE);
                        linvat.setVisibility(View.GONE);
                    }
                    // The rows show the all-item sums, whichever of them is visible.
                    txtvat.setText(String.valueOf("Rs." + nonvattotal));
                    txtaddvat.setText(String.valueOf("Rs." + nonaddvattotal));
                    txtcst.setText(String.valueOf("Rs." + noncsttotal));

                    // Saving the cart writes back the rounded prices and the vat, cst and total
                    // fields, which checkout later reads from the session.
                    SessionHelper.getInstance(this).createCartSession(jsonArray.toString());
                } else {
                    sc.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Products Empty", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // NavUtils goes to the parent activity declared in the manifest; the code then
                // still falls through to the super call.
                NavUtils.navigateUpFromSameTask(this);
            }
            if (id == R.id.action_settings) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the session copy of the cart rather than the adapter's array, then rebuilds the list
     * and totals through loadData.
     */
    public void deleteProduct(int product_id) {

        try {
            String tmp = SessionHelper.getInstance(this).getData("cart_detail");
            JSONArray tempJson = new JSONArray(tmp);

            // Utils.remove is given the product_id argument and the parsed cart, and its result
            // becomes the new cart.
            JSONArray j = Utils.remove(product_id, tempJson);

            cartData = j.toString();
            SessionHelper.getInstance(this).createCartSession(cartData);
            loadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces quantity and total for the item at the given list position; a position outside the
     * cart changes nothing, but the cart is still saved and reloaded.
     */
    public void saveProduct(int position, String qty, String price) {

        try {
            String tmp = SessionHelper.getInstance(this).getData("cart_detail");
            JSONArray tempJson = new JSONArray(tmp);

            for (int i = 0; i < tempJson.length(); i++) {
                if (position == i) {
                    JSONObject object = tempJson.getJSONObject(i);
                    object.remove("quantity");
                    object.put("quantity", qty);
                    object.remove("total");
                    // For example qty "3" and price "49.5" give total "148.5"; loadData then sets
                    // total again from the rounded price, so this value is overwritten.
                    object.put("total", String.valueOf(Integer.parseInt(qty) * Float.parseFloat(price)));
                }
            }
            cartData = tempJson.toString();
            SessionHelper.getInstance(this).createCartSession(cartData);
            loadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts an order with seven form values and shows the server's "success" text; the answer is
     * kept in textResult instead of being returned.
     */
    class CheckOut extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;


        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();

                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                dialog = new ProgressDialog(ProductListActivity.this);
                dialog.setTitle("");
                dialog.setMessage("Please Wait");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... data) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("customer_id", data[0]));
                // The form values are bound by position: data[0] to data[6] must come in this
                // order.
                params.add(new BasicNameValuePair("customer__group_id", data[1]));
                params.add(new BasicNameValuePair("payment_address_id", data[2]));
                params.add(new BasicNameValuePair("shipping_address_id", data[3]));
                params.add(new BasicNameValuePair("products", data[4]));
                params.add(new BasicNameValuePair("total_data", data[5]));
                params.add(new BasicNameValuePair("total", data[6]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://store.example/index.php?route=api/data/placeOrder");
                httppost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = httpclient.execute(httppost);

                BasicResponseHandler myHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for an HTTP status of 300 or more, which leaves
                // textResult empty.
                textResult = myHandler.handleResponse(response);


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null on purpose; onPostExecute reads the textResult field, not its result
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dialog.dismiss();
                super.onPostExecute(result);
                // An empty or non-JSON reply, or one with no "success" key, throws here, and the
                // catch only logs it, so no alert is shown.
                JSONObject json = new JSONObject(textResult);
                String str = json.getString("success");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductListActivity.this);
                alertDialogBuilder.setTitle("Alert");
                alertDialogBuilder
                        .setMessage(str).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server about a coupon for the current sub-total and customer, then shows the
     * discount and adjusts ordTot.
     */
    class Promocode extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;


        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog = new ProgressDialog(ProductListActivity.this);
                dialog.setTitle("");
                dialog.setMessage("Please Wait");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... data) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("coupon_code", data[0]));

                params.add(new BasicNameValuePair("subtotal", data[1]));
                params.add(new BasicNameValuePair("customer_id", data[2]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://store.example/index.php?route=api/data/getDiscountInformation");
                httppost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = httpclient.execute(httppost);

                BasicResponseHandler myHandler = new BasicResponseHandler();
                // Network or HTTP-status failures leave textResult empty, and onPostExecute's
                // catch then recomputes the total with no discount.
                textResult = myHandler.handleResponse(response);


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
            try {
                dialog.dismiss();
                super.onPostExecute(result);
                // The previous discount is cleared first, so applying a second code replaces the
                // first one and never adds to it.
                couponTot = 0.0f;
                JSONObject json = new JSONObject(textResult);
                if (json.has("error")) {

                    // With couponTot now zero this is the plain order total, and the discount row
                    // is hidden.
                    ordTot = subTot + nonaddvattotal + nonvattotal - couponTot;
                    discounttxt.setText(String.valueOf("Rs." + couponTot));
                    ordTotal.setText(String.valueOf("Rs." + ordTot));
                    lindiscount.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProductListActivity.this);
                    alertDialogBuilder.setTitle("Invalid coupon");
                    alertDialogBuilder
                            .setMessage(json.getString("error")).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    String coupon_info = json.getString("coupon_info");
                    JSONObject jsoninfo = new JSONObject(coupon_info);
                    String coupon_type = jsoninfo.getString("type");
                    // coupon_code is kept in the field so the checkout totals can name the coupon.
                    coupon_code = jsoninfo.getString("code");
                    float coupon_discount = Float.parseFloat(jsoninfo.getString("discount"));
                    lindiscount.setVisibility(View.VISIBLE);
                    discountlbl.setText("Coupon (" + coupon_code + ")");
                    // "P" is a percentage of the sub-total, "F" a fixed amount
                    if (coupon_type.equals("P")) {
                        // For a sub-total of 200 and a discount of 10, couponTot is 20 and ordTot
                        // is 210 - 20 = 190 when the taxes are 8 and 2.
                        couponTot = subTot * coupon_discount / 100;
                        ordTot = subTot + nonaddvattotal + nonvattotal - couponTot;
                        discounttxt.setText(String.valueOf("Rs." + couponTot));
                        ordTotal.setText(String.valueOf("Rs." + ordTot));
                    } else if (coupon_type.equals("F")) {
                        // A fixed discount of 50 on the same cart gives 160; only this branch puts
                        // a minus sign in the discount text.
                        ordTot = subTot + nonaddvattotal + nonvattotal - coupon_discount;
                        couponTot = coupon_discount;
                        discounttxt.setText(String.valueOf("Rs.-" + couponTot));
                        ordTotal.setText(String.valueOf("Rs." + ordTot));
                    }
                }


            } catch (Exception e) {
                // Any parse failure, including an empty reply, drops the discount and shows the
                // plain total again.
                ordTot = subTot + nonaddvattotal + nonvattotal - couponTot;
                discounttxt.setText(String.valueOf("Rs." + couponTot));
                ordTotal.setText(String.valueOf("Rs." + ordTot));
                lindiscount.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }
}
