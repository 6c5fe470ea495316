/*
 * Backs a list of favourite products held in a JSONArray, one row per object. getView reuses
 * recycled rows through a ViewHolder and fills the name and price from the object's "name" and
 * "price" strings. The thumbnail address goes to Utils.setProfilePicture, with the app icon as the
 * default image. The delete icon calls deleteProduct on the hosting activity with the row
 * position, so removal and any refresh are left to that activity.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.Activity.FavListActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater = null;
	ImageView ivphoto;
	int loader = R.drawable.appicon;
	int i = 0;

	private JSONArray jsonArray = null;

	Utils util = new Utils();

	public FavListAdapter(Activity activity, JSONArray jsonArray) {

		this.activity = activity;
		this.jsonArray = jsonArray;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the JSON object; code that needs the row data has to
		// index jsonArray directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public @SuppressLint("InflateParams") View getView(final int position,
			View convertView, ViewGroup parent) {

		try {
			ViewHolder viewHolder;

			// Only a freshly inflated row looks up its child views. A recycled row takes them from
			// its tag, which avoids repeating findViewById for every bind.
			if (convertView == null) {
				
				Log.i("Convertview is null.'","Convertview is null.'");

				convertView = inflater.inflate(R.layout.fav_list_item, null);

				viewHolder = new ViewHolder();

				viewHolder.tvSubCategoryName = (TextView) convertView
						.findViewById(R.id.tvSubCategoryName);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.ivphoto = (ImageView) convertView
						.findViewById(R.id.ivPhoto);

				viewHolder.delete_produce = (ImageView) convertView
						.findViewById(R.id.delete_produce);

				viewHolder.edit_product = (ImageView) convertView
						.findViewById(R.id.edit_product);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			JSONObject product = jsonArray.getJSONObject(position);

			Log.i("Position value:","" + position);

			int defaultImage = R.drawable.appicon;

			viewHolder.tvSubCategoryName.setText(product.getString("name"));
			viewHolder.tvPrice.setText(product.getString("price"));

			// Spaces are escaped before loading, so "blue bag.jpg" becomes "blue%20bag.jpg". A
			// missing "thumb", "name" or "price" key throws JSONException, which the outer catch
			// logs, leaving the row only partly filled.
			String url_formate = product.getString("thumb").replace(" ", "%20").trim();
			
			util.setProfilePicture(url_formate, viewHolder.ivphoto, activity,
					defaultImage);

			viewHolder.delete_produce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast requires the adapter to be built with a FavListActivity. It runs on
					// tap, outside the try block, so any other activity type raises
					// ClassCastException there.
					FavListActivity favListActivity = (FavListActivity) activity;
					favListActivity.deleteProduct(position);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	

	private class ViewHolder {

		ImageView ivphoto;
		TextView tvSubCategoryName;
		TextView tvPrice;
		ImageView delete_produce;
		ImageView edit_product;
	}

}
