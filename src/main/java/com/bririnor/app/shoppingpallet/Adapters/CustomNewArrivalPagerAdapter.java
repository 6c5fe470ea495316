/*
 * Builds the same kind of strip of fifth-width product pages as the best-seller pager, here fed
 * with new-arrival Search items. For each page, instantiateItem inflates pager_item, fills the
 * thumbnail through Picasso and the name into the label, then adds the view at index 0 of the
 * pager. A tap on the image sends the item's product_id and name to ProductDisplayActivity. Pages
 * are removed in destroyItem and rebuilt on every notifyDataSetChanged.
 */
package com.bririnor.app.shoppingpallet.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.projo.Search;

import java.util.ArrayList;

public class CustomNewArrivalPagerAdapter extends PagerAdapter {

	private Context context;
	Search item1;
	private RelativeLayout relativeRayout;
	ArrayList<Search> listSearch = null;
	Activity mContext;
	 LayoutInflater mLayoutInflater;

	 String[] imageName;
	
	public CustomNewArrivalPagerAdapter(Context context,
			ArrayList<Search> listSearch) {
		this.context = context;
		this.listSearch = listSearch;
	}

	@Override
	public int getCount() {
		return listSearch.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public float getPageWidth(int position) {
		// A width of 0.2f lets five pages share the pager at once; at 720px each page is 144px
		// wide.
		return 0.2f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView = inflater.inflate(R.layout.pager_item, null);

		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.imageView);
		
		TextView tvImageName = (TextView) itemView
				.findViewById(R.id.tvImageName);
		
		relativeRayout = (RelativeLayout) itemView
				.findViewById(R.id.relativeLayout);

		

		try {
			// The thumbnail and name come from the same list entry. If the list is empty only the
			// launcher icon is set, and any exception is printed without stopping the page from
			// being attached.
			if (listSearch.size() != 0) {
				 Picasso.with(context).load(listSearch.get(position).getThumb()).fit().into(imageView);
				tvImageName.setText(listSearch.get(position).getName());
			} else {
				imageView.setImageResource(R.drawable.ic_launcher);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The final position captured here indexes the list when the user taps, so the
					// item sent is whichever entry is at that position then.
					item1 = listSearch.get(position);
					Intent i = new Intent(context,
							ProductDisplayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("product_id", item1.getProduct_id());
					bundle.putString("name",item1.getName());
					i.putExtras(bundle);
					context.startActivity(i);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		container.addView(itemView, 0);

		return itemView;
	}
	@Override
	public int getItemPosition(Object object)
	{
	    // Returning POSITION_NONE for every object forces the pager to discard and re-instantiate
	    // all pages whenever the adapter reports a data change.
	    return POSITION_NONE;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
