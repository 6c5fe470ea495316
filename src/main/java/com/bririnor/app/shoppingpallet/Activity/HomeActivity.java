package com.bririnor.app.shoppingpallet.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.fragment.FragmentHome;
import com.bririnor.app.shoppingpallet.fragment.FragmentProductList;
import com.bririnor.app.shoppingpallet.fragment.NavigationDrawerFragment;

public class HomeActivity extends ActionBarActivity {
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    private Toolbar mtoolbar;
    private TextView ToolbarTitle;
    private DrawerLayout mDrawerLayout;
    private EditText edt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mtoolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mtoolbar);
        ToolbarTitle = (TextView) findViewById(R.id.app_bar).findViewById(R.id.toolbar_title);
        ToolbarTitle.setText(R.string.app_name);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, mDrawerLayout, mtoolbar);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentHome()).commit();
        }

        edt_search = (EditText) findViewById(R.id.home_search);
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        ((Button) findViewById(R.id.home_search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && "fail".equals(bundle.getString("payment"))) {
            Toast.makeText(HomeActivity.this, "Payment Failed.. Please try again", Toast.LENGTH_LONG).show();
        }
    }

    private void search() {
        String msearch = edt_search.getText().toString().trim();
        if (!msearch.equals("")) {
            Intent i = new Intent(HomeActivity.this, SearchActivity.class);
            i.putExtra("search", msearch);
            startActivity(i);
        }
    }

    public void OnDrawerItemClick(int groupPosition, int childPosition, String tag) {
        try {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, new FragmentProductList()).addToBackStack(TAG_FRAGMENT).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
