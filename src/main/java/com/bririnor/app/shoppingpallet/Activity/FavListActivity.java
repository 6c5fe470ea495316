package com.bririnor.app.shoppingpallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Adapters.FavListAdapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.extras.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class FavListActivity extends ActionBarActivity {
    private ListView list;
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;
    private ImageView toolbar_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_list);

        mtoolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mtoolbar);
        ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
        ToolbarTitle.setText("Favourites");
        toolbar_icon = (ImageView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_icon);
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavListActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        list = (ListView) findViewById(R.id.listView);
        loadData();
    }

    private void loadData() {
        try {
            String favData = SessionHelper.getInstance(this).getData("fav_detail");
            JSONArray jsonArray = favData.equals("") ? new JSONArray() : new JSONArray(favData);
            list.setAdapter(new FavListAdapter(this, jsonArray));
            if (jsonArray.length() == 0) {
                Toast.makeText(getApplicationContext(), "There is no Favourite list", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteProduct(int position) {
        try {
            JSONArray tempJson = new JSONArray(SessionHelper.getInstance(this).getData("fav_detail"));
            SessionHelper.getInstance(this).createFavSession(Utils.remove(position, tempJson).toString());
            loadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
