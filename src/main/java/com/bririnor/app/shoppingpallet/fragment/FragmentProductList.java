/*
 * Fetches a product list from a remote endpoint on a background thread and shows it in a grid.
 * onCreateView inflates the layout and starts GetProductCategoryWise only when a network is
 * reported. The task then runs in a fixed order: it shows the progress bar, posts the request off
 * the UI thread, then parses the response on the UI thread. Parsing turns the JSON "products"
 * array into Search objects in listSearch, which a new TempSearchAdapter then displays. The
 * response body travels between these steps through the task's textResult field, and any parse
 * failure swaps the grid for a "No Network !!" message.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Adapters.TempSearchAdapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Search;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProductList extends Fragment {
    /**
     * Holds the "products" array from the latest parsed response and is reassigned on each run of
     * the task.
     */
    JSONArray users = null;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Backing list for the grid, cleared and refilled by every successful parse before being
     * wrapped in a new adapter.
     */
    ArrayList<Search> listSearch = new ArrayList<Search>();
    TempSearchAdapter adapter;
    private GridView gridView;
    private ProgressBar progressBar;
    private TextView textView;
    private String category_id = "";
    ImageView filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View layout = inflater.inflate(R.layout.fragment_productlist, container, false);

        gridView = (GridView) layout.findViewById(R.id.gridViewSearch);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        textView = (TextView) layout.findViewById(R.id.text_nofound);


        // Without a network only a toast appears, and the grid, message and progress bar keep
        // whatever visibility the layout gives them.
        if (Utils.isNetworkAvailable(getActivity()))
            new GetProductCategoryWise().execute();
        else Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();

        return layout;
    }

    class GetProductCategoryWise extends AsyncTask<String, String, String> {
        /**
         * Carries the response body from doInBackground to onPostExecute, because doInBackground
         * returns null; it stays "" when the request throws.
         */
        String textResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gridView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient;
            HttpPost httppost;
            HttpResponse response;
            try {
                httpclient = new DefaultHttpClient();
                httppost = new HttpPost("https://shop.example/index.php?route=api/data/getBestSeller");

                // A blocking network call, allowed here because doInBackground runs off the UI
                // thread.
                response = httpclient.execute(httppost);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                // BasicResponseHandler returns the body for success statuses and throws an
                // IOException subclass for status 300 and above, so error responses leave
                // textResult empty.
                textResult = responseHandler.handleResponse(response);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment was detached while the request ran, there is no Context for toasts
            // or the adapter, so the result is dropped.
            if (getActivity() == null) return;

            try {
                // An empty textResult, from any failed request, makes this throw JSONException, so
                // the user sees the "No Network !!" message instead of an empty grid.
                JSONObject json = new JSONObject(textResult);

                users = json.getJSONArray("products");

                if (users != null) {

                    // Clearing first keeps a repeated run from appending duplicate products.
                    listSearch.clear();

                    for (int i = 0; i < users.length(); i++) {

                        JSONObject c = users.getJSONObject(i);

                        // Every key is required: one missing key throws JSONException and jumps to
                        // the catch, which returns before any adapter is set.
                        String product_id = c.getString("product_id");
                        String thumb = c.getString("thumb");
                        String name = c.getString("name");
                        String price = c.getString("price");
                        String special = c.getString("special");
                        String rating = c.getString("rating");
                        String reviews = c.getString("reviews");
                        String href = c.getString("href");

                        Search search = new Search();
                        search.setProduct_id(product_id);
                        search.setThumb(thumb);
                        search.setName(name);
                        search.setPrice(price);
                        search.setSpecial(special);
                        search.setRating(rating);
                        search.setReviews(reviews);
                        search.setHref(href);

                        listSearch.add(search);

                    }
                } else if (users == null) {


                    listSearch.clear();
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                } else {

                    listSearch.clear();
                    Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException j) {
                // Failure path: hide the grid and progress bar and show the message view with
                // fixed text.
                gridView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("No Network !!");
                j.printStackTrace();
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                return;

            }
            // Success path: an empty "products" array still reaches here and shows an empty grid,
            // with the message view hidden.
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter = new TempSearchAdapter(getActivity(), listSearch);
            gridView.setAdapter(adapter);

        }
    }


}
