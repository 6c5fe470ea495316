package com.bririnor.app.shoppingpallet.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.projo.Address;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {

    private ArrayList<Address> addressList;
    private LayoutInflater mInflater;

    public AddressListAdapter(Context c, ArrayList<Address> list) {
        this.addressList = list;
        mInflater = LayoutInflater.from(c);
    }

    public int getCount() {
        return addressList.size();
    }

    public Object getItem(int position) {
        return addressList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.address_list_item, parent, false);
        }
        Address a = addressList.get(position);
        ((TextView) convertView.findViewById(R.id.address_name)).setText(a.getFirstname() + " " + a.getLastname());
        ((TextView) convertView.findViewById(R.id.address_lines)).setText(a.getAddress_1() + ", " + a.getCity()
                + " - " + a.getPostcode() + ", " + a.getCountry());
        return convertView;
    }
}
