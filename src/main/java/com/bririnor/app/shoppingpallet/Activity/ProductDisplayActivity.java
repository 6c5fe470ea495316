/*
 * Shows one product's detail page: the product id and name arrive either as intent extras or as a
 * JSON string in the intent action, and GetProductDetail posts the id to the store API in the
 * background. When the response returns on the UI thread, it binds the views and parses price,
 * stock, images and the option list into fields. It then fills the size spinner, and setvalue
 * renders prices, the discount and the image pager. Cart and favourite lists live as JSON array
 * strings in SessionHelper under "cart_detail" and "fav_detail"; the header badges show their
 * lengths and are refreshed on create, on resume and after each add. The buy-now layout appends
 * the product, with the chosen quantity and option, to the stored cart array unless that product
 * and option pair is already there.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.CirclePageIndicator;
import com.bririnor.app.shoppingpallet.extras.ExtendedViewPager;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.TouchImageView;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.logging.L;
import com.bririnor.app.shoppingpallet.projo.ProductOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed product as string fields shared by the fetch task, setvalue and the click
 * handlers; they start as "NA" or "" and keep those values if the fetch or parse fails.
 */
public class ProductDisplayActivity extends ActionBarActivity implements ViewPagerEx.OnPageChangeListener, View.OnClickListener {
    private SliderLayout mDemoSlider;
    TextView txt_price, txt_special_price, txt_product_code_value, txt_description_value, txt_verify, txt_discount, stock, txname;
    private TextView cartvalue, favValue;
    Spinner sp_size;
    EditText edt_piece, edt_pin;
    ImageButton img_inc, img_dec, img_pin;
    LinearLayout linearLayout;
    /**
     * With the "NA" defaults still in place, setvalue's Double.parseDouble(price) throws, and its
     * catch leaves the price, stock and gallery views unfilled.
     */
    String product_id = "NA", thumb = "NA", name = "NA", description = "NA", price = "NA";
    private ImageView fav, cart;
    private ArrayAdapter<String> dataAdapter;
    private List<String> dataStringList;
    /**
     * countQty is the stock count as a string: first the product's "quantity", then replaced by
     * the selected option's quantity; "" or "0" blocks adding to the cart.
     */
    String countQty = "", nm = "";
    private String product_code = "";
    private String stock_status = "";
    private String quantity = "";
    String special;
    String tax;
    String rating;
    String reviews;
    String href;
    /**
     * Used only when the stored cart string is empty; each such add appends to this instance's
     * array before saving it, so it accumulates entries across adds made from this activity
     * instance.
     */
    private JSONArray array = new JSONArray();
    /**
     * Gallery image file names keyed by their position as a string ("0", "1", ...), so setvalue
     * can read them back in order with its loop index.
     */
    private HashMap<String, String> url_maps = null;
    /**
     * Flat list of every option value across all option groups, in response order; index i here is
     * spinner position i + 1 because "Select" sits at position 0.
     */
    ArrayList<ProductOption> productOptionsList = new ArrayList<>();
    private RelativeLayout rl = null;
    /**
     * size_id, option_value_id and option_value describe the spinner choice and stay "" until one
     * is picked; product_option_id and option_id are overwritten for each option group while
     * parsing, so they end up holding the last group's ids.
     */
    private String size_id = "", option_value_id = "", product_option_id = "", option_id = "", option_value = "";
    ImageView img_photo;
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;
    Handler handler;
    Runnable Update;
    Timer swipeTimer;
    int currentPage;
    String url_formate;
    private ImageView toolbar_icon, filter;
    String[] categories = new String[]{"Small", "Medium", "Big"};
    ExtendedViewPager mViewPager;
    private CirclePageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // setContentView must come first because getdata looks up views and starts the fetch;
            // toolbar() runs after getdata so nm is already set when it becomes the title.
            setContentView(R.layout.activity_product_display);
            // The fetch result is delivered to onPostExecute on the main thread after onCreate
            // returns, so ToolbarTitle has been found by toolbar() before onPostExecute renames
            // it.
            getdata();

