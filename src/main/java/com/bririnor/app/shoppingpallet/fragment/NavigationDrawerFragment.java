/*
 * Builds the app's navigation drawer from two expandable lists. The first holds product categories
 * parsed from JSON stored in the session under "category_string". The second is static:
 * information pages, plus account actions or login and registration entries depending on login
 * state. Picking a category child opens SearchActivity with its category id; static entries
 * replace the host's frame_container with a page fragment or open an activity. The host must call
 * setUp before any click or Back key reaches this fragment, because setUp assigns mDrawerLayout,
 * which the click listeners and the key handler use. A stored preference makes the drawer open by
 * itself only until the user has opened it once.
 */
package com.bririnor.app.shoppingpallet.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnor.app.shoppingpallet.Activity.HomeActivity;
import com.bririnor.app.shoppingpallet.Activity.LoginActivity;
import com.bririnor.app.shoppingpallet.Activity.RegistrationActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.Adapters.ExpandableListAdapter;
import com.bririnor.app.shoppingpallet.Adapters.StaticExpandableListAdapter;
import com.bririnor.app.shoppingpallet.R;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment {
    /**
     * Private SharedPreferences file used by both readFromPreferences and saveToPreferences.
     */
    public static final String PREF_FILE_NAME = "testpref";
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    private ActionBarDrawerToggle mDrawerToggle;
    private android.app.Fragment fragment = null;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView expListView;

    private TextView appname;
    /**
     * True once the user has opened the drawer; persisted as the string "true" or "false".
     */
    private boolean mUserLearnedDrawer;
    /**
     * Set when the fragment is recreated from saved state, so setUp skips the automatic opening.
     */
    private boolean mFromSavedInstanceState;
    public View containerView;
    private ExpandableListAdapter listAdapter;
    private List<String> listDataHeader;
    // header title mapped to its child entries in the form "name~category_id"
    private HashMap<String, List<String>> listDataChild;
    private StaticExpandableListAdapter staticListAdapter;
    private List<String> staticListDataHeader;
    private HashMap<String, List<String>> staticListDataChild;
    private ExpandableListView exp;
    private FragmentManager fragmentManager;
    private String categoryData = "";
    /**
     * Page id chosen by a static child click and passed to FragmentComon as an argument.
     */
    private String information_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is kept as a string, so Boolean.valueOf parses it; a missing key falls back to
        // "false".
        mUserLearnedDrawer = Boolean.valueOf(readFromPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        // Read here because onCreate runs before onCreateView, where prepareListData needs the
        // value.
        categoryData = SessionHelper.getInstance(getActivity()).getData("category_string");


        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navagation_fragment, container, false);

        expListView = (ExpandableListView) layout.findViewById(R.id.expand_navagation_drawer);
        exp = (ExpandableListView) layout.findViewById(R.id.exp);

        // preparing list data
        prepareListData();

        // Must follow prepareListData, which fills the header and child collections this adapter
        // receives.
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);


        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Keeps only one category group open: expanding group 5 after group 2 collapses group
            // 2.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                System.out.println("setOnGroupExpandListener()");
                if (groupPosition != previousItem)
                    expListView.collapseGroup(previousItem);
                previousItem = groupPosition;
            }
        });
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {


                ((HomeActivity) getActivity()).OnDrawerItemClick(groupPosition, 0, "");


                // Returning false lets the list also expand or collapse the group as usual.
                return false;
            }
        });
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition,
                                        int childPosition, long id) {

                // The child view's tag is used as the category id; an empty id launches nothing
                // but still closes the drawer.
                String category_id = v.getTag().toString();

                try {

                    System.gc();

                    if (!category_id.equals("")) {
                        Intent i = new Intent(getActivity(), SearchActivity.class);
                        i.putExtra("category_id", category_id);
                        i.putExtra("search", "");
                        startActivity(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Needs setUp to have run, since mDrawerLayout is only assigned there.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
        });


        // Rebuilt on every onCreateView, so the login state at view creation decides which groups
        // exist.
        staticListDataHeader = new ArrayList<String>();
        staticListDataChild = new HashMap<String, List<String>>();

        List<String> information = new ArrayList<String>();
        information.add("About");
        information.add("Delivery Information");
        information.add("Contact Support");
        information.add("Shipping Charge");
        information.add("Terms Condition");
        information.add("Return policies");
        information.add("Cancellations");
        information.add("Sales Query");
        information.add("FAQ");
        information.add("Site Map");


        // "Information" is always group 0.
        staticListDataHeader.add("Information");
        staticListDataChild.put(staticListDataHeader.get(0), information);

        // Logged in, the groups are Information, My Account; logged out, they are Information,
        // Login (with a single "Forgot Password" child), Register (no child list).
        if (SessionHelper.getInstance(getActivity()).checkLogin()) {

            List<String> myAccount = new ArrayList<String>();
            myAccount.add("Order History");
            myAccount.add("Edit Profile");
            myAccount.add("News letter");
            myAccount.add("Logout");

            staticListDataHeader.add("My Account");
            staticListDataChild.put(staticListDataHeader.get(1), myAccount);
        }


        if (!SessionHelper.getInstance(getActivity()).checkLogin()) {
            staticListDataHeader.add("Login");
            staticListDataChild.put("Login", Arrays.asList("Forgot Password"));
            staticListDataHeader.add("Register");
        }

        staticListAdapter = new StaticExpandableListAdapter(getActivity(), staticListDataHeader, staticListDataChild);
        exp.setAdapter(staticListAdapter);

        exp.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {

                try {

                    // Login state is checked again at click time; positions 1 and 2 mean Login and
                    // Register only in the logged-out order built above, and any other group just
                    // expands or collapses.
                    if (!SessionHelper.getInstance(getActivity()).checkLogin()) {
                        if (i == 1) {
                            Intent iLogin = new Intent(getActivity(), LoginActivity.class);
                            startActivity(iLogin);
                        } else if (i == 2) {

                            Intent iReg = new Intent(getActivity(), RegistrationActivity.class);
                            startActivity(iReg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


        exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                try {

                    // Compared against the same literals used to build the child lists above, so
                    // an entry renamed in one place must be renamed in the other to keep matching.
                    String tag = v.getTag().toString();

                    // Marks any of the ten Information entries, which share the FragmentComon path
                    // and differ only by information_id.
                    boolean temp = false;

                    if (tag.equals("About")) {
                        information_id = "4";
                        temp = true;
                    } else if (tag.equals("Delivery Information")) {
                        information_id = "6";
                        temp = true;
                    } else if (tag.equals("Contact Support")) {
                        information_id = "10";
                        temp = true;
                    } else if (tag.equals("Shipping Charge")) {
                        information_id = "3";
                        temp = true;
                    } else if (tag.equals("Terms Condition")) {
                        information_id = "5";
                        temp = true;
                    } else if (tag.equals("Return policies")) {
                        information_id = "7";
                        temp = true;
                    } else if (tag.equals("Cancellations")) {
                        information_id = "8";
                        temp = true;
                    } else if (tag.equals("Sales Query")) {
                        information_id = "11";
                        temp = true;
                    } else if (tag.equals("FAQ")) {
                        information_id = "12";
                        temp = true;
                    } else if (tag.equals("Site Map")) {
                        information_id = "14";
                        temp = true;
                    }

                    // Replaces frame_container through the activity's android.app FragmentManager
                    // and adds the change to the back stack, so Back returns to the previous page.
                    if (temp) {
                        System.gc();

                        fragment = new FragmentComon();
                        Bundle b = new Bundle();

                        b.putString("information_id", information_id);

                        fragment.setArguments(b);

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }

                    // The account entries are checked one after another, but a tag equals at most
                    // one literal, so at most one fragment is shown.
                    if (tag.equals("Order History")) {

                        fragment = new FragmentOrder();

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }

                    if (tag.equals("Edit Profile")) {

                        fragment = new FragmentEdit();

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }
                    if (tag.equals("Logout")) {

                        fragment = new FragmentLogout();

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }
                    if (tag.equals("News letter")) {

                        fragment = new FragmentNewsLetter();

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }
                    if (tag.equals("Forgot Password")) {

                        fragment = new FragmentForgot();

                        fragmentManager = getActivity().getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(TAG_FRAGMENT).commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every child click, including unmatched tags and caught exceptions.
                mDrawerLayout.closeDrawer(GravityCompat.START);

                return false;
            }
        });

        return layout;
    }


    /**
     * Called by the host with the drawer container's id, its DrawerLayout and toolbar; it wires
     * the toggle and assigns mDrawerLayout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The first opening records the flag in preferences, so later launches no longer
                // open the drawer on their own.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");

                }
                // Rebuilds the options menu whenever the drawer opens or closes.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Deferred until the DrawerLayout's queued work runs, so syncState reads the drawer's real
        // state and openDrawer acts on a laid-out view.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
                // Opens automatically only when the user has never opened the drawer and this is
                // not a recreation, such as after a rotation.
                if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
                    mDrawerLayout.openDrawer(containerView);
                }
            }
        });
    }

    /**
     * Every value in this file is a string; defaultvalue is returned when the key is absent.
     */
    public static String readFromPreferences(Context context, String preferenceName, String defaultvalue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultvalue);
    }

    public static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        // apply writes to disk asynchronously and does not report failure.
        editor.apply();
    }

    /*
 * Preparing the list data
 */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<String>>();

        // An empty session value shows a toast and leaves both collections empty, so no categories
        // appear.
        if (!categoryData.equals("")) {

            try {

                // Expects {"categories":[{"name":..,"children":[{"name":..,"category_id":..}]}]}.
                JSONArray Jarray = new JSONObject(categoryData).getJSONArray("categories");

                for (int i = 0; i < Jarray.length(); i++) {

                    JSONObject c = Jarray.getJSONObject(i);
                    String name = c.getString("name");

                    listDataHeader.add(name);

                    JSONArray array = c.getJSONArray("children");

                    List<String> temp = new ArrayList<String>();

                    for (int k = 0; k < array.length(); k++) {

                        JSONObject obj = array.getJSONObject(k);
                        String childname = obj.getString("name");
                        String category_id = obj.getString("category_id");

                        temp.add(childname + "~" + category_id);
                        // The same list is put again for each child; a category with an empty
                        // "children" array gets a header but no map entry.
                        listDataChild.put(listDataHeader.get(i), temp);
                    }

                }

            } catch (JSONException e) {
                // A parse error keeps the categories added so far and skips the rest.
                Log.e("Data", "while parsing", e);
            }

        } else {

            Toast.makeText(getActivity(), "Category Not Found...", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus for this key listener to
        // receive Back.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = false;
                // Only the key-up of Back is handled: it closes an open drawer and consumes the
                // event, otherwise false lets the activity handle Back.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                            returnValue = true;
                        }
                    }
                }
                return returnValue;
            }
        });
    }
}
