/*
 * Robolectric tests of browsing: Home's banners and tiles, the drawer's categories and information
 * pages, search, the product page and favourites. Each test opens Home or another activity, acts
 * through AppTest's type and click helpers, and follows each started intent with next. Helpers
 * such as grid and tap wrap waitFor so that results loaded from the stub server are read only once
 * they are laid out. The expected strings are the stub server's catalogue data, and toasts and
 * started intents are shared global state read in the order the app produces them.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.Activity.FavListActivity;
import com.bririnor.app.shoppingpallet.Activity.HomeActivity;
import com.bririnor.app.shoppingpallet.Activity.LoginActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.RegistrationActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.Adapters.TempSearchAdapter;
import com.bririnor.app.shoppingpallet.fragment.FragmentComon;
import com.bririnor.app.shoppingpallet.fragment.FragmentProductList;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {
    /**
     * The seven Home tile image views in screen order; once a tile has loaded, its tag holds its
     * category id.
     */
    static final int[] TILES = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7};

    static Intent started() {
        // Consumes the next started intent and returns null when nothing was started, which lets
        // tests assert that there was no navigation.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static HomeActivity home() {
        return open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    static GridView grid(android.app.Activity a, Adapter old) throws Exception {
        GridView g = (GridView) a.findViewById(R.id.gridViewSearch);
        // The adapter must differ from old, so a grid still showing earlier results is not
        // mistaken for the new ones; children must be laid out unless the result is empty.
        waitFor(() -> g.getAdapter() != null && g.getAdapter() != old && (g.getChildCount() > 0 || g.getCount() == 0));
        return g;
    }

    static List<String> names(AdapterView<?> list, int id) {
        List<String> names = new ArrayList<>();
        // getView with a null convertView inflates a fresh row for each position, so every name is
        // read, including rows that are not on screen.
        for (int i = 0; i < list.getCount(); i++) names.add(text(list.getAdapter().getView(i, null, list), id));
        return names;
    }

    static void tap(ExpandableListView list, long packed) throws Exception {
        // The flat index depends on which groups are expanded, so it is computed after any
        // expandGroup call.
        int flat = list.getFlatListPosition(packed);
        list.setSelection(flat);
        // getChildAt indexes only visible children, so the row is scrolled into view and the test
        // waits for layout before clicking it.
        waitFor(() -> flat >= list.getFirstVisiblePosition() && flat <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        // A single looper round lets the work that the click handler posted run.
        waitFor(() -> true);
    }

    static void openTile(HomeActivity home) throws Exception {
        // The tag appears only after the tile has loaded; a click before that would have no
        // category to open.
        waitFor(() -> home.findViewById(R.id.image1).getTag() != null);
        click(home.findViewById(android.R.id.content), R.id.image1);
    }

    static View cell(GridView g, int i, int id) {
        return g.getChildAt(i).findViewById(id);
    }

    /** Home: the server's banners in the slider, the seven tiles' images and categories; a tile opens its category. */
    @Test
    public void homeShowsBannersAndTilesThatOpenTheirCategory() throws Exception {
        HomeActivity home = LaunchTest.launch();
        SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
        waitFor(() -> {
            // Every tile's drawable must be the class Picasso sets once an image is loaded, and
            // the slider must have a current slide.
            for (int id : TILES) if (!(((ImageView) home.findViewById(id)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable"))) return false;
            return slider.getCurrentSlider() != null;
        });
        TreeSet<String> banners = new TreeSet<>();
        // Visits the three slides; the TreeSet sorts the names, so the slider's order does not
        // matter.
        for (int i = 0; i < 3; i++) {
            slider.setCurrentPosition(i);
            // Strips the shared image address prefix so only the file name is compared.
            banners.add(slider.getCurrentSlider().getUrl().replace("https://store.example/image/", ""));
        }
        assertEquals("[green.png, orange.png, teal.png]", banners.toString());
        List<Object> tags = new ArrayList<>();
        for (int id : TILES) tags.add(home.findViewById(id).getTag());
        assertEquals("[21, 22, 31, 33, 41, 42, 51]", tags.toString());

        click(home.findViewById(android.R.id.content), R.id.image1);
        SearchActivity search = next(SearchActivity.class);
        GridView g = grid(search, null);
        assertEquals("[Cotton Shirt, Linen Shirt]", names(g, R.id.search_name).toString());
        // The toolbar title is set asynchronously, so the test waits for it instead of asserting
        // at once.
        waitFor(() -> text(search.findViewById(R.id.app_bar), R.id.toolbar_title).equals("Shirts"));
    }

    /** Turned while Home, then the best sellers, still load: the old screen's late reply is dropped, the new screen fills in. */
    @Test
    public void homeAndBestSellersTurnedWhileLoadingFillTheNewScreen() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Redirects AsyncTask work into the held list instead of running it, so the first
        // instance's loads are still pending when it is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Destroys the first Home and creates a new one; the new instance's loads are held as
        // well.
        c.recreate();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs every held task after the executor is restored, so replies for both the destroyed
        // and the new screen arrive, and only the new screen is checked.
        for (Runnable r : held) r.run();
        waitFor(() -> c.get().findViewById(R.id.image7).getTag() != null && ((SliderLayout) c.get().findViewById(R.id.slider)).getCurrentSlider() != null);
        assertEquals("21", c.get().findViewById(R.id.image1).getTag());

        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Starts the best-sellers load; the test waits until exactly one task is held before
        // turning the screen.
        c.get().OnDrawerItemClick(0, 0, "");
        waitFor(() -> held.size() == 1);
        c.recreate();
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable r : held) r.run();
        // Six best sellers must fill the grid of the recreated screen.
        assertEquals(6, grid(c.get(), null).getCount());
    }

    /** Drawer: stored categories with children, a child opens its category, a top category shows best sellers, Information pages, Login and Register. */
    @Test
    public void drawerOpensCategoriesBestSellersInformationLoginAndRegister() throws Exception {
        HomeActivity home = LaunchTest.launch();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ExpandableListView cats = (ExpandableListView) home.findViewById(R.id.expand_navagation_drawer);
        ExpandableListAdapter a = cats.getExpandableListAdapter();
        StringBuilder tree = new StringBuilder();
        // Builds one "group: child child;" section per category from the adapter items' string
        // forms.
        for (int gr = 0; gr < a.getGroupCount(); gr++) {
            tree.append(a.getGroup(gr)).append(":");
            for (int c = 0; c < a.getChildrenCount(gr); c++) tree.append(" ").append(a.getChild(gr, c));
            tree.append(";");
        }
        assertEquals("Men: Shirts~21 Trousers~22 Shoes~23;Women: Dresses~31 Tops~32 Bags~33;Kids: T-Shirts~41 Toys~42;"
                + "Home & Kitchen: Bedding~51 Cookware~52;", tree.toString());

        // Expands Women so its children have flat positions; child 2 of group 1 is Bags.
        cats.expandGroup(1);
        tap(cats, ExpandableListView.getPackedPositionForChild(1, 2));
        SearchActivity bags = next(SearchActivity.class);
        assertEquals("[Leather Bag]", names(grid(bags, null), R.id.search_name).toString());
        waitFor(() -> text(bags.findViewById(R.id.app_bar), R.id.toolbar_title).equals("Bags"));

        // Tapping a top-level group instead of a child puts the best-sellers fragment in the frame
        // container.
        tap(cats, ExpandableListView.getPackedPositionForGroup(0));
        assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentProductList);
        GridView best = grid(home, null);
        assertTrue(best.getAdapter() instanceof TempSearchAdapter);
        assertEquals("[Cotton Shirt, Running Shoes, Silk Top, Kids T-Shirt, Puzzle Box, Steel Pan]", names(best, R.id.search_name).toString());
        // The first cell shows its special price of 649.00 as its price.
        assertEquals("Rs.649.00", text(best.getChildAt(0), R.id.search_price));
        // Cell 1 is Running Shoes, which opens that product's page.
        best.getChildAt(1).performClick();
        ProductDisplayActivity shoes = next(ProductDisplayActivity.class);
        waitFor(() -> text(shoes.findViewById(android.R.id.content), R.id.txtname).equals("Running Shoes"));

        ExpandableListView exp = (ExpandableListView) home.findViewById(R.id.exp);
        exp.expandGroup(0);
        // The ten information children in order; each one tapped must replace the page with the
        // matching title.
        String[] titles = {"About Us", "Delivery Information", "Contact Support", "Shipping Charge", "Terms & Conditions",
                "Return Policies", "Cancellations", "Sales Query", "FAQ", "Site Map"};
        for (int i = 0; i < titles.length; i++) {
            tap(exp, ExpandableListView.getPackedPositionForChild(0, i));
            // The fragment is replaced on each tap, so its view is fetched again for every child.
            View page = home.getFragmentManager().findFragmentById(R.id.frame_container).getView();
            waitFor(() -> page.findViewById(R.id.info_title) != null && !text(page, R.id.info_title).isEmpty());
            assertTrue(home.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentComon);
            assertEquals(titles[i], text(page, R.id.info_title));
            if (i == 0) assertEquals("We sell clothing, toys and home goods across India.", text(page, R.id.info_description).trim());
        }
        // Groups 1 and 2 of the information list have no children and start Login and Registration
        // directly.
        tap(exp, ExpandableListView.getPackedPositionForGroup(1));
        next(LoginActivity.class);
        tap(exp, ExpandableListView.getPackedPositionForGroup(2));
        next(RegistrationActivity.class);
    }

    /** Search from Home's box (button and keyboard) and from SearchActivity's search view; no match gives an empty grid;
     *  an empty category id fetches nothing, nor does an intent whose action is not JSON. */
    @Test
    public void searchListsProductsWhoseNamesMatch() throws Exception {
        HomeActivity home = home();
        View root = home.findViewById(android.R.id.content);
        click(root, R.id.home_search_btn);
        // Searching with an empty box starts no activity.
        assertNull(started());
        type(root, R.id.home_search, "shirt");
        click(root, R.id.home_search_btn);
        // The controller is kept so the same activity can later receive new search intents.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, started()).setup();
        GridView g = grid(search.get(), null);
        assertEquals("[Cotton Shirt, Linen Shirt, Kids T-Shirt]", names(g, R.id.search_name).toString());

        type(root, R.id.home_search, "pan");
        ((EditText) home.findViewById(R.id.home_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Steel Pan]", names(grid(next(SearchActivity.class), null), R.id.search_name).toString());

        // newIntent delivers an ACTION_SEARCH query to the running activity; the old adapter is
        // passed to grid so the test waits for its replacement.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "train"));
        g = grid(search.get(), g.getAdapter());
        assertEquals("[Wooden Train]", names(g, R.id.search_name).toString());
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "umbrella"));
        g = grid(search.get(), g.getAdapter());
        assertEquals(0, g.getCount());
        // A search with no match still shows the grid, with zero items.
        assertEquals(View.VISIBLE, g.getVisibility());

        // An empty category id falls back to the search term, so only Steel Pan is expected.
        Intent pan = new Intent(home, SearchActivity.class).putExtra("search", "pan").putExtra("category_id", "");
        g = grid(open(SearchActivity.class, pan), null);
        // Waits until the latest dialog is no longer showing before reading the grid.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[Steel Pan]", names(g, R.id.search_name).toString());
        // An intent with the action "offers" fetches nothing, so the grid's adapter stays null and
        // the title stays "Search".
        SearchActivity none = open(SearchActivity.class, new Intent(home, SearchActivity.class).setAction("offers"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((GridView) none.findViewById(R.id.gridViewSearch)).getAdapter());
        assertEquals("Search", text(none.findViewById(R.id.app_bar), R.id.toolbar_title));
    }

    /** Product page from a tile's grid: details, discount, image pager and dots, sizes with their stock, pincode answers and error. */
    @Test
    public void productPageShowsDetailsSizesAndPincodeCheck() throws Exception {
        HomeActivity home = home();
        openTile(home);
        GridView g = grid(next(SearchActivity.class), null);
        // Clicks the first cell at position 0, Cotton Shirt, which opens its product page.
        g.performItemClick(g.getChildAt(0), 0, 0);
        ProductDisplayActivity p = next(ProductDisplayActivity.class);
        View v = p.findViewById(android.R.id.content);
        waitFor(() -> text(v, R.id.txtname).equals("Cotton Shirt"));
        assertEquals("Cotton Shirt", text(p.findViewById(R.id.app_bar), R.id.toolbar_title));
        // Joins the fields with spaces into one assertion; the discount is (799 - 649) / 799 ≈
        // 18.8%, shown as -19%.
        assertEquals("Rs.799.00 Rs.649.00 -19% SH-101 In Stock", text(v, R.id.dis_price) + " " + text(v, R.id.special_dis_price) + " "
                + text(v, R.id.txt_discount) + " " + text(v, R.id.dis_product_code_value) + " " + text(v, R.id.txt_stock));
        assertEquals("Soft cotton shirt with a button-down collar.", text(v, R.id.txt_description).trim());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.slider);
        // The adapter holds two images, but the pager lays out its pages later, so the child count
        // is awaited.
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals(View.VISIBLE, p.findViewById(R.id.titles).getVisibility());

        Spinner sizes = (Spinner) p.findViewById(R.id.sp_size);
        assertEquals(View.VISIBLE, p.findViewById(R.id.spinnerle).getVisibility());
        // Position 0 is the "Select" placeholder, followed by the three sizes.
        assertEquals("[Select, Small, Medium, Big]", names(sizes, android.R.id.text1).toString());
        // Size 3 (Big) has no stock and size 1 (Small) does; the stock text follows each
        // selection.
        sizes.setSelection(3);
        waitFor(() -> text(v, R.id.txt_stock).equals("Out Of Stock"));
        sizes.setSelection(1);
        waitFor(() -> text(v, R.id.txt_stock).equals("In Stock"));

        // With no pincode the field shows an error and no check is made.
        click(v, R.id.img_pin);
        assertEquals("Please Enter Pincode", ((EditText) p.findViewById(R.id.dis_pin)).getError().toString());
        type(v, R.id.dis_pin, "411001");
        click(v, R.id.img_pin);
        waitFor(() -> text(v, R.id.txt_verify).equals("Delivery available at 411001"));
        type(v, R.id.dis_pin, "999999");
        click(v, R.id.img_pin);
        waitFor(() -> text(v, R.id.txt_verify).equals("Sorry, we do not deliver to 999999"));
    }

    /** Where the decimal separator is a comma the product page still shows its product. */
    @Test
    public void productPageLoadsWithDecimalComma() throws Exception {
        // The default locale is saved and restored in finally so that later tests keep their own
        // locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Opens the product page directly with a product_id extra instead of through a grid.
            View v = open(ProductDisplayActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDisplayActivity.class)
                    .putExtra("product_id", "51")).findViewById(android.R.id.content);
            waitFor(() -> text(v, R.id.txtname).equals("Linen Shirt"));
            assertEquals("Light linen shirt for warm days.", text(v, R.id.txt_description).trim());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Favourites: none yet says so; logged out the button asks to log in; logged in it adds on the server, lists and deletes. */
    @Test
    public void favouritesNeedLoginThenListAndDelete() throws Exception {
        HomeActivity home = home();
        openTile(home);
        SearchActivity search = next(SearchActivity.class);
        View bar = search.findViewById(R.id.app_bar);
        GridView g = grid(search, null);
        // With no favourites, the favourites button only shows a toast and starts nothing.
        click(bar, R.id.fav);
        assertEquals("There is no Favourite list", toast());
        assertNull(started());

        // Pressing the favourite button on a cell while logged out starts LoginActivity.
        cell(g, 0, R.id.btn_1).performClick();
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logs in through the very intent the app started; success finishes the login screen.
        LoginActivity done = login(login, "demo@shop.example", "secret1");
        waitFor(done::isFinishing);
        // After login no further activity is started, so the user stays on the search screen.
        assertNull(started());

        cell(g, 0, R.id.btn_1).performClick();
        // The toolbar counter reflects each favourite the server has added.
        waitFor(() -> text(bar, R.id.fav_value).equals("1"));
        cell(g, 1, R.id.btn_1).performClick();
        waitFor(() -> text(bar, R.id.fav_value).equals("2"));
        click(bar, R.id.fav);
        FavListActivity favs = next(FavListActivity.class);
        ListView list = (ListView) favs.findViewById(R.id.listView);
        assertEquals("[Cotton Shirt, Linen Shirt]", names(list, R.id.tvSubCategoryName).toString());
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.delete_produce).performClick();
        // Checked without waiting: the delete updates the list right away.
        assertEquals("[Linen Shirt]", names(list, R.id.tvSubCategoryName).toString());
    }

    /** A special price with its discount, and the size choice, show only for products that have them, in the grid and on the page. */
    @Test
    public void specialPriceAndSizesShowOnlyWhenPresent() throws Exception {
        openTile(home());
        GridView g = grid(next(SearchActivity.class), null);
        // Declares two TextViews at once: the price of cell 0 (with a special price) and of cell 1
        // (without).
        TextView price = (TextView) cell(g, 0, R.id.search_price), plain = (TextView) cell(g, 1, R.id.search_price);
        assertEquals("Rs.799.00 Rs.649.00 -19%", price.getText() + " " + text(g.getChildAt(0), R.id.special_price) + " " + text(g.getChildAt(0), R.id.txt_discount));
        // The original price is struck through when a special price is shown.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // For the plain product the strike flag is 0, the special price is GONE (8) and the
        // discount is INVISIBLE (4).
        assertEquals("Rs.999.00 0 8 4", plain.getText() + " " + (plain.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) + " "
                + cell(g, 1, R.id.special_price).getVisibility() + " " + cell(g, 1, R.id.txt_discount).getVisibility());
        g.performItemClick(g.getChildAt(1), 1, 1);
        ProductDisplayActivity p = next(ProductDisplayActivity.class);
        View v = p.findViewById(android.R.id.content);
        waitFor(() -> text(v, R.id.txtname).equals("Linen Shirt"));
        // On the page of a product without a special price or sizes, the special price, discount
        // and size row are all GONE (8).
        assertEquals("Rs.999.00 8 8 8", text(v, R.id.dis_price) + " " + p.findViewById(R.id.special_dis_price).getVisibility() + " "
                + p.findViewById(R.id.txt_discount).getVisibility() + " " + p.findViewById(R.id.spinnerle).getVisibility());
    }

    /** A favourite is kept once; deleting the last one leaves an empty list that says so. */
    @Test
    public void favouriteIsKeptOnceAndTheLastDeleteEmptiesTheList() throws Exception {
        // Logs in from a directly built intent; the app then starts Home, which next picks up.
        login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "demo@shop.example", "secret1");
        openTile(next(HomeActivity.class));
        SearchActivity search = next(SearchActivity.class);
        View bar = search.findViewById(R.id.app_bar);
        GridView g = grid(search, null);
        cell(g, 0, R.id.btn_1).performClick();
        waitFor(() -> text(bar, R.id.fav_value).equals("1"));
        // A second press for the same product only toasts, and the counter stays at 1.
        cell(g, 0, R.id.btn_1).performClick();
        waitFor(() -> "Cotton Shirt Already in Fav".equals(toast()));
        assertEquals("1", text(bar, R.id.fav_value));
        click(bar, R.id.fav);
        FavListActivity favs = next(FavListActivity.class);
        ListView list = (ListView) favs.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.delete_produce).performClick();
        // Deleting the only favourite leaves zero rows and the same message as when there never
        // were any.
        assertEquals(0, list.getCount());
        assertEquals("There is no Favourite list", toast());
    }
}
