/*
 * Runs a checkout screen in four steps. The user picks a saved or new delivery address, picks a
 * delivery method, and confirms. The screen then builds the order-total rows and either places the
 * order or passes the order to a payment screen. Network calls run as AsyncTask subclasses that
 * share the activity's fields: GetAddress fills the address list, AsyncGetCountryList and
 * AsyncGetZoneList fill the two spinners, AddAddress saves a new address, and CheckOut places a
 * cash-on-delivery order. The pay button needs shipping_address_id (set by tapping a listed
 * address) and checkedDeliID (set by the delivery radio group) before it will confirm anything.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Adapters.AddressListAdapter;
import com.bririnor.app.shoppingpallet.Adapters.Payment_Expand_adapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.NonScrollListView;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Address;
import com.bririnor.app.shoppingpallet.projo.Country;
import com.bririnor.app.shoppingpallet.projo.Zone;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose state is mostly mutable fields that the UI listeners and the inner tasks read and
 * write on the main thread. Each network task copies what it needs from these fields when it runs
 * and writes its results back in onPostExecute.
 */
public class BuyNowActivity extends ActionBarActivity {
    private Toolbar mtoolbar;
    private TextView ToolbarTitle ;
    private TextView first, secon;
    private EditText fname, last, city, postcode, add;
    /**
     * Display names for the country spinner. Index 0 holds the "Select Country" placeholder, so
     * display position p maps to countryList index p - 1.
     */
    private List<String> countryStringList;
    private ArrayAdapter<String> countryAdapter;
    private Spinner country, region;
    /**
     * Parsed countries in server order, replaced on every country fetch; country_id is read from
     * here by spinner position minus one.
     */
    private ArrayList<Country> countryList;
    /**
     * Display names for the state spinner, with the same placeholder-at-0 layout as
     * countryStringList. The country listener clears it before each zone fetch, and
     * AsyncGetZoneList appends to it.
     */
    private List<String> zoneStringList;
    private ArrayAdapter<String> zoneAdapter;
    /**
     * Parsed zones for the currently chosen country, indexed by state spinner position minus one.
     */
    private ArrayList<Zone> zoneList;
    private Button saveAdd;
    private Button btnNow, btnCan;
    /**
     * Set only when a real country (position above 0) is chosen, and sent both to the zone fetch
     * and to AddAddress.
     */
    private String country_id;
    /**
     * Reset to "" when the state placeholder is selected. The save-address button refuses to
     * submit while it is null or "".
     */
    private String zone_id;
    private ImageView toolbar_icon;

    private List<String> listDataHeader = new ArrayList<String>();

    private boolean isSopping = false;
    private boolean isPay = false;
    private boolean iscod = false;
    private boolean isget = false;
    LinearLayout hiddenLayout = null;
    LinearLayout secondLayout = null;
    /**
     * customer_id and customer_group_id come from the stored customer_info JSON. total and
     * total_data are built in the confirm dialog and then read by CheckOut or passed to
     * PaymentActivity.
     */
    String customer_id = "", customer_group_id = "", products = "", total_data = "", total = "";
    /**
     * shipping_address_id is the address the order uses. It is "" until a row in the saved-address
     * list is tapped, and it is cleared again whenever the address radio group changes or the list
     * reloads.
     */
    String shipping_address_id = "", payment_address_id = "", subtotal = "", ordertotal = "", shiptotal = "";