            toolbar();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void getdata() {
        try {
            // Extras take priority; without them the intent action string itself must be a JSON
            // object with "product_id" and "name", otherwise the JSONException lands in the outer
            // catch and no fetch is started.
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                Intent intent = getIntent();
                JSONObject json = new JSONObject(intent.getAction());
                product_id = json.getString("product_id");
                nm = json.getString("name");
            } else {
                product_id = bundle.getString("product_id");
                nm = bundle.getString("name");
            }
            L.m(product_id);
            cartvalue = (TextView) findViewById(R.id.cart_value);
            favValue = (TextView) findViewById(R.id.fav_value);

            try {
                // The badge count is the length of the stored JSON array; an empty stored string
                // counts as 0, and malformed JSON leaves the badge as the layout set it.
                String temp = SessionHelper.getInstance(ProductDisplayActivity.this).getData("cart_detail");
                if (!temp.equals("")) {
                    JSONArray jsonArray = new JSONArray(temp);
                    setAddToCartValue(jsonArray.length());
                } else {
                    setAddToCartValue(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String favtemp = SessionHelper.getInstance(ProductDisplayActivity.this).getData("fav_detail");
                if (!favtemp.equals("")) {
                    JSONArray jsonArray = new JSONArray(favtemp);
                    setFavValue(jsonArray.length());
                } else {
                    setFavValue(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            filter = (ImageView) findViewById(R.id.filter);
            fav = (ImageView) findViewById(R.id.fav);
            cart = (ImageView) findViewById(R.id.cart);

            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both "" and "[]" mean an empty list, so the favourites screen opens only
                    // when at least one favourite is stored.
                    String s = SessionHelper.getInstance(ProductDisplayActivity.this).getData("fav_detail");
                    if (!s.equals("") && !s.equals("[]")) {
                        Intent i = new Intent(ProductDisplayActivity.this, FavListActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "There is no Favourite list", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same emptiness rule for the cart, which opens ProductListActivity.
                    String s = SessionHelper.getInstance(ProductDisplayActivity.this).getData("cart_detail");
                    if (!s.equals("") && !s.equals("[]")) {
                        Intent i = new Intent(ProductDisplayActivity.this, ProductListActivity.class);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "Cart is Empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Without a network no task runs, so bind and setvalue are never called and the detail
            // views keep their layout defaults.
            if (Utils.isNetworkAvailable(this)) {
                new GetProductDetail().execute();
            } else {
                Toast.makeText(this, "There is No Network..", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void toolbar() {
        try {
            mtoolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(mtoolbar);
            ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
            ToolbarTitle.setText(nm);
            getSupportActionBar().setHomeButtonEnabled(true);
            try {
                toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
                toolbar_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ProductDisplayActivity.this, HomeActivity.class);
                        // REORDER_TO_FRONT brings an existing HomeActivity in this task to the
                        // front instead of creating another; this page stays in the back stack.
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
     * One-shot fetch of the product: it shows a non-cancelable progress dialog, posts product_id
     * as a form field, keeps the raw body in textResult, and on the main thread parses it into the
     * activity's fields and views.
     */
    class GetProductDetail extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog = new ProgressDialog(ProductDisplayActivity.this);
                dialog.setTitle("");
                dialog.setMessage("Please Wait");
                dialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until onPostExecute dismisses it, whether or
                // not the request succeeded.
                dialog.setCancelable(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                // product_id was set by getdata before execute was called.
                params.add(new BasicNameValuePair("product_id", product_id));
                String url = "https://store.example/index.php?route=api/data/getProductDetail";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(params));
                // Executes the request and returns a response
                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> resHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body only for a success status and throws for
                // 300 and above; any failure here leaves textResult as "", which onPostExecute
                // then fails to parse.
                textResult = resHandler.handleResponse(response);
                httpclient.getConnectionManager().shutdown();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body travels through the textResult field, not this return value, so the null
            // passed to onPostExecute is ignored.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                dialog.dismiss();

                // An empty or non-JSON body throws here; the catch shows "No Data Found", and
                // setvalue still runs below with whatever fields were set.
                JSONObject json = new JSONObject(textResult);

                JSONObject data = json.getJSONObject("product_info");
                description = json.getString("description");
                // bind must run before the lines below: it finds edt_piece, sp_size and the price
                // views and creates dataStringList, which the option loop appends to.
                bind();
                name = data.getString("name");
                ToolbarTitle.setText(name);
                // Price is normalised to two decimals with a dot separator, e.g. "1250" becomes
                // "1250.00"; a non-numeric price throws and skips the rest of the parsing.
                price = String.format(Locale.US, "%.2f", Double.parseDouble(data.getString("price")));
                // thumb holds the full image URL and is what gets stored in cart entries.
                thumb = "https://store.example/image/" + data.getString("image");
                product_code = data.getString("model");
                stock_status = data.getString("stock_status");
                special = data.getString("special");
                // tax and href are optional in the response and default to ""; the other keys are
                // required, and a missing one throws into the catch.
                tax = data.has("tax") ? data.getString("tax") : "";
                rating = data.getString("rating");
                reviews = data.getString("reviews");
                href = data.has("href") ? data.getString("href") : "";
                // This is the stock count for the whole product; the spinner listener replaces it
                // with the selected option's count.
                countQty = data.getString("quantity");
                quantity = edt_piece.getText().toString();
                JSONArray users = json.getJSONArray("product_images");
                if (users != null) {
                    url_maps = new HashMap<>();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject j = users.getJSONObject(i);
                        // Each gallery entry's "image" file name is stored under its index as a
                        // string key, e.g. the third image under "2".
                        url_maps.put(i + "", j.getString("image"));

                    }
                }


                //get optionarray
                JSONArray optionArray = json.getJSONArray("product_option");


                // Every option_value of every option group is flattened into productOptionsList
                // and, by name, into dataStringList in the same order, so the two lists line up
                // one to one.
                if (optionArray.length() >= 0) {
                    for (int i = 0; i < optionArray.length(); i++) {
                        JSONObject j = optionArray.getJSONObject(i);
                        product_option_id = j.getString("product_option_id");
                        option_id = j.getString("option_id");
                        JSONArray arr = j.getJSONArray("option_value");
                        for (int k = 0; k < arr.length(); k++) {

                            JSONObject jarr = arr.getJSONObject(k);
                            ProductOption productOption = new ProductOption();
                            productOption.setProduct_option_value_id(jarr.getString("product_option_value_id"));
                            productOption.setOption_value_id(jarr.getString("option_value_id"));
                            productOption.setName(jarr.getString("name"));
                            productOption.setQuantity(jarr.getString("quantity"));
                            productOptionsList.add(productOption);
                            dataStringList.add(productOption.getName());
                        }
                    }
                    // "Select" is inserted at the head after the loop, shifting every name by one;
                    // e.g. values Small and Medium give spinner items Select, Small, Medium.
                    dataStringList.add(0, "Select");
                    dataAdapter = new ArrayAdapter<String>(ProductDisplayActivity.this, R.layout.support_simple_spinner_dropdown_item, dataStringList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = null;
                            try {


                                // Position 0 is rendered as a zero-height, gone TextView, so the
                                // placeholder shows in the closed spinner but not as a row in the
                                // dropdown.
                                if (position == 0) {
                                    // Hide the first item from Spinner
                                    // First item will be use for hint
                                    TextView tv = new TextView(ProductDisplayActivity.this);
                                    tv.setHeight(0);
                                    tv.setVisibility(View.GONE);
                                    v = tv;
                                } else {
                                    // convertView is passed as null so a hidden position-0 view is
                                    // never recycled into a real row.
                                    v = super.getDropDownView(position, null, parent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            parent.setVerticalScrollBarEnabled(false);
                            return v;

                        }
                    };
                    dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    sp_size.setAdapter(dataAdapter);

                    sp_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Spinner position p maps to productOptionsList index p − 1; e.g.
                                // picking position 2 reads the second option. Position 0 leaves
                                // the selection fields untouched.
                                int index = parent.getSelectedItemPosition();
                                if (index != 0) {
                                    index = index - 1;
                                    size_id = productOptionsList.get(index).getProduct_option_value_id();
                                    option_value_id = productOptionsList.get(index).getOption_value_id();
                                    option_value = productOptionsList.get(index).getName();
                                    countQty = productOptionsList.get(index).getQuantity();
                                    // Stock text follows the chosen option: a quantity of exactly
                                    // "0" shows Out Of Stock and anything else In Stock, and
                                    // countQty now drives the add-to-cart checks.
                                    if (countQty.equals("0")) {
                                        stock_status = "Out Of Stock";
                                        stock.setText(stock_status);
                                    } else {
                                        stock_status = "In Stock";
                                        stock.setText(stock_status);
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
                Toast.makeText(ProductDisplayActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
            }
            // setvalue sits outside the try so it runs even after a parse failure; its own catch
            // absorbs errors from fields that were never set.
            setvalue();

        }

    }

    /**
     * Renders the parsed fields into the views found by bind and builds the image gallery; any
     * exception, such as price still being "NA", stops it at that point and is only logged.
     */
    private void setvalue() {
        try {

            txt_price.setText("Rs." + String.format("%.2f", Double.parseDouble(price)));

            // A JSON null comes back from getString as the text "null", so that and "" both mean
            // no special price; otherwise the regular price is struck through and the discount
            // shown.
            if (special != null && !special.equals("null") && !special.equals("")) {
                txt_special_price.setVisibility(View.VISIBLE);
                txt_price.setPaintFlags(txt_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txt_special_price.setText("Rs." + String.format("%.2f", Double.parseDouble(special)));
                txt_discount.setVisibility(View.VISIBLE);

                // The discount is the percentage cut from price, rounded: price 1000 and special
                // 750 give (1 − 0.75) × 100 = 25, shown as "-25%".
                double dis = (1 - (Double.parseDouble(special) / Double.parseDouble(price))) * 100;
                txt_discount.setText("-" + Math.round(dis) + "%");
            }
            txt_product_code_value.setText(product_code);
            // Server line breaks are turned into <br /> because Html.fromHtml would otherwise
            // collapse them into spaces.
            txt_description_value.setText(Html.fromHtml(description.replace("\r\n", "<br />")));
            // url_formate is thumb with spaces encoded as %20 and surrounding whitespace trimmed.
            url_formate = thumb.replace(" ", "%20");
            url_formate = url_formate.trim();
            stock.setText(stock_status);
            txname.setText(name);
            //show options views only when the product has options
            if (productOptionsList.size() > 0) {
                rl.setVisibility(View.VISIBLE);
            } else {
                rl.setVisibility(View.GONE);
            }


            mViewPager = (ExtendedViewPager) findViewById(R.id.slider);
            mIndicator = (CirclePageIndicator) findViewById(R.id.titles);

            ArrayList<String> sUrl = new ArrayList<>();
            // Keys are read back as "0" to "n−1", matching how onPostExecute filled url_maps;
            // "no_image.jpg" entries are dropped, and spaces are encoded as %20. If url_maps was
            // never created, this throws, and the gallery gets no adapter.
            for (int i = 0; i < url_maps.size(); i++) {
                if (!url_maps.get("" + i).equals("no_image.jpg")) {
                    sUrl.add("https://store.example/image/" + url_maps.get("" + i).replace(" ", "%20").trim());
                }
            }
            // The pager gets one page per remaining URL, and the indicator is attached to the
            // pager after its adapter is set.
            mViewPager.setAdapter(new TouchImageAdapter(sUrl));
            mIndicator.setViewPager(mViewPager);


        } catch (Exception e) {
            Log.e("error", e.getMessage() + "Downloading Image Failed");
        }
    }

    /**
     * Pager adapter over a fixed list of image URLs; each page is a TouchImageView loaded by
     * Picasso and added to the container only once loading finishes.
     */
    static class TouchImageAdapter extends PagerAdapter {


        ArrayList<String> sUrl = new ArrayList<>();

        public TouchImageAdapter(ArrayList sUrl) {
            this.sUrl = sUrl;
        }

        @Override
        public int getCount() {
            return sUrl.size();
        }

        @Override
        public View instantiateItem(final ViewGroup container, final int position) {
            // The page view is returned immediately but added to the container only in the Picasso
            // callback, so a page stays blank until its image loads or fails.
            TouchImageView img = new TouchImageView(container.getContext());
            try {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The progress bar comes from a fresh inflation of the activity layout with a null
                // parent, walking sc, main, first and sliderframe to reach R.id.loading.
                RelativeLayout display = (RelativeLayout) inflater.inflate(R.layout.activity_product_display, null);
                View scroll = display.findViewById(R.id.sc);
                View main = scroll.findViewById(R.id.main);
                View first = main.findViewById(R.id.first);
                View sliderFrame = first.findViewById(R.id.sliderframe);
                final ProgressBar spinner = (ProgressBar) sliderFrame.findViewById(R.id.loading);
                spinner.setVisibility(View.VISIBLE);
                final TouchImageView view = img;
                Picasso.with(container.getContext()).load(sUrl.get(position)).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        spinner.setVisibility(View.GONE);
                        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }

                    @Override
                    public void onError() {
                        spinner.setVisibility(View.GONE);
                        // On a failed load the page shows R.drawable.delete, so it is still added
                        // and the page count stays consistent.
                        view.setImageResource(R.drawable.delete);

                        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                });
            } catch (Exception e) {
                Log.e("Error", "arraylist error", e);
                e.printStackTrace();
                // If setup throws, null is returned as this position's page object.
                img = null;
            }
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself as the page object, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because the page object and its view are the same
            // TouchImageView.
            return view == object;
        }
    }

    private void bind() {
        // Looks up the detail views and wires the quantity, pincode and add-to-cart buttons; it is
        // called only from onPostExecute, so these listeners exist only after a response was
        // parsed at least as far as "description".
        try {
            linearLayout = (LinearLayout) findViewById(R.id.ll_buy_now);
            sp_size = (Spinner) findViewById(R.id.sp_size);
            txt_price = (TextView) findViewById(R.id.dis_price);
            txt_special_price = (TextView) findViewById(R.id.special_dis_price);
            txt_product_code_value = (TextView) findViewById(R.id.dis_product_code_value);
            txt_description_value = (TextView) findViewById(R.id.txt_description);
            txt_verify = (TextView) findViewById(R.id.txt_verify);
            txt_discount = (TextView) findViewById(R.id.txt_discount);
            stock = (TextView) findViewById(R.id.txt_stock);
            txname = (TextView) findViewById(R.id.txtname);
            img_inc = (ImageButton) findViewById(R.id.img_inc);
            img_dec = (ImageButton) findViewById(R.id.img_dec);
            img_pin = (ImageButton) findViewById(R.id.img_pin);
            edt_piece = (EditText) findViewById(R.id.dis_piece);
            edt_pin = (EditText) findViewById(R.id.dis_pin);
            // A fresh empty list each time bind runs; onPostExecute then fills it with option
            // names.
            dataStringList = new ArrayList<>();
            rl = (RelativeLayout) findViewById(R.id.spinnerle);


        } catch (Exception e) {
            e.printStackTrace();
        }

        img_inc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text that is not an integer throws NumberFormatException, and the count is
                    // left unchanged.
                    int t = Integer.parseInt(edt_piece.getText().toString());
                    edt_piece.setText(String.valueOf(t + 1));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        img_dec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int t = Integer.parseInt(edt_piece.getText().toString());
                    // 1 stays 1, and any other number drops by one, e.g. 3 becomes 2; a non-number
                    // or empty field resets to "1".
                    t = t != 1 ? t - 1 : 1;
                    edt_piece.setText(String.valueOf(t));
                } catch (Exception e) {
                    edt_piece.setText("1");
                }
            }
        });
        img_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The pincode request is sent only when this check passes and a network is
                    // available.
                    if (Utils.isEmpty(edt_pin)) {
                        edt_pin.setError("Please Enter Pincode");
                        edt_pin.requestFocus();
                    } else {
                        if (Utils.isNetworkAvailable(ProductDisplayActivity.this)) {
                            new CheckPin().execute("");
                        } else {
                            Toast.makeText(ProductDisplayActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in this order: a known non-zero stock count, a quantity entered,
                    // a quantity above 0, an option chosen when the product has options, and
                    // enough stock. For example, countQty "5" with 6 pieces gives "No more
                    // quantity..". A non-numeric quantity throws and is swallowed by the outer
                    // catch.
                    if (!countQty.equals("0") && !countQty.equals("")) {
                        if (Utils.isEmpty(edt_piece)) {
                            Toast.makeText(ProductDisplayActivity.this, "Please add Quantity..", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(edt_piece.getText().toString()) == 0) {
                            Toast.makeText(ProductDisplayActivity.this, "Select Quantity Grater Than 0..", Toast.LENGTH_SHORT).show();
                        } else if (productOptionsList.size() > 0 && size_id.equals("")) {
                            Toast.makeText(ProductDisplayActivity.this, "Please Select Size..", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(countQty) < Integer.parseInt(edt_piece.getText().toString())) {
                            Toast.makeText(ProductDisplayActivity.this, "No more quantity..", Toast.LENGTH_SHORT).show();
                        } else {
                            String dataString = SessionHelper.getInstance(ProductDisplayActivity.this).getData("cart_detail");
                            if (!dataString.equals("")) {
                                try {
                                    String sProductionid = "";
                                    String sSizeid = "";
                                    String sSizeName = "";
                                    // Scans for entries with this product_id, keeping the last one
                                    // seen unless one carries the selected option id, where it
                                    // stops. E.g. with the product stored with option ids 7 and 9,
                                    // size_id 9 is a duplicate, while size_id 8 ends the loop on 9
                                    // and a new entry is added.
                                    JSONArray jsonArray = new JSONArray(dataString);
                                    for (int n = 0; n < jsonArray.length(); n++) {
                                        JSONObject object = jsonArray.getJSONObject(n);
                                        if (object.getString("product_id").equals(product_id)) {
                                            sProductionid = object.getString("product_id");
                                            sSizeid = object.getString("product_option_value_id");
                                            sSizeName = object.getString("option_value");
                                            if (sSizeid.equals(size_id)) break;
                                        }
                                    }
                                    // For a product without options, size_id and the stored option
                                    // id are both "", so a second add of the same product is
                                    // refused.
                                    if (sProductionid.equals(product_id) && sSizeid.equals(size_id)) {
                                        if (sSizeName.equals("")) {
                                            Toast.makeText(ProductDisplayActivity.this, name + " Already in Cart", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ProductDisplayActivity.this, name + "[ " + sSizeName + " ] Already in Cart", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A cart entry holds the product fields plus the requested
                                        // quantity, the stock count and the option ids; the
                                        // empty-cart branch below writes the same shape.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("product_id", product_id);
                                        jsonObject.put("thumb", thumb);
                                        jsonObject.put("name", name);
                                        jsonObject.put("description", description);
                                        jsonObject.put("price", price);
                                        jsonObject.put("special", special);
                                        jsonObject.put("tax", tax);
                                        jsonObject.put("rating", rating);
                                        jsonObject.put("reviews", reviews);
                                        jsonObject.put("href", href);
                                        jsonObject.put("quantity", edt_piece.getText().toString());
                                        jsonObject.put("countQty", countQty);
                                        jsonObject.put("product_option_id", product_option_id);
                                        jsonObject.put("option_id", option_id);
                                        jsonObject.put("product_option_value_id", size_id);
                                        jsonObject.put("option_value_id", option_value_id);
                                        jsonObject.put("option_value", option_value);
                                        jsonArray.put(jsonObject);
                                        SessionHelper.getInstance(ProductDisplayActivity.this).createCartSession(jsonArray.toString());
                                        if (option_value.equals("")) {
                                            Toast.makeText(ProductDisplayActivity.this, name + " Added in Cart", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ProductDisplayActivity.this, name + "[ " + option_value + " ] Added in Cart", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("product_id", product_id);
                                    jsonObject.put("thumb", thumb);
                                    jsonObject.put("name", name);
                                    jsonObject.put("description", description);
                                    jsonObject.put("price", price);
                                    jsonObject.put("special", special);
                                    jsonObject.put("tax", tax);
                                    jsonObject.put("rating", rating);
                                    jsonObject.put("reviews", reviews);
                                    jsonObject.put("href", href);
                                    jsonObject.put("quantity", edt_piece.getText().toString());
                                    jsonObject.put("countQty", countQty);
                                    jsonObject.put("product_option_id", product_option_id);
                                    jsonObject.put("option_id", option_id);
                                    jsonObject.put("product_option_value_id", size_id);
                                    jsonObject.put("option_value_id", option_value_id);
                                    jsonObject.put("option_value", option_value);
                                    // With nothing stored, the entry goes into this activity's
                                    // array field, which is then saved as the whole cart.
                                    array.put(jsonObject);
                                    SessionHelper.getInstance(ProductDisplayActivity.this).createCartSession(array.toString());
                                    Toast.makeText(ProductDisplayActivity.this, name + " Added..", Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // The badge is re-read from storage so it matches what
                                // createCartSession saved.
                                String temp = SessionHelper.getInstance(ProductDisplayActivity.this).getData("cart_detail");
                                JSONArray jsonArray = new JSONArray(temp);
                                setAddToCartValue(jsonArray.length());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Both "" (no count known) and "0" are treated as out of stock.
                        Toast.makeText(ProductDisplayActivity.this, "Product Out of stock..", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
//pincode check

    class CheckPin extends AsyncTask<String, String, String> {
        /**
         * Pincode check: posts edt_pin's text to the checkpin endpoint and shows the server's
         * "message" in txt_verify; like GetProductDetail, it blocks with a dialog and passes the
         * body through textResult.
         */
        private ProgressDialog dialog = null;
        String textResult = "";

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog = new ProgressDialog(ProductDisplayActivity.this);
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
        protected String doInBackground(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("pincode", edt_pin.getText().toString()));
                String url = "https://store.example/index.php?route=api/data/checkpin";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(params));
                // Executes the request and returns a response
                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> resHandler = new BasicResponseHandler();
                textResult = resHandler.handleResponse(response);
                httpclient.getConnectionManager().shutdown();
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
                super.onPostExecute(result);
                dialog.dismiss();
                JSONObject json = new JSONObject(textResult);
                // A failed request leaves textResult as "", so parsing throws and txt_verify keeps
                // its previous text.
                txt_verify.setText(json.getString("message"));

            } catch (Exception j) {
                j.printStackTrace();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This branch does not return, so after navigating up the call still reaches the
            // settings check and the superclass handler.
            NavUtils.navigateUpFromSameTask(this);
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //opens the buy now screen when the buy now layout is clicked
    @Override
    public void onClick(View v) {
        try {
            // Reacts only to the buy-now layout, opening BuyNowActivity; clicks on any other view
            // are ignored.
            if (v == linearLayout) {
                startActivity(new Intent(ProductDisplayActivity.this, BuyNowActivity.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*********** Add to cart value set *************//
    public void setAddToCartValue(int value) {
        // cartvalue is looked up in getdata; any failure here, such as a call before that lookup,
        // is caught and printed.
        try {
            cartvalue.setText(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFavValue(int value) {
        try {
            favValue.setText(String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Re-reads both stored lists so the badges reflect adds or removals made on other screens;
        // an empty stored string shows 0.
        super.onResume();
        try {
            String temp = SessionHelper.getInstance(ProductDisplayActivity.this).getData("cart_detail");
            if (!temp.equals("")) {
                JSONArray jsonArray = new JSONArray(temp);
                setAddToCartValue(jsonArray.length());
            } else {
                setAddToCartValue(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String favtemp = SessionHelper.getInstance(ProductDisplayActivity.this).getData("fav_detail");
            if (!favtemp.equals("")) {
                JSONArray jsonArray = new JSONArray(favtemp);
                setFavValue(jsonArray.length());
            } else {
                setFavValue(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
