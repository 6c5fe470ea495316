/*
 * Shows products in a grid that match either a text query or a category, and lets the user open
 * one product, the favourites list or the cart. onCreate reads the query or category from the
 * launching intent and starts GetProductList. Its background step POSTs to a search or category
 * endpoint, and its onPostExecute parses the "products" array into listSearch and rebinds the grid
 * adapter. Later queries from the SearchView built in onCreateOptionsMenu reach onNewIntent and
 * rerun the same task. Cart and favourite badges count JSON arrays held in SessionHelper, once in
 * onCreate and again in onResume, while AsyncGetCategoryName may swap the toolbar title for the
 * category's name.
 */
package com.bririnor.app.shoppingpallet.Activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Adapters.GridSearchAdapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class SearchActivity extends ActionBarActivity {

    private GridView gridView;
    private ProgressBar progressBar;
    private TextView textView, cartvalue, favValue;
    /**
     * Query sent as the "search" parameter; empty or null means no text search. Written on the UI
     * thread by onCreate and onNewIntent, read on the background thread by GetProductList.
     */
    String msearch = "";
    /**
     * Last "products" array parsed by GetProductList.onPostExecute.
     */
    JSONArray users = null;
    /**
     * Backing list of the grid, cleared and refilled by each GetProductList result. The item click
     * listener indexes it by grid position, so it must stay the same list the adapter was built
     * from.
     */
    ArrayList<Search> listSearch = new ArrayList<Search>();
    GridSearchAdapter adapter;
    private String customer_id = "";
    /**
     * Category to list. When it is non-blank, onCreate runs the category request, and
     * AsyncGetCategoryName posts it to fetch the toolbar title.
     */
    private String category_id = "";
    private ImageView filter, fav, cart, toolbar_icon;
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //setToolbar
        toolbar();

        gridView = (GridView) findViewById(R.id.gridViewSearch);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textView = (TextView) findViewById(R.id.text_nofound);
        cartvalue = (TextView) findViewById(R.id.cart_value);
        favValue = (TextView) findViewById(R.id.fav_value);

        // The session keeps the cart as a JSON array string, so its length is the badge count,
        // e.g. "[{..},{..}]" shows 2. An empty string shows 0, and text that does not parse leaves
        // the badge as it was.
        try {
            String temp = SessionHelper.getInstance(SearchActivity.this).getData("cart_detail");
            if (!temp.equals("")) {
                JSONArray jsonArray = new JSONArray(temp);
                setAddToCartValue(jsonArray.length());
            } else {
                setAddToCartValue(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same counting for favourites: an empty string shows 0 and a parse failure leaves the
        // badge untouched.
        try {
            String favtemp = SessionHelper.getInstance(SearchActivity.this).getData("fav_detail");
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

        Intent i = getIntent();

        customer_id = SessionHelper.getInstance(SearchActivity.this).getData("customer_id");

        /*
        * Without extras, the intent action carries the data as JSON
        */
        Bundle bundle = getIntent().getExtras();
        // Example: an action of {"category_id":"20"} sets category_id to "20" while msearch stays
        // empty. If the action is not JSON, json stays null and no category is set, so only the
        // title lookup runs.
        if (bundle == null) {
            Intent intent = getIntent();
            JSONObject json = null;
            try {
                json = new JSONObject(intent.getAction());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (json != null) category_id = json.getString("category_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Either extra may be absent, so both fields can become null here; the checks below
            // guard against that.
            category_id = i.getStringExtra("category_id");
            msearch = i.getStringExtra("search");
        }

        try {
            // Any argument other than "cat" makes GetProductList use the text-search endpoint.
            if (msearch != null && !(msearch.length() == 0)) {
                if (Utils.isNetworkAvailable(SearchActivity.this)) {
                    new GetProductList().execute("");
                } else {
                    Toast.makeText(SearchActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check is independent of the text check above. An intent carrying both a query and a
        // category starts two requests, and whichever reply is handled last decides what the grid
        // shows.
        if (category_id != null && !category_id.trim().equals("")) {
            if (Utils.isNetworkAvailable(SearchActivity.this)) {
                new GetProductList().execute("cat");
            } else {
                Toast.makeText(SearchActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
            }
        }
        // Grid positions map straight into listSearch, so the product id of the tapped cell is
        // passed to ProductDisplayActivity in a "product_id" extra.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(SearchActivity.this, ProductDisplayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("product_id", listSearch.get(position).getProduct_id());
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        try {
            // Runs whether or not a category was given. A failed or unparsable reply leaves the
            // title at "Search".
            new AsyncGetCategoryName().execute();
        } catch (Exception e) {
        }

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = SessionHelper.getInstance(SearchActivity.this).getData("fav_detail");
                // Both an empty string and an empty JSON array "[]" count as no favourites, so the
                // list screen opens only when something is stored.
                if (!s.equals("") && !s.equals("[]")) {
                    Intent i = new Intent(SearchActivity.this, FavListActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "There is no Favourite list", Toast.LENGTH_SHORT).show();
                }

            }
        });
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = SessionHelper.getInstance(SearchActivity.this).getData("cart_detail");
                // Same rule as for favourites: the cart screen opens only for a non-empty stored
                // array.
                if (!s.equals("") && !s.equals("[]")) {
                    Intent i = new Intent(SearchActivity.this, ProductListActivity.class);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), "Cart is Empty", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Must run after setContentView, because it looks up the app bar in the inflated layout. The
     * title starts as "Search" and may be replaced later by AsyncGetCategoryName.
     */
    private void toolbar() {
        // setToolbar
        mtoolbar = (Toolbar) findViewById(R.id.app_bar);
        ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
        ToolbarTitle.setText("Search");

        setSupportActionBar(mtoolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        try {
            toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
            toolbar_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchActivity.this, HomeActivity.class);
                    // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
                    // stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

// Get the search menu.
        MenuItem searchItem = menu.findItem(R.id.action_search);

// Get SearchView object.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Binding this activity's searchable configuration makes submitted queries arrive as
        // ACTION_SEARCH intents, which onNewIntent handles when they are delivered to this
        // instance.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchableInfo searchableInfo = searchManager
                .getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //what ever you do here will be done after you search on the search view.
        if (!"android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(intent.getAction())) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                msearch = query == null ? "" : query.trim();
                if (!msearch.equals("")) {
                    if (Utils.isNetworkAvailable(SearchActivity.this)) {
                        new GetProductList().execute("");
                    } else {
                        Toast.makeText(SearchActivity.this, "There is No Network..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // This branch does not return, so the event still reaches the superclass call at the end.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }

        if (id == R.id.action_settings) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate and onResume with the length of the stored cart array.
     */
    public void setAddToCartValue(int size) {
        cartvalue.setText(String.valueOf(size));
    }

    public void setFavValue(int size) {
        favValue.setText(String.valueOf(size));
    }

    /**
     * Recounts both badges whenever the screen returns to the foreground, so changes stored in the
     * session while another screen was in front show up without recreating this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            String temp = SessionHelper.getInstance(SearchActivity.this).getData("cart_detail");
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
            String favtemp = SessionHelper.getInstance(SearchActivity.this).getData("fav_detail");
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

    /**
     * **********************************************************************************************
     * ****************************************getting product list*********************************
     * **********************************************************************************************
     */
    class GetProductList extends AsyncTask<String, String, String> {
        /**
         * Raw response body. It stays empty if the request fails, and the JSON parse in
         * onPostExecute then throws and shows "No Network !!".
         */
        String textResult = "";
        private ProgressDialog dialog = null;

        /**
         * Hides both the grid and the not-found text and shows a non-cancelable dialog, so stale
         * results cannot be tapped while a request runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            gridView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            dialog = new ProgressDialog(SearchActivity.this);
            dialog.setTitle("");
            dialog.setMessage("Please Wait");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * args[0] picks the endpoint: "cat" posts category_id, anything else posts msearch. The
         * body travels through the textResult field, not the return value, so null is returned.
         * Any exception is only logged and leaves textResult empty; this includes
         * BasicResponseHandler's exception for a status of 300 or more.
         */
        protected String doInBackground(String... args) {
            try {
                String temp = args[0];
                String url = "";
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                if (temp.equals("cat")) {
                    params.add(new BasicNameValuePair("category_id", category_id));
                    url = "https://shop.example/index.php?route=api/data/getProductCategoryWise";
                } else {
                    params.add(new BasicNameValuePair("search", msearch));
                    url = "https://shop.example/index.php?route=api/data/search";
                }
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(params));

                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> handler = new BasicResponseHandler();
                textResult = handler.handleResponse(response);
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
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                JSONObject json = new JSONObject(textResult);
                // getJSONArray throws when "products" is absent or not an array, so that case
                // lands in the error branch.
                users = json.getJSONArray("products");
                if (users != null) {
                    listSearch.clear();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject c = users.getJSONObject(i);
                        String product_id = c.getString("product_id");
                        String thumb = c.getString("thumb");
                        String name = c.getString("name");
                        String description = c.getString("description");
                        String price = c.getString("price");
                        String special = c.getString("special");
                        String tax = c.getString("tax");
                        String rating = c.getString("rating");
                        String reviews = c.getString("reviews");
                        String href = c.getString("href");
                        String product_option = c.getString("product_option");
                        Search search = new Search();
                        search.setProduct_id(product_id);
                        search.setThumb(thumb);
                        search.setName(name);
                        search.setDescription(description);
                        search.setPrice(price);
                        // The special price is set only when the server sends something other than
                        // the text "null"; otherwise the Search object is left without one.
                        if (special.equals("null") || special == null) {

                        } else {
                            search.setSpecial(special);
                        }
                        search.setTax(tax);
                        search.setRating(rating);
                        search.setReviews(reviews);
                        search.setHref(href);
                        search.setproductoption(product_option);
                        listSearch.add(search);
                    }
                } else if (users == null) {
                    listSearch.clear();
                } else {
                    listSearch.clear();
                }
                // On success the not-found text is hidden even when the array is empty, so zero
                // results show as an empty grid.
                textView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } catch (JSONException j) {
                gridView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("No Network !!");
                j.printStackTrace();
            }
            // The adapter is rebuilt over listSearch after both a successful parse and a JSON
            // error.
            adapter = new GridSearchAdapter(SearchActivity.this, listSearch);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Fetches the record for category_id and shows its name in the toolbar if non-empty, turning
     * "&amp;" back into "&", e.g. "Tools &amp; Parts" becomes "Tools & Parts". It shows its own
     * blocking dialog, separate from the one GetProductList shows.
     */
    class AsyncGetCategoryName extends AsyncTask<String, String, String> {
        String textResult = "";
        private ProgressDialog dialog = null;
        private List<String> listDataHeader = new ArrayList<String>();
        private ArrayList<String> listDatasub = new ArrayList<String>();
        private HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();

        protected void onPreExecute() {
            dialog = new ProgressDialog(SearchActivity.this);
            dialog.setTitle("");
            dialog.setMessage("Please Wait");

            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();

        }
        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // category_id is posted as is, including when no category was supplied.
            params.add(new BasicNameValuePair("category_id", category_id));
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://shop.example/index.php?route=api/data/getCategoryInfo");
                httppost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(httppost);
                ResponseHandler<String> handler = new BasicResponseHandler();
                textResult = handler.handleResponse(response);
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
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes even when the reply is empty or
            // malformed. Any parse error keeps the current title.
            dialog.dismiss();
            try {
                JSONObject jobject = new JSONObject(textResult);
                JSONObject category_info = jobject.getJSONObject("category_info");
                String name = category_info.getString("name");

                if (!name.equals("")) {
                    ToolbarTitle.setText(name.replace("&amp;", "&"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
