/*
 * Shows the stored cart entries, held as a JSONArray, in list rows and sends user edits back to
 * ProductListActivity. Each row shows the name, with the option value in brackets if there is one,
 * along with the price, the thumbnail and an editable quantity. The delete icon calls
 * deleteProduct with the row position. A changed quantity, entered on key release or through the
 * edit icon, calls saveProduct if it does not exceed the entry's countQty. The activity passed in
 * must be a ProductListActivity for these calls.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Activity.ProductListActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	ImageView ivphoto;
	int loader = R.drawable.appicon;
	int i = 0;
	private JSONArray jsonArray = null;
	/**
	 * Loads row thumbnails, falling back to a given drawable resource.
	 */
	Utils util = new Utils();

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {

		ImageView delete_produce, ivphoto, edit_product;

		TextView tvPrice, tvSubCategoryName;

		EditText qty;

	}

	public ProductListAdapter(Activity a, JSONArray array) {

		this.activity = a;
		this.jsonArray = array;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return jsonArray.length();
	}

	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = null;
		try {

			if (convertView == null) {
				Log.i("Convertview is null.'", "Convertview is null.'");
				// Inflated without a parent, hence the lint suppression above.
				vi = inflater.inflate(R.layout.product_list_item, null);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.tvSubCategoryName = (TextView) vi
						.findViewById(R.id.tvSubCategoryName);
				viewHolder.tvPrice = (TextView) vi.findViewById(R.id.price);
				viewHolder.ivphoto = (ImageView) vi.findViewById(R.id.ivPhoto);
				viewHolder.delete_produce = (ImageView) vi
						.findViewById(R.id.delete_produce);
				viewHolder.edit_product = (ImageView) vi
						.findViewById(R.id.edit_product);
				viewHolder.qty = (EditText) vi.findViewById(R.id.qty);

				vi.setTag(viewHolder);

			} else {

				// On recycled rows each subview is tagged with the JSON entry it now shows;
				// freshly inflated rows do not get these tags.
				vi = convertView;
				((ViewHolder) vi.getTag()).tvSubCategoryName
						.setTag(jsonArray.getJSONObject(position));

				((ViewHolder) vi.getTag()).tvPrice.setTag(jsonArray
						.getJSONObject(position));

				((ViewHolder) vi.getTag()).ivphoto.setTag(jsonArray
						.getJSONObject(position));

				((ViewHolder) vi.getTag()).delete_produce.setTag(jsonArray
						.getJSONObject(position));

				((ViewHolder) vi.getTag()).edit_product.setTag(jsonArray
						.getJSONObject(position));

				((ViewHolder) vi.getTag()).qty.setTag(jsonArray
						.getJSONObject(position));

			}

			final JSONObject object = jsonArray.getJSONObject(position);

			Log.i("Position value:", position + "");

			// optString returns "" when option_value is missing, so a plain name is shown; name
			// "Shirt" with option "L" shows "Shirt [L]".
			String sSize = object.optString("option_value");

			String url_formate = "";

			int resourceId = R.drawable.appicon;

			final ViewHolder holder = (ViewHolder) vi.getTag();

			if (sSize.equals("")) {

				holder.tvSubCategoryName.setText(object.getString("name"));

			} else {

				holder.tvSubCategoryName.setText(object.getString("name")
						+ " [" + object.getString("option_value") + "]");
			}

			holder.tvPrice.setText(object.getString("price"));

			String profile_url = object.getString("thumb");
			url_formate = profile_url.replace(" ", "%20").trim();

			util.setProfilePicture(url_formate, holder.ivphoto, activity,
					resourceId);
			

			holder.qty.setText(object.getString("quantity"));
			

			holder.delete_produce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					((ProductListActivity) activity).deleteProduct(position);

				}
			});

			// Returning false lets the EditText still handle the key normally.
			holder.qty.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					try {

						String tmp = holder.qty.getText().toString().trim();

						// Each key press is handled once, on its release, when the field holds the typed text
						if (tmp.equals("") || event.getAction() != KeyEvent.ACTION_UP) {

						} else {

							// Example: with countQty 5, typing 7 shows a toast and resets the
							// field to "1". Typing 3 when the stored quantity is "2" calls
							// saveProduct(position, "3", price). Typing "2" changes nothing.
							if (object.getInt("countQty") < Integer.parseInt(tmp)) {

								Toast.makeText(
										activity,
										"Available quantity is only "
												+ object.getString("countQty")
												+ " . so, please enter proper quantity.",
										Toast.LENGTH_LONG).show();

								holder.qty.setText("1");

							} else {

								if (tmp.equals(object.getString("quantity"))) {

								} else {

									((ProductListActivity) activity)
											.saveProduct(position, tmp,
													object.getString("price"));
								}

							}

						}

					} catch (Exception e) {

						e.printStackTrace();
					}

					return false;
				}
			});

			// Applies the same stock and change checks on demand. An empty or non-numeric field
			// throws inside parseInt and is only printed; an unchanged quantity asks for a new
			// one.
			holder.edit_product.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						String tmp = holder.qty.getText().toString().trim();

						if (object.getInt("countQty") < Integer.parseInt(tmp)) {

							Toast.makeText(
									activity,
									"Available quantity is only "
											+ object.getString("countQty")
											+ " . so, please enter proper quantity.",
									Toast.LENGTH_LONG).show();

						} else {

							if (tmp.equals(object.getString("quantity"))) {

								Toast.makeText(activity,
										"Please Enter new Quantity",
										Toast.LENGTH_LONG).show();

							} else {

								((ProductListActivity) activity).saveProduct(
										position, tmp,
										object.getString("price"));

							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return vi;
	}
}
