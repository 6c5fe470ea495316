/*
 * Supplies a ViewPager with product pages built from a list of Search items, five of them visible
 * at once. For each page, instantiateItem inflates pager_item, loads the item's thumbnail with
 * Picasso and shows its name. Tapping the image opens ProductDisplayActivity with the item's
 * product_id and name in a Bundle. destroyItem removes the view the pager drops, and
 * getItemPosition makes every page rebuild after the data changes.
 */
package com.bririnor.app.shoppingpallet.Adapters;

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

public class CustomBestPagerAdapter extends PagerAdapter {

	private Context context;
	Search item1;
	private RelativeLayout relativeRayout;
	ArrayList<Search> listSearch = null;

	public CustomBestPagerAdapter(Context context,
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
		// Each page takes a fifth of the pager's width, so five items sit side by side; a 1000px
		// wide pager gives 200px pages.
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
			// With an empty list the image falls back to the launcher icon and the name stays
			// blank. A failed Picasso call or list lookup is only logged, and the page is still
			// added and returned.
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
					// The position was captured when the page was built, and the item is read from
					// the list only when the tap happens.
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
	    // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys all
	    // current views and re-creates them through instantiateItem.
	    return POSITION_NONE;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
