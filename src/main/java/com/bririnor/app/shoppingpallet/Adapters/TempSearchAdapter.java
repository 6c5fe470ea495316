package com.bririnor.app.shoppingpallet.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.projo.Search;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TempSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Search> listSearch;
    private LayoutInflater mInflater;

    public TempSearchAdapter(Context c, ArrayList<Search> list) {
        this.context = c;
        this.listSearch = list;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return listSearch.size();
    }

    public Object getItem(int position) {
        return listSearch.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.temp_search_item, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.search_img);
        TextView name = (TextView) convertView.findViewById(R.id.search_name);
        TextView price = (TextView) convertView.findViewById(R.id.search_price);
        final Search item = listSearch.get(position);

        name.setText(item.getName());
        String special = item.getSpecial();
        price.setText(special != null && !special.equals("null") ? special : item.getPrice());
        try {
            Picasso.with(context).load(item.getThumb().replace(" ", "%20").trim())
                    .placeholder(R.drawable.lg).error(R.drawable.lg).into(img);
        } catch (Exception e) {
            e.printStackTrace();
            img.setImageResource(R.drawable.lg);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ProductDisplayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("product_id", item.getProduct_id());
                bundle.putString("name", item.getName());
                i.putExtras(bundle);
                context.startActivity(i);
            }
        });
        return convertView;
    }
}
