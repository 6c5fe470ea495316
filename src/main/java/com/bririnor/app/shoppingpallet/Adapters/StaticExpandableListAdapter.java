package com.bririnor.app.shoppingpallet.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.R;

import java.util.HashMap;
import java.util.List;

public class StaticExpandableListAdapter extends ExpandableListAdapter {

    public StaticExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        super(context, listDataHeader, listDataChild);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        String text = (String) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.lblListItem)).setText(text);
        view.setTag(text);
        return view;
    }
}
