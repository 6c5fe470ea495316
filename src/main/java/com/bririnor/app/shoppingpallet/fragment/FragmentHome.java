/*
 * Builds the home screen: a banner slider plus seven category images, all filled from two store
 * API calls. onCreateView binds the seven ImageViews and gives each a click listener that opens
 * SearchActivity with the category held in its tag. When the network is up, it then starts
 * GetBanner. GetBanner posts to the banner endpoint, turns the "banners" array into slider pages,
 * and only then starts GetBlock, so the two requests run one after the other. GetBlock reads the
 * "homeimages" array into homeList, picks one entry per image slot by title, loads that entry's
 * picture with Picasso and stores its link as the tag the click listeners read.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.squareup.picasso.Picasso;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Home;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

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

public class FragmentHome extends Fragment {
    /**
     * Looked up only after the banner data arrives, in GetBanner.onPostExecute, so it stays null
     * until then.
     */
    private SliderLayout mDemoSlider;
    /**
     * The seven image slots are bound in onCreateView and filled by GetBlock; each one's tag holds
     * the link that a tap passes on as category_id.
     */
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7;
    /**
     * Holds the last parsed JSON array and is shared by both tasks: GetBanner stores "banners"
     * here and GetBlock later overwrites it with "homeimages".
     */
    JSONArray users = null;
    /**
     * Kept in a field so the tasks can still find the slider after onCreateView has returned.
     */
    View layout;
    /**
     * Entries from the "homeimages" response; GetBlock only appends to this list and never clears
     * it, so it lasts as long as this fragment instance.
     */
    ArrayList<Home> homeList = new ArrayList<Home>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        layout = inflater.inflate(R.layout.fragment_home, container, false);

        imageView1 = (ImageView) layout.findViewById(R.id.image1);
        imageView2 = (ImageView) layout.findViewById(R.id.image2);
        imageView3 = (ImageView) layout.findViewById(R.id.image3);
        imageView4 = (ImageView) layout.findViewById(R.id.image4);
        imageView5 = (ImageView) layout.findViewById(R.id.image5);
        imageView6 = (ImageView) layout.findViewById(R.id.image6);
        imageView7 = (ImageView) layout.findViewById(R.id.image7);

        // With no connection neither task starts, so the slider and the image slots stay as the
        // layout defines them and every tag stays null.
        if (Utils.isNetworkAvailable(getActivity())) {
            new GetBanner().execute();
        } else {
            Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
        }

        // Opens SearchActivity for the category in this image's tag, with an empty search term.
        // Only GetBlock sets the tag; before that getTag() returns null, toString() throws, and
        // the catch just prints the error, so the tap does nothing. A tag that is an empty string
        // is also ignored.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // This and the next five listeners repeat imageView1's logic, each for its own slot and
        // tag.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String category_id = v.getTag().toString();
                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return layout;
    }

    /**
     * Fetches the banner list and fills the slider. When it finishes it starts GetBlock, so the
     * home images are requested only after the banner response has been handled.
     */
    class GetBanner extends AsyncTask<String, String, String> {
        private ProgressDialog dialog = null;
        /**
         * Carries the response body from doInBackground to onPostExecute. It stays empty when the
         * request fails, and new JSONObject then throws JSONException on that empty text.
         */
        String textResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread. The indeterminate, non-cancelable dialog stays up until
            // onPostExecute dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("");
            dialog.setMessage("Please Wait");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Runs off the UI thread and always returns null; the body is handed on through
         * textResult, not through the return value. BasicResponseHandler throws for any status of
         * 300 or above, and the catch logs it and leaves textResult empty.
         */
        protected String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();  // new instance of HTTP client.
                HttpPost httppost = new HttpPost("https://store.example/index.php?route=api/data/getBanners");  // This is the server-side's PHP page.

                HttpResponse response = httpclient.execute(httppost);  // execute the HTTP POST request.

                ResponseHandler<String> responseHandler = new BasicResponseHandler();  // handler including the output data.
                // For a 2xx response this is the whole entity body as a String.
                textResult = responseHandler.handleResponse(response);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment has been detached, there is no Activity to build views or toasts
            // with, so the method stops here and GetBlock is never started.
            if (getActivity() == null) return;

            dialog.dismiss();

            try {
                JSONObject json = null;
                json = new JSONObject(textResult);

                // getJSONArray throws JSONException when "banners" is missing or is not an array,
                // and that ends in the "No Data Found" toast.
                users = json.getJSONArray("banners");

                if (users != null) {
                    // LinkedHashMap keeps insertion order, so slides appear in array order. The
                    // keys are "name0", "name1" and so on, one per banner, so no two collide;
                    // three banners give three slides.
                    HashMap<String, String> url_maps = new LinkedHashMap<String, String>();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject j = users.getJSONObject(i);
                        url_maps.put("name" + i, j.getString("image"));
                    }

                    // Found through the layout inflated in onCreateView, because the slider is
                    // needed only once data exists.
                    mDemoSlider = (SliderLayout) layout.findViewById(R.id.slider);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    // Sets the auto-cycle interval between slides, in milliseconds: 4000 means
                    // four seconds per slide.
                    mDemoSlider.setDuration(4000);
                    // This listener does nothing; page changes need no handling here.
                    mDemoSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);

                    for (String name : url_maps.keySet()) {
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        // Image paths are relative to the store's image folder, and spaces become
                        // %20. For example, "catalog/summer sale.jpg" becomes
                        // ".../image/catalog/summer%20sale.jpg".
                        textSliderView
                                .image("https://store.example/image/" + url_maps.get(name).replace(" ", "%20").trim())
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        // Each slide's bundle holds its map key, for example "name0", under
                        // "extra".
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("extra", name);

                        mDemoSlider.addSlider(textSliderView);
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
            }

            // Reached after both the success path and the JSON-failure path, so a bad banner
            // response does not stop the home images from loading. The network is checked again
            // before the second request.
            if (Utils.isNetworkAvailable(getActivity())) {
                new GetBlock().execute();
            } else {
                Toast.makeText(getActivity(), "There is No Network..", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the home image entries and gives one of them to each of the seven image slots,
     * matched by title.
     */
    class GetBlock extends AsyncTask<String, String, String> {
        private ProgressDialog dialog = null;
        String textResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only after GetBanner has dismissed its own dialog, because this task is
            // started from GetBanner's onPostExecute.
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("");
            dialog.setMessage("Please Wait");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                HttpClient httpclient = new DefaultHttpClient();  // new instance of HTTP client.
                HttpPost httppost = new HttpPost("https://store.example/index.php?route=api/data/getHomeImages");  // This is the server-side's PHP page.

                HttpResponse response = httpclient.execute(httppost);  // execute the HTTP POST request.

                ResponseHandler<String> responseHandler = new BasicResponseHandler();  // handler including the output data.
                // Failures leave textResult empty, exactly as in GetBanner.
                textResult = responseHandler.handleResponse(response);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops when the fragment is detached; the slots and tags keep whatever they held
            // before.
            if (getActivity() == null) return;

            dialog.dismiss();

            try {
                JSONObject json = null;
                json = new JSONObject(textResult);

                // Replaces the banner array that GetBanner left in users.
                users = json.getJSONArray("homeimages");

                if (users != null) {
                    HashMap<String, String> url_maps = new HashMap<String, String>();
                    // Every entry must have title, link and image. A missing key throws
                    // JSONException, which keeps the entries already added in homeList and skips
                    // filling any slot.
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject j = users.getJSONObject(i);
                        Home h = new Home();
                        h.setTitel(j.getString("title"));
                        h.setLink(j.getString("link"));
                        h.setImage(j.getString("image"));
                        homeList.add(h);
                    }

                    // Each image slot is filled from the entry whose title is its code ("11" to "77")
                    String url_formate1 = "";
                    String tag1 = "";
                    // The scan does not stop at a match, so when several entries share a title the
                    // last one wins; because homeList is only appended to, that is the newest one.
                    // For example, an entry with title "11", image "a b.png" and link "20" gives
                    // ".../image/a%20b.png" and tag "20".
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("11")) {
                            url_formate1 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag1 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        // into() returns before a network download completes, so the drawable
                        // check below usually sees the view before the picture arrives. With no
                        // matching entry the URL is empty, Picasso rejects an empty path with
                        // IllegalArgumentException, and the catch shows lg without setting the
                        // tag.
                        Picasso.with(getActivity()).load(url_formate1).into(imageView1);
                        // Shows lg while the view has no drawable; a successful load replaces it
                        // later.
                        if (imageView1.getDrawable() == null) {
                            imageView1.setImageResource(R.drawable.lg);
                        }
                        // Set only after load accepted the URL; the click listener reads this
                        // value as the category_id.
                        imageView1.setTag(tag1);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView1.setImageResource(R.drawable.lg);
                    }

                    // Slot 2 follows the same steps as slot 1.
                    String url_formate2 = "";
                    String tag2 = "";
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("22")) {
                            url_formate2 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag2 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate2).into(imageView2);
                        if (imageView2.getDrawable() == null) {
                            imageView2.setImageResource(R.drawable.lg);
                        }
                        imageView2.setTag(tag2);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView2.setImageResource(R.drawable.lg);
                    }

                    String url_formate3 = "";
                    String tag3 = "";
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("33")) {
                            url_formate3 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag3 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate3).into(imageView3);
                        if (imageView3.getDrawable() == null) {
                            imageView3.setImageResource(R.drawable.lg);
                        }
                        imageView3.setTag(tag3);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView3.setImageResource(R.drawable.lg);
                    }

                    String url_formate4 = "";
                    String tag4 = "";
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("44")) {
                            url_formate4 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag4 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate4).into(imageView4);
                        if (imageView4.getDrawable() == null) {
                            imageView4.setImageResource(R.drawable.lg);
                        }
                        imageView4.setTag(tag4);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView4.setImageResource(R.drawable.lg);
                    }

                    String url_formate5 = "";
                    String tag5 = "";
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("55")) {
                            url_formate5 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag5 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate5).into(imageView5);
                        if (imageView5.getDrawable() == null) {
                            imageView5.setImageResource(R.drawable.lg);
                        }
                        imageView5.setTag(tag5);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView5.setImageResource(R.drawable.lg);
                    }

                    String url_formate6 = "";
                    String tag6 = "";
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("66")) {
                            url_formate6 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag6 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate6).into(imageView6);
                        if (imageView6.getDrawable() == null) {
                            imageView6.setImageResource(R.drawable.lg);
                        }
                        imageView6.setTag(tag6);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView6.setImageResource(R.drawable.lg);
                    }

                    String url_formate7 = "";
                    String tag7 = "";
                    // This is the last slot. With no "77" entry, imageView7 shows lg and keeps a
                    // null tag, so taps on it do nothing.
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getTitel().equals("77")) {
                            url_formate7 = "https://store.example/image/" + homeList.get(i).getImage().replace(" ", "%20").trim();
                            tag7 = homeList.get(i).getLink();
                        }
                    }
                    try {
                        Picasso.with(getActivity()).load(url_formate7).into(imageView7);
                        if (imageView7.getDrawable() == null) {
                            imageView7.setImageResource(R.drawable.lg);
                        }
                        imageView7.setTag(tag7);
                    } catch (Exception e) {
                        Log.e("error", "Downloading Image Failed");
                        imageView7.setImageResource(R.drawable.lg);
                    }
                }
            } catch (JSONException j) {
                // Also covers an empty textResult after a failed request. Any slots not yet
                // reached keep their earlier content.
                j.printStackTrace();
                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
