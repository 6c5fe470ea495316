/*
 * Fills a grid with clothing items, each cell showing a Cloths name and an image loaded with
 * Picasso. getView inflates grid_item_layout only when no recycled cell is passed in, then binds
 * the item at the given position. Each image address is a fixed base address followed by the
 * item's image path, with spaces escaped.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.logging.L;
import com.bririnor.app.shoppingpallet.projo.Cloths;

import java.util.ArrayList;

public class GridClothsAdapter extends BaseAdapter {
	private ArrayList<Cloths> listMovie;
	Context context;
	private static LayoutInflater mInflater = null;
	private Cloths item = null;

	public GridClothsAdapter(Context context, ArrayList<Cloths> listMovie) {
		this.listMovie = listMovie;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		L.m("" + listMovie.size());
		return listMovie.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			if (mInflater == null)
				mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item_layout, parent, false);
			}
			ImageView imgs = (ImageView) convertView.findViewById(R.id.grid_img);
			TextView names = (TextView) convertView.findViewById(R.id.grid_txt);

			item = listMovie.get(position);
			names.setText(item.get_names());

			try {
				// An image path of "red top.png" is requested as the base address plus
				// "red%20top.png". Picasso's into() returns before the download completes.
				Picasso.with(context).load("https://shop.example/image/"+item.get_image().replace(" ", "%20").trim()).into(imgs);
				
				// ic_symbol shows whenever the view holds no drawable at this moment, such as a
				// freshly inflated cell. The same icon is set if building the request throws.
				if (imgs.getDrawable() == null) {

					imgs.setImageResource(R.drawable.ic_symbol);
				}
			} catch (Exception e) {
				
				Log.e("error", "Downloading Image Failed");

				imgs.setImageResource(R.drawable.ic_symbol);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