    ArrayList<Address> addressList = new ArrayList<Address>();
    Payment_Expand_adapter expand_adapter;
    ExpandableListView expandableListView;
    LinearLayout linadd = null, linlist = null;
    private NonScrollListView nonScrollListView;
    /**
     * Resource id of the checked delivery radio button, or -1 while none is checked. The pay
     * button shows a toast instead of confirming while it is -1.
     */
    private int checkedDeliID = -1;
    /**
     * Shipping charge strings, filled by the delivery radio listener. Each is set only when its
     * own option is chosen and stays "" until then.
     */
    private String codAmount = "", onlineAmount = "";
    private String method = "";
    private String zoneId = "";
    /**
     * Tax totals passed in through the launching Intent. Only the three non* values feed the total
     * rows built on confirm.
     */
    private String vattotal = "", addvattotal = "", csttotal = "", nonvattotal = "", nonaddvattotal = "", noncsttotal = "";
    /**
     * Zone id from the stored customer_info, left "" when that JSON has no zone_id key. It decides
     * which tax rows go into total_data.
     */
    private String z_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now);
        toolbar();

        // Each getStringExtra returns null when the launcher did not supply that key, so these
        // fields may hold null rather than "".
        Intent i = getIntent();
        products = i.getStringExtra("products");
        subtotal = i.getStringExtra("subtotal");
        ordertotal = i.getStringExtra("ordertotal");
        vattotal = i.getStringExtra("vattotal");
        addvattotal = i.getStringExtra("addvattotal");
        csttotal = i.getStringExtra("csttotal");
        nonvattotal = i.getStringExtra("nonvattotal");
        nonaddvattotal = i.getStringExtra("nonaddvattotal");
        noncsttotal = i.getStringExtra("noncsttotal");


        try {
            // Parses the stored customer_info JSON. A parse failure or a missing
            // customer_id/customer_group_id key is caught below, leaving the affected fields at
            // their "" defaults. Keys are read in order, so a missing customer_group_id still
            // leaves customer_id set.
            JSONObject info = new JSONObject(SessionHelper.getInstance(BuyNowActivity.this).getData("customer_info"));
            if (info.toString().length() != 0) {
                customer_id = info.getString("customer_id");
                customer_group_id = info.getString("customer_group_id");
                if (info.has("zone_id"))
                    z_id = info.getString("zone_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        first = (TextView) findViewById(R.id.first);
        secon = (TextView) findViewById(R.id.second);
        hiddenLayout = (LinearLayout) findViewById(R.id.myLinear);
        secondLayout = (LinearLayout) findViewById(R.id.lin1);
        linadd = (LinearLayout) findViewById(R.id.linadd);
        linlist = (LinearLayout) findViewById(R.id.lsview);
        nonScrollListView = (NonScrollListView) findViewById(R.id.listView2);
        final RadioGroup radGrp = (RadioGroup) findViewById(R.id.rgb);
        // Address-source switch: "existing" loads the saved addresses into the list, and "new"
        // loads countries and shows the entry form.
        radGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                // Clears any earlier choice, so switching between saved and new addresses always
                // forces a fresh selection before paying.
                shipping_address_id = "";
                switch (id) {
                    case R.id.existing:
                        try {
                            if (Utils.isNetworkAvailable(BuyNowActivity.this)) {
                                // GetAddress shows the list panel itself once the response parses,
                                // so this branch does not touch visibility here.
                                new GetAddress().execute();
                            } else {
                                Toast.makeText(BuyNowActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.newadd:
                        if (Utils.isNetworkAvailable(BuyNowActivity.this)) {
                            new AsyncGetCountryList().execute();
                        } else {
                            Toast.makeText(BuyNowActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                        }

                        // The form is shown even without a network, but its country spinner stays
                        // empty until AsyncGetCountryList succeeds.
                        linlist.setVisibility(View.GONE);
                        linadd.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        RadioGroup deliveryRgb = (RadioGroup) findViewById(R.id.delirg);
        // Records which delivery option is checked and stores its flat charge and method name. The
        // confirm dialog adds the same 80 or 50 to ordertotal when it computes the final total.
        deliveryRgb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int id) {
                checkedDeliID = id;
                switch (id) {
                    case R.id.codrd:
                        codAmount = "80";
                        method = "cod";
                        break;
                    case R.id.onlinerd:
                        onlineAmount = "50";
                        method = "online";
                        break;
                }
            }
        });


        // Tapping a saved address selects it. The position indexes addressList directly, because
        // the list adapter is built over that same list with no placeholder row.
        nonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Address address = addressList.get(position);
                shipping_address_id = address.getAddress_id();
            }
        });


        fname = (EditText) findViewById(R.id.pay_user_fname);
        last = (EditText) findViewById(R.id.pay_user_last);
        city = (EditText) findViewById(R.id.pay_user_city);
        postcode = (EditText) findViewById(R.id.pay_user_postcode);
        add = (EditText) findViewById(R.id.pay_user_add);
        country = (Spinner) findViewById(R.id.user_country);
        region = (Spinner) findViewById(R.id.user_state);
        saveAdd = (Button) findViewById(R.id.saveadd);

        countryStringList = new ArrayList<String>();
        zoneStringList = new ArrayList<String>();
        zoneList = new ArrayList<Zone>();

        // Validates the new-address form top to bottom and stops at the first empty field, setting
        // an error on it and focusing it. It posts AddAddress only when every text field and the
        // state are filled.
        saveAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Utils.isEmpty(fname)) {
                        fname.setError("Please Enter FirstName");
                        fname.requestFocus();
                    } else if (Utils.isEmpty(last)) {
                        last.setError("Please Enter LastName");
                        last.requestFocus();
                    } else if (Utils.isEmpty(add)) {
                        add.setError("Please Enter Address");
                        add.requestFocus();
                    } else if (Utils.isEmpty(city)) {
                        city.setError("Please Enter City");
                        city.requestFocus();
                    } else if (Utils.isEmpty(postcode)) {
                        postcode.setError("Please Enter Pincode");
                        postcode.requestFocus();
                    } else if (zone_id == null || zone_id.equals("")) {
                        Toast.makeText(BuyNowActivity.this, "Please Select State", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Utils.isNetworkAvailable(BuyNowActivity.this)) {
                            new AddAddress().execute();
                        } else {
                            Toast.makeText(BuyNowActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnNow = (Button) findViewById(R.id.btn_pay_now);
        btnCan = (Button) findViewById(R.id.btn_cncl);

        // The two header texts toggle which panel is visible, so exactly one of hiddenLayout and
        // secondLayout is shown after either tap.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSopping = true;
                secondLayout.setVisibility(View.GONE);
                hiddenLayout.setVisibility(View.VISIBLE);
            }
        });

        secon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPay = true;
                hiddenLayout.setVisibility(View.GONE);
                secondLayout.setVisibility(View.VISIBLE);

            }
        });

        // Checks for a selected address, then for a delivery method, and only then asks for
        // confirmation. The order rows and total are built only inside the dialog's Yes handler.
        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // shipping_address_id starts as "" and is reset to "" on reloads, so this
                    // catches both "never chosen" and "choice cleared".
                    if (shipping_address_id.equals("")) {
                        Toast.makeText(BuyNowActivity.this, "Please Select Address", Toast.LENGTH_SHORT).show();
                    } else {

                        if (checkedDeliID == -1) {
                            Toast.makeText(BuyNowActivity.this, "Please Select Delivery Method", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowActivity.this);
                            alertDialogBuilder.setTitle("Confirm Order");
                            alertDialogBuilder
                                    .setMessage("Are You Sure to confirm this Order")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        // Builds total_data as a JSON array of total rows. Each
                                        // row has code, title, text ("Rs." plus the value), value
                                        // and sort_order. The handler then branches on the
                                        // delivery method.
                                        public void onClick(DialogInterface dialog, int id) {
                                            JSONArray jsonArray = new JSONArray();

                                            JSONObject subTotalRow = new JSONObject();
                                            try {
                                                subTotalRow.put("code", "sub_total");
                                                subTotalRow.put("title", "Sub-Total");
                                                subTotalRow.put("text", "Rs." + subtotal);
                                                subTotalRow.put("value", subtotal);
                                                subTotalRow.put("sort_order", "1");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                            JSONObject shippingRow = new JSONObject();
                                            // The shipping row uses the charge stored by the
                                            // delivery radio listener. With COD its value is
                                            // codAmount, for example "80", and its text is
                                            // "Rs.80".
                                            if (checkedDeliID == R.id.codrd) {
                                                try {
                                                    shippingRow.put("code", "shipping");
                                                    shippingRow.put("title", "Flat Shipping Rate");
                                                    shippingRow.put("text", "Rs." + codAmount);
                                                    shippingRow.put("value", codAmount);
                                                    shippingRow.put("sort_order", "2");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (checkedDeliID == R.id.onlinerd) {
                                                try {
                                                    shippingRow.put("code", "shipping");
                                                    shippingRow.put("title", "Online Rate");
                                                    shippingRow.put("text", "Rs." + onlineAmount);
                                                    shippingRow.put("value", onlineAmount);
                                                    shippingRow.put("sort_order", "2");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Customers in zone 1485 are charged VAT entries, everyone else gets CST
                                            if (!z_id.equals("") && z_id.equals("1485")) {
                                                // Zone-matched customers get two rows with
                                                // sort_order 3 and 4, valued from nonaddvattotal and
                                                // nonvattotal.
                                                JSONObject addVatRow = new JSONObject();
                                                try {
                                                    addVatRow.put("code", "additional_vat_charge");
                                                    addVatRow.put("title", "Additional VAT (1%)");
                                                    addVatRow.put("text", "Rs." + nonaddvattotal);
                                                    addVatRow.put("value", nonaddvattotal);
                                                    addVatRow.put("sort_order", "3");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                                JSONObject vatRow = new JSONObject();
                                                try {
                                                    vatRow.put("code", "vat_charge");
                                                    vatRow.put("title", "VAT (4%)");
                                                    vatRow.put("text", "Rs." + nonvattotal);
                                                    vatRow.put("value", nonvattotal);
                                                    vatRow.put("sort_order", "4");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                jsonArray.put(addVatRow);
                                                jsonArray.put(vatRow);

                                            } else {

                                                // Every other z_id, including "", gets a single CST
                                                // row with sort_order 3, valued from noncsttotal.
                                                JSONObject cstRow = new JSONObject();
                                                try {
                                                    cstRow.put("code", "cst_charge");
                                                    cstRow.put("title", "CST(5%)");
                                                    cstRow.put("text", "Rs." + noncsttotal);
                                                    cstRow.put("value", noncsttotal);
                                                    cstRow.put("sort_order", "3");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                jsonArray.put(cstRow);
                                            }

                                            // Adds the flat charge to the Intent's ordertotal as a
                                            // float. For example, ordertotal "100" with COD gives
                                            // 180.0, and String.valueOf turns that into total
                                            // "180.0". Likewise "250.5" with online gives "300.5".
                                            float s = 0;
                                            if (checkedDeliID == R.id.codrd) {
                                                s = Float.parseFloat(ordertotal) + 80;
                                            } else if (checkedDeliID == R.id.onlinerd) {
                                                s = Float.parseFloat(ordertotal) + 50;
                                            }

                                            total = String.valueOf(s);

                                            JSONObject totalRow = new JSONObject();
                                            try {
                                                totalRow.put("code", "total");
                                                totalRow.put("title", "Total");
                                                totalRow.put("text", "Rs." + total);
                                                totalRow.put("value", total);
                                                totalRow.put("sort_order", "5");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // The array holds the tax rows first, then subtotal,
                                            // shipping and total. Position in the array therefore
                                            // differs from sort_order, which is what carries the
                                            // display order.
                                            jsonArray.put(subTotalRow);
                                            jsonArray.put(shippingRow);
                                            jsonArray.put(totalRow);

                                            // Outside the zone the array has four rows; inside it
                                            // has five.
                                            total_data = jsonArray.toString();

                                            // COD places the order directly through CheckOut.
                                            // Online payment hands the address, products, total
                                            // and total_data to PaymentActivity and places no
                                            // order here.
                                            if (checkedDeliID == R.id.codrd) {
                                                if (Utils.isNetworkAvailable(BuyNowActivity.this)) {
                                                    new CheckOut().execute();
                                                } else {
                                                    Toast.makeText(BuyNowActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                                                }
                                            } else if (checkedDeliID == R.id.onlinerd) {
                                                Intent i = new Intent(BuyNowActivity.this, PaymentActivity.class);
                                                i.putExtra("payment_address_id", shipping_address_id);
                                                i.putExtra("products", products);
                                                i.putExtra("total", total);
                                                i.putExtra("total_data", total_data);
                                                startActivity(i);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });

                            // Not cancelable, so the user must answer Yes or No before returning
                            // to the screen.
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        btnCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this screen and returns to whatever activity launched it.
                finish();
            }
        });

    }

    /**
     * Binds the app bar. The title TextView and icon are looked up inside the toolbar view so they
     * resolve to the toolbar's own children.
     */
    private void toolbar() {
        mtoolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mtoolbar);
        ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
        ToolbarTitle.setText("BuyNow");
        getSupportActionBar().setHomeButtonEnabled(true);
        try {
            toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
            toolbar_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BuyNowActivity.this, HomeActivity.class);
                    // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
                    // stacking a new one, and this screen stays in the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the payment_child layout and appends it to hiddenLayout. Each call adds another
     * copy, since nothing is removed first.
     */
    public void setupListViewAdapter() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.payment_child, null);
            hiddenLayout.addView(customView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setupListViewAdapter, but it appends payment_childlist to secondLayout,
     * again once per call.
     */
    public void setUpPayment() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.payment_childlist, null);
            secondLayout.addView(customView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the new-address form as URL-encoded fields and reports the result with a toast. A
     * blocking progress dialog stays up from start to finish.
     */
    class AddAddress extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                this.dialog = new ProgressDialog(BuyNowActivity.this);
                dialog.setTitle("");
                dialog.setMessage("Please Wait");
                dialog.setIndeterminate(true);
                // A non-cancelable dialog blocks further taps, so the form cannot be resubmitted
                // while the post is running.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Takes customer_id straight from the session store, not from the customer_info
                // JSON that the other tasks use.
                params.add(new BasicNameValuePair("customer_id", SessionHelper.getInstance(BuyNowActivity.this).getData("customer_id")));
                params.add(new BasicNameValuePair("firstname", fname.getText().toString()));
                params.add(new BasicNameValuePair("lastname", last.getText().toString()));
                params.add(new BasicNameValuePair("address_1", add.getText().toString()));
                params.add(new BasicNameValuePair("city", city.getText().toString()));
                params.add(new BasicNameValuePair("postcode", postcode.getText().toString()));
                // zone_id and country_id come from the spinner listeners; validation in the save
                // button has already required a non-empty zone_id.
                params.add(new BasicNameValuePair("zone_id", zone_id));
                params.add(new BasicNameValuePair("country_id", country_id));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/addAddress");
                httppost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = httpclient.execute(httppost);
                // BasicResponseHandler returns the body only for 2xx responses and throws for
                // other statuses, which lands in the catch blocks.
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
            // Dismissed before parsing, so the dialog closes even when parsing fails.
            dialog.dismiss();
            try {
                super.onPostExecute(result);
                // Any JSON body with a "success" key counts as success, whatever that key holds.
                // An empty textResult or a missing key throws, and the catch shows "There is
                // Problem".
                JSONObject jo = new JSONObject(textResult);
                String success = jo.getString("success");
                Toast.makeText(getApplicationContext(), "Address Added..", Toast.LENGTH_SHORT).show();
                // Hides the form but does not reload the saved-address list, so the new address
                // only appears after "existing" is chosen again.
                linadd.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BuyNowActivity.this, "There is Problem", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Fetches the zones for country_id and rebuilds the state spinner, with a hidden "Select
     * State" placeholder at position 0.
     */
    class AsyncGetZoneList extends AsyncTask<String, String, String> {
        String textResult = "";

        @Override
        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/getAllzoneList");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // country_id is read when the task runs, so it is the country whose selection
                // started this fetch.
                nameValuePairs.add(new BasicNameValuePair("country_id", country_id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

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

            // Treats the body as valid only if it starts with the zones key. A failed request
            // leaves textResult "", which fails this check and shows the error toast.
            if (textResult.startsWith("{\"zones\"")) {
                try {
                    JSONObject json = new JSONObject(textResult);
                    JSONArray data = json.getJSONArray("zones");
                    if (data == null) {
                        Toast.makeText(BuyNowActivity.this, "There is Problem", Toast.LENGTH_SHORT).show();
                    } else {
                        // zoneList is replaced each time, while zoneStringList relies on the
                        // country listener having cleared it before this task started.
                        zoneList = new ArrayList<Zone>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            Zone zone = new Zone();
                            zone.setZone_id(c.getString("zone_id").toString());
                            zone.setCountry_id(c.getString("country_id").toString());
                            zone.setName(c.getString("name").toString());
                            zone.setCode(c.getString("code").toString());
                            zoneList.add(zone);
                            // Names are appended in the same order as zoneList, so name index i
                            // matches zone index i until the placeholder is inserted.
                            zoneStringList.add(zoneList.get(i).getName());
                        }

                        // Inserting at 0 shifts every name up by one. Spinner position p therefore
                        // maps to zoneList index p - 1; with three zones, position 2 is
                        // zoneList.get(1).
                        zoneStringList.add(0, "Select State");
                        zoneAdapter = new ArrayAdapter<String>(BuyNowActivity.this, R.layout.support_simple_spinner_dropdown_item, zoneStringList) {

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View v;
                                // The "Select State" placeholder is hidden from the dropdown
                                if (position == 0) {
                                    TextView tv = new TextView(BuyNowActivity.this);
                                    tv.setHeight(0);
                                    tv.setVisibility(View.GONE);
                                    v = tv;
                                } else {
                                    // Passing null instead of convertView stops a recycled
                                    // zero-height placeholder view from being reused for a real
                                    // row.
                                    v = super.getDropDownView(position, null, parent);
                                }
                                // Turns off the dropdown list's vertical scrollbar every time a
                                // row is drawn.
                                parent.setVerticalScrollBarEnabled(false);
                                return v;
                            }

                        };

                        zoneAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        region.setAdapter(zoneAdapter);
                        region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Setting a new adapter reselects position 0, which runs this with
                                // item 0 and resets zone_id to "" until a real state is chosen.
                                int item = parent.getSelectedItemPosition();
                                if (item == 0) {
                                    zone_id = "";
                                } else {
                                    // For example, item 1 reads zoneList.get(0), the first zone
                                    // the server returned.
                                    zone_id = zoneList.get(item - 1).getZone_id().toString();
                                }
                            }


                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BuyNowActivity.this, "There is Problem", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Fetches all countries and builds the country spinner. Choosing a real country starts
     * AsyncGetZoneList for it.
     */
    class AsyncGetCountryList extends AsyncTask<String, String, String> {
        String textResult = "";


        @Override
        protected String doInBackground(String... arg0) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/getAllCountryList");
                // Sends a POST with no body parameters; the response body is stored in textResult,
                // which stays "" on any failure.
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

            // Same shape gate as the zone task: the body must start with the countries key, or the
            // error toast is shown.
            if (textResult.startsWith("{\"countries\"")) {
                try {
                    JSONObject json = new JSONObject(textResult);
                    JSONArray data = json.getJSONArray("countries");
                    if (data == null) {
                        Toast.makeText(BuyNowActivity.this, "There is Problem", Toast.LENGTH_SHORT).show();
                    } else {
                        countryList = new ArrayList<Country>();
                        // Unlike the zone list, the country names are cleared here. Choosing "new"
                        // address again therefore rebuilds the list instead of appending
                        // duplicates.
                        countryStringList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            Country country = new Country();
                            country.setCountry_id(c.getString("country_id").toString());
                            country.setName(c.getString("name").toString());
                            country.setIso_code_2(c.getString("iso_code_2").toString());
                            country.setIso_code_3(c.getString("iso_code_3").toString());
                            country.setStatus(c.getString("status").toString());
                            countryList.add(country);
                            countryStringList.add(countryList.get(i).getName());
                        }
                        // The placeholder at index 0 makes spinner position p map to countryList
                        // index p - 1.
                        countryStringList.add(0, "Select Country");
                        countryAdapter = new ArrayAdapter<String>(BuyNowActivity.this, R.layout.support_simple_spinner_dropdown_item, countryStringList) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                // v starts as null, so if building a real row throws, the spinner
                                // receives null for that position.
                                View v = null;
                                try {
                                    // The "Select Country" placeholder is hidden from the dropdown
                                    if (position == 0) {
                                        TextView tv = new TextView(BuyNowActivity.this);
                                        tv.setHeight(0);
                                        tv.setVisibility(View.GONE);
                                        v = tv;
                                    } else {

                                        v = super.getDropDownView(position, null, parent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                parent.setVerticalScrollBarEnabled(false);
                                return v;
                            }

                        };

                        countryAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        country.setAdapter(countryAdapter);

                        // Selecting a country clears both zone lists before fetching its zones, so
                        // the state spinner never mixes two countries' states.
                        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    int item = parent.getSelectedItemPosition();
                                    // The placeholder does nothing, so country_id keeps its last
                                    // real value and the state spinner keeps that country's zones.
                                    if (item == 0) {

                                    } else {
                                        country_id = countryList.get(item - 1).getCountry_id();
                                        // Clearing happens before the network check, so without a
                                        // network the zone data is empty even though the state
                                        // spinner still shows its old adapter.
                                        zoneStringList.clear();
                                        zoneList.clear();
                                        if(Utils.isNetworkAvailable(BuyNowActivity.this)) {
                                            new AsyncGetZoneList().execute();
                                        }else {
                                            Toast.makeText(BuyNowActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BuyNowActivity.this, "There is Problem", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Loads the customer's saved addresses into addressList and shows them in the non-scrolling
     * list, replacing the new-address form.
     */
    class GetAddress extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                this.dialog = new ProgressDialog(BuyNowActivity.this);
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
        protected String doInBackground(String... arg0) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Uses the customer_id parsed from customer_info in onCreate. If that parse
                // failed, "" is sent.
                params.add(new BasicNameValuePair("customer_id", customer_id));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/getCustomerAddresses");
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
            // Cleared before the list is rebuilt, so a position chosen from an older list cannot
            // stay selected against new rows.
            shipping_address_id = "";
            try {
                dialog.dismiss();
                super.onPostExecute(result);

                JSONObject jsonObj = new JSONObject(textResult);
                JSONArray users = jsonObj.getJSONArray("address_info");
                if (users == null) {
                } else {
                    // The list is cleared and refilled in place. Row positions in the adapter
                    // match addressList indexes, which the item-click listener depends on.
                    addressList.clear();
                    for (int i = 0; i < users.length(); i++) {
                        // Every listed key is read with getString. If any address lacks one, the
                        // whole loop stops and the catch leaves the list partly filled and the
                        // panels unchanged.
                        JSONObject c = users.getJSONObject(i);
                        Address address = new Address();
                        address.setAddress_id(c.getString("address_id"));
                        address.setFirstname(c.getString("firstname"));
                        address.setLastname(c.getString("lastname"));
                        address.setCompany(c.getString("company"));
                        address.setCompany_id(c.getString("company_id"));
                        address.setTax_id(c.getString("tax_id"));
                        address.setAddress_1(c.getString("address_1"));
                        address.setAddress_2(c.getString("address_2"));
                        address.setPostcode(c.getString("postcode"));
                        address.setCity(c.getString("city"));
                        address.setZone_id(c.getString("zone_id"));
                        address.setZone_code(c.getString("zone_code"));
                        address.setCountry_id(c.getString("country_id"));
                        address.setCountry(c.getString("country"));
                        address.setIso_code_2(c.getString("iso_code_2"));
                        address.setIso_code_3(c.getString("iso_code_3"));
                        address.setAddress_format(c.getString("address_format"));
                        addressList.add(address);

                    }
                    // The saved list and the new-address form are shown one at a time.
                    linlist.setVisibility(View.VISIBLE);
                    linadd.setVisibility(View.GONE);
                    AddressListAdapter adapter = new AddressListAdapter(BuyNowActivity.this, addressList);
                    nonScrollListView.setAdapter(adapter);


                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the COD order with the selected address, the products string and the total rows built
     * in the confirm dialog. On success it empties the stored cart and sends the user home.
     */
    class CheckOut extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                this.dialog = new ProgressDialog(BuyNowActivity.this);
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
        protected String doInBackground(String... arg0) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customer_id", customer_id));
                params.add(new BasicNameValuePair("customer_group_id", customer_group_id));
                // The same selected address is sent as both the payment and the shipping address.
                params.add(new BasicNameValuePair("payment_address_id", shipping_address_id));
                params.add(new BasicNameValuePair("shipping_address_id", shipping_address_id));
                params.add(new BasicNameValuePair("products", products));
                params.add(new BasicNameValuePair("total_data", total_data));
                // total is the string built in the confirm dialog, for example "180.0" for
                // ordertotal "100" with COD.
                params.add(new BasicNameValuePair("total", total));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/placeOrder");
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
            // Dismissed first, so the blocking dialog closes whether the result parses or not.
            dialog.dismiss();
            try {
                super.onPostExecute(result);
                JSONObject jo = new JSONObject(textResult);
                String success = jo.getString("success");
                // Success is a substring match on the success value. Any other value, a missing
                // key or an unparseable body shows the retry toast.
                if (success.contains("Success")) {

                    // Stores an empty cart string, so the cart is empty once the order has gone
                    // through.
                    SessionHelper.getInstance(BuyNowActivity.this).createCartSession("");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BuyNowActivity.this);
                    alertDialogBuilder.setTitle("Alert");
                    alertDialogBuilder
                            .setMessage("")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(BuyNowActivity.this, HomeActivity.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // HomeActivity, this checkout screen included, so Back does
                                    // not return to it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(BuyNowActivity.this, "Order not placed.. Please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BuyNowActivity.this, "Order not placed.. Please try again", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
