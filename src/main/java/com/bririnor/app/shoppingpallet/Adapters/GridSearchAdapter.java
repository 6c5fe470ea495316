/*
 * Fills a product search grid from a list of Search items and handles the buttons on each cell.
 * getView shows the name, the price, the special price with a discount percentage, the rating and
 * the thumbnail. It also attaches four click handlers: favourite, add to cart, and two that open
 * product details. The favourite path runs the Favourite task, and the cart path writes straight
 * to the "cart_detail" session JSON. Both paths then report the new list length to SearchActivity.
 * The shared field item1 carries the clicked product from a listener into the task.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bririnor.app.shoppingpallet.Activity.LoginActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;
import com.bririnor.app.shoppingpallet.projo.Search;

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

public class GridSearchAdapter extends BaseAdapter {
	/**
	 * Product behind the most recent click; Favourite reads it in the background and again after
	 * the request finishes, so it reflects whichever cell was clicked last.
	 */
	Search item1;
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Search> listSearch;
	/**
	 * Thumbnail URL of the row bound most recently, with spaces percent-encoded.
	 */
	private String url_formate;
	/**
	 * Cart array used only when the stored cart string is empty; its contents become the new
	 * "cart_detail" value.
	 */
	private JSONArray array = new JSONArray();
	/**
	 * Favourites array used only when the stored "fav_detail" string is empty.
	 */
	private JSONArray favArray = new JSONArray();

	public GridSearchAdapter(Context c, ArrayList<Search> list) {
		this.listSearch = list;
		this.context = c;

		// getView fetches the inflater again from the system service if this is ever null.
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return listSearch.size();
	}

	/**
	 * Returns the position itself rather than the Search object, so callers receive an index.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any exception while binding is printed and the view is returned as far as it was filled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (mInflater == null) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// Recycled views keep their old text, paint flags and listeners, so every one of them
			// is set again below.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.grid_search_item,
						parent, false);
			}

			ImageView imgs = (ImageView) convertView
					.findViewById(R.id.search_img);
			TextView names = (TextView) convertView
					.findViewById(R.id.search_name);
			TextView txt_price = (TextView) convertView
					.findViewById(R.id.search_price);
			TextView txt_discount = (TextView) convertView
					.findViewById(R.id.txt_discount);
			RatingBar rate = (RatingBar) convertView
					.findViewById(R.id.search_rating);
			TextView specialPrice = (TextView) convertView
					.findViewById(R.id.special_price);

			Button btn1 = (Button) convertView.findViewById(R.id.btn_1);
			Button btn2 = (Button) convertView.findViewById(R.id.btn_2);
			Button btn3 = (Button) convertView.findViewById(R.id.btn_3);

			String itemname = listSearch.get(position).getName();
			names.setText(itemname);
			txt_price.setText(listSearch.get(position).getPrice());

			specialPrice.setText(listSearch.get(position).getSpecial());

			// The strike-through flag is set in one branch and cleared in the other because a
			// recycled view keeps its paint flags.
			if (listSearch.get(position).getSpecial() != null) {
				specialPrice.setVisibility(View.VISIBLE);
				txt_price.setPaintFlags(txt_price.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);

				try {
					txt_discount.setVisibility(View.VISIBLE);
					// Example: a special of "Rs.1,200" and a price of "Rs.1,500" parse to 1200 and
					// 1500, so (1 - 1200/1500) * 100 = 20 and "-20%" is shown. A parse failure is
					// only logged.
					double specialprice = Double.parseDouble(listSearch.get(
							position).getSpecial().replace("Rs.", "")
							.replace(",", ""));
					double price = Double.parseDouble(listSearch.get(position)
							.getPrice().replace("Rs.", "").replace(",", ""));
					double discount = (1 - (specialprice / price)) * 100;
					txt_discount.setText("-" + Math.round(discount) + "%");
				} catch (Exception ex) {

					Log.d("SpecialPrice:",
							ex.getMessage()
									+ "==="
									+ names.getText()
									+ "=="
									+ listSearch.get(position).getPrice()
											.replace("Rs.", "") + "==");
					ex.printStackTrace();
				}
			} else {
				txt_discount.setVisibility(View.INVISIBLE);
				specialPrice.setVisibility(View.GONE);
				txt_price.setPaintFlags(txt_price.getPaintFlags()
						& (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			// A rating that does not parse as a float throws to the outer catch, which skips the
			// image and the click handlers for this row.
			float f1 = Float.parseFloat(listSearch.get(position).getRating());
			rate.setRating(f1);

			url_formate = listSearch.get(position).getThumb()
					.replace(" ", "%20").trim();

			try {

				// into() returns before the image arrives. When the view holds no drawable at that
				// point, the lg drawable is shown until the download replaces it.
				Picasso.with(context).load(url_formate).into(imgs);
				if (imgs.getDrawable() == null) {
					imgs.setImageResource(R.drawable.lg);
				}

			} catch (Exception e) {
				Log.e("error", "Downloading Image Failed");
				imgs.setImageResource(R.drawable.lg);

			}

			// Favourite button: offline shows a toast, and a logged-out user goes to LoginActivity
			// with a "favourite" extra. Otherwise the Favourite task posts the product.
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Stores the clicked product where the Favourite task can read it.
						item1 = listSearch.get(position);

						if (Utils.isNetworkAvailable(context)) {

							if (SessionHelper.getInstance(
									context.getApplicationContext()).isLoggedIn()) {

								new Favourite().execute();

							} else {

								context.startActivity(new Intent(context
										.getApplicationContext(),
										LoginActivity.class).putExtra(
										"favourite", "favourite"));

							}

						} else {

							Toast.makeText(context, "There is No Network..",
									Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});

			// Add-to-cart button: products with options go to the detail screen. Others are
			// appended to the stored cart with quantity "1" unless their product_id is already
			// present.
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					item1 = listSearch.get(position);
					try {

						// If the option string fails to parse, the exception is printed and the
						// flow continues to the cart logic below.
						String product_option = item1.getproductoption()
								.toString();
						JSONArray jsonArrayproductoption = new JSONArray(
								product_option);

						// Products with options are chosen on the detail screen
						if (jsonArrayproductoption.length() > 0) {

							Intent i = new Intent(context,
									ProductDisplayActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("product_id",
									item1.getProduct_id());
							bundle.putString("name", item1.getName());

							i.putExtras(bundle);
							context.startActivity(i);
							return;

						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

					String test1;

					// "cart_detail" holds the cart as a JSON array string; an empty value takes
					// the else branch, which starts a new array.
					String dataString = SessionHelper.getInstance(
							context).getData("cart_detail");

					if (!dataString.equals(""))

					{

						try {
							test1 = "";
							JSONArray jsonArray = new JSONArray(dataString);

							// Linear scan for this product_id; test1 ends as that id when found
							// and stays "" otherwise.
							for (int n = 0; n < jsonArray.length(); n++) {

								JSONObject object = jsonArray
										.getJSONObject(n);

								if (object.getString("product_id")
										.equals(item1.getProduct_id())) {

									test1 = object
											.getString("product_id");

								}

							}
							if (test1.equals(item1.getProduct_id())) {

								Toast.makeText(
										context,
										item1.getName().toString()
												+ " Already in Cart",
										Toast.LENGTH_SHORT).show();

							} else {

								if (new JSONArray(item1.getproductoption().toString()).length() > 0) {

									item1 = listSearch.get(position);
									Intent i = new Intent(context,
											ProductDisplayActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("product_id",
											item1.getProduct_id());
									bundle.putString("name",
											item1.getName());
									i.putExtras(bundle);
									context.startActivity(i);

								} else {

									JSONObject jsonObject = new JSONObject();
									jsonObject.put("product_id",
											item1.getProduct_id());
									jsonObject.put("thumb",
											item1.getThumb());
									jsonObject.put("name",
											item1.getName());
									jsonObject.put("description",
											item1.getDescription());
									// substring(3) drops the first three characters and commas are
									// removed, so "Rs.1,500" is stored as "1500". Favourites keep
									// the price as displayed.
									jsonObject.put("price", item1
											.getPrice().substring(3)
											.replaceAll(",", ""));
									jsonObject.put("special",
											item1.getSpecial());
									jsonObject.put("tax", item1.getTax());
									jsonObject.put("rating",
											item1.getRating());
									jsonObject.put("reviews",
											item1.getReviews());
									jsonObject.put("href",
											item1.getHref());
									jsonObject.put("quantity", "1");
									jsonArray.put(jsonObject);
									// The whole array, old entries plus the new one, replaces the
									// stored cart string.
									SessionHelper
											.getInstance(context)
											.createCartSession(
													jsonArray
															.toString());

								}

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					} else {

						try {

							JSONObject jsonObject = new JSONObject();
							jsonObject.put("product_id",
									item1.getProduct_id());
							jsonObject.put("thumb", item1.getThumb());
							jsonObject.put("name", item1.getName());
							jsonObject.put("description",
									item1.getDescription());
							jsonObject.put("price", item1.getPrice()
									.substring(3).replaceAll(",", ""));
							jsonObject.put("special",
									item1.getSpecial());
							jsonObject.put("tax", item1.getTax());
							jsonObject.put("rating", item1.getRating());
							jsonObject.put("reviews",
									item1.getReviews());
							jsonObject.put("href", item1.getHref());
							jsonObject.put("quantity", "1");
							array.put(jsonObject);

							SessionHelper
									.getInstance(context)
									.createCartSession(
											array.toString());

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					// Re-reads the stored cart so SearchActivity can show its entry count; the
					// cast requires the context to be a SearchActivity.
					try {
						String temp = SessionHelper.getInstance(context)
								.getData("cart_detail");
						JSONArray jsonArray = new JSONArray(temp);

						((SearchActivity) context).setAddToCartValue(jsonArray
								.length());

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			});

			// Opens the detail screen with the product_id and name, the same extras the option
			// check above uses.
			btn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						item1 = listSearch.get(position);

						Intent i = new Intent(context,
								ProductDisplayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("product_id", item1.getProduct_id());
						bundle.putString("name", item1.getName());
						i.putExtras(bundle);
						context.startActivity(i);

					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});

			// Tapping the thumbnail opens the same detail screen as the third button.
			imgs.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						item1 = listSearch.get(position);

						Intent i = new Intent(context,
								ProductDisplayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("product_id", item1.getProduct_id());
						bundle.putString("name", item1.getName());
						i.putExtras(bundle);
						context.startActivity(i);

					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			});

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Posts the clicked product as a favourite. A non-cancelable dialog blocks the screen from
	 * onPreExecute until onPostExecute, which stores the favourite locally only when the reply
	 * parses as expected.
	 */
	class Favourite extends AsyncTask<String, String, String> {

		private ProgressDialog dialog = null;

		/**
		 * Server reply body; it stays "" when the request fails, which makes the JSON parse in
		 * onPostExecute fail and show the error toast.
		 */
		String textResult = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setTitle("");
			dialog.setMessage("Please Wait");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			try {

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				String id = item1.getProduct_id();
				String cid = SessionHelper.getInstance(context)
						.getData("customer_id");

				params.add(new BasicNameValuePair("customer_id", cid));
				params.add(new BasicNameValuePair("product_id", id));

				HttpClient httpclient = new DefaultHttpClient();
				// Form-encoded POST carrying customer_id from the session and the product's id.
				HttpPost httppost = new HttpPost(
						"https://shop.example/index.php?route=api/data/addFavourite");

				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = httpclient.execute(httppost);

				BasicResponseHandler responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for status codes of 300 and above; the IOException
				// catch handles that, leaving textResult empty.
				textResult = responseHandler.handleResponse(response);
				httpclient.getConnectionManager().shutdown();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			// The result travels through textResult rather than the return value, so onPostExecute
			// ignores its argument.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();

			try {

				JSONObject jsonObject = new JSONObject(textResult);

				// Throws when the server did not return a favourite entry
				jsonObject.getJSONArray("favourite_list").getJSONObject(0);

				String test1;

				String dataString = SessionHelper.getInstance(context).getData(
						"fav_detail");

				// Same duplicate check as the cart, applied to "fav_detail"; an existing
				// product_id produces an "Already in Fav" toast.
				if (!dataString.equals(""))

				{

					try {
						test1 = "";
						JSONArray jsonArray = new JSONArray(dataString);

						for (int n = 0; n < jsonArray.length(); n++) {

							JSONObject object = jsonArray.getJSONObject(n);

							if (object.getString("product_id").equals(
									item1.getProduct_id())) {

								test1 = object.getString("product_id");

							}

						}
						if (test1.equals(item1.getProduct_id())) {

							Toast.makeText(context,
									item1.getName().toString() + " Already in Fav",
									Toast.LENGTH_SHORT).show();

						} else {

							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("product_id",
									item1.getProduct_id());
							jsonObject1.put("thumb", item1.getThumb());
							jsonObject1.put("name", item1.getName());
							jsonObject1.put("description",
									item1.getDescription());
							jsonObject1.put("price", item1.getPrice());
							jsonObject1.put("special", item1.getSpecial());
							jsonObject1.put("tax", item1.getTax());
							jsonObject1.put("rating", item1.getRating());
							jsonObject1.put("reviews", item1.getReviews());
							jsonObject1.put("href", item1.getHref());

							jsonArray.put(jsonObject1);
							SessionHelper.getInstance(context)
									.createFavSession(jsonArray.toString());

						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {

					try {

						JSONObject jsonObject1 = new JSONObject();
						jsonObject1.put("product_id", item1.getProduct_id());
						jsonObject1.put("thumb", item1.getThumb());
						jsonObject1.put("name", item1.getName());
						jsonObject1.put("description", item1.getDescription());
						jsonObject1.put("price", item1.getPrice());
						jsonObject1.put("special", item1.getSpecial());
						jsonObject1.put("tax", item1.getTax());
						jsonObject1.put("rating", item1.getRating());
						jsonObject1.put("reviews", item1.getReviews());
						jsonObject1.put("href", item1.getHref());
						favArray.put(jsonObject1);

						SessionHelper.getInstance(context).createFavSession(
								favArray.toString());

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

				// Reports the stored favourites count to SearchActivity, which requires the
				// context to be that activity.
				try {
					String temp = SessionHelper.getInstance(context).getData(
							"fav_detail");
					JSONArray jsonArray = new JSONArray(temp);

					((SearchActivity) context).setFavValue(jsonArray.length());

				} catch (JSONException e) {

					e.printStackTrace();
				}

			} catch (JSONException e) {

				// Reached when the reply is not JSON or lacks a non-empty favourite_list. Inner
				// JSON errors are caught separately above.
				Toast.makeText(context, "Error in Authentication",
						Toast.LENGTH_SHORT).show();

			}
		}

	}

}
