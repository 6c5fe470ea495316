/*
 * Robolectric tests of the cart, coupons, checkout and payment. The helpers chain in the app's
 * navigation order: search, cell and product find an item; buy and cotton put it in the cart;
 * rows, cart and totals read the cart list and amounts as strings. signIn, register and drawer log
 * in through Home's drawer, while checkout, addresses and confirm walk BuyNowActivity to an order
 * that orders reads back from Order History. Each helper follows the intent the previous step
 * started. The PostingWebView shadow records what the payment page posts instead of loading it,
 * and the test replays that post itself.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririnor.app.shoppingpallet.Activity.BuyNowActivity;
import com.bririnor.app.shoppingpallet.Activity.HomeActivity;
import com.bririnor.app.shoppingpallet.Activity.PaymentActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductListActivity;
import com.bririnor.app.shoppingpallet.Activity.RegistrationActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTest {
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The URL and body of the latest post, kept for assertions and for replaying the request.
         */
        String url; byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    static View v(Activity a) {
        // The decor view also holds the app bar, so views found from it can be anywhere in the
        // window.
        return a.getWindow().getDecorView();
    }

    static void drawer(HomeActivity home, int position) throws Exception {
        ExpandableListView exp = (ExpandableListView) home.findViewById(R.id.exp);
        // Waits until a child exists at that index; performItemClick uses the child directly, so
        // the position must be visible.
        waitFor(() -> exp.getChildCount() > position);
        exp.performItemClick(exp.getChildAt(position), position, exp.getItemIdAtPosition(position));
    }

    static void signIn(String email) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Expects the app to have just started LoginActivity, and signs in with the fixed test
        // password.
        assertTrue(intent.getComponent().getClassName().endsWith(".LoginActivity"));
        assertTrue(login(intent, email, "secret1").isFinishing());
    }

    static HomeActivity signIn(HomeActivity home, String email) throws Exception {
        // Drawer item 1 opens Login; after a successful login the app starts Home again.
        drawer(home, 1);
        signIn(email);
        return next(HomeActivity.class);
    }

    static String register(HomeActivity home) throws Exception {
        // nanoTime makes each email distinct, so repeated registrations do not collide on the
        // server.
        String email = "cart" + System.nanoTime() + "@shop.example";
        drawer(home, 2);
        RegistrationActivity r = next(RegistrationActivity.class);
        fill(r, new int[]{R.id.user_fname, R.id.user_lname, R.id.user_email, R.id.user_code, R.id.user_number, R.id.user_address1,
                R.id.user_city, R.id.user_pincode, R.id.user_password, R.id.user_confirmpassd},
                "Cart", "User", email, "91", "9812345678", "1 Test Road", "Pune", "411001", "secret1", "secret1");
        // pick waits for the item to appear, so spinner lists that fill asynchronously are
        // handled.
        pick(r, R.id.user_country, "India");
        pick(r, R.id.user_state, "Karnataka");
        click(v(r), R.id.btn_registration);
        waitFor(r::isFinishing);
        return email;
    }

    static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) type(v(a), ids[i], values[i]);
    }

    static void pick(Activity a, int id, String item) throws Exception {
        Spinner sp = (Spinner) a.findViewById(id);
        String real = "robolectric.useRealSpinnerSelection";
        waitFor(() -> {
            // Starts at 1 to skip the placeholder at position 0; the wait repeats until the item
            // is present.
            for (int i = 1; i < sp.getCount(); i++) if (item.equals(sp.getItemAtPosition(i))) {
                // The property is set only around this single setSelection call and cleared right
                // after it.
                System.setProperty(real, "true");
                sp.setSelection(i);
                System.clearProperty(real);
                return true;
            }
            return false;
        });
        // Waits until the spinner has no layout pending after the selection.
        waitFor(() -> !sp.isLayoutRequested());
    }

    static SearchActivity search(HomeActivity home, String word) throws Exception {
        type(v(home), R.id.home_search, word);
        click(v(home), R.id.home_search_btn);
        SearchActivity s = next(SearchActivity.class);
        GridView grid = (GridView) s.findViewById(R.id.gridViewSearch);
        // Unlike BrowseTest's grid, this requires at least one cell, so a search with no match
        // would time out here.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return s;
    }

    static View cell(SearchActivity s, String name) {
        GridView grid = (GridView) s.findViewById(R.id.gridViewSearch);
        // Searches only laid-out children, and fails with the product name when none matches.
        for (int i = 0; i < grid.getChildCount(); i++) if (text(grid.getChildAt(i), R.id.search_name).equals(name)) return grid.getChildAt(i);
        throw new AssertionError(name);
    }

    static ProductDisplayActivity product() throws Exception {
        ProductDisplayActivity p = next(ProductDisplayActivity.class);
        // A non-empty product name shows that the details have loaded.
        waitFor(() -> !text(v(p), R.id.txtname).isEmpty());
        return p;
    }

    static String buy(ProductDisplayActivity p, String size, String pieces) throws Exception {
        // A null size skips the spinner, which is how the missing-size refusal is tested.
        if (size != null) pick(p, R.id.sp_size, size);
        type(v(p), R.id.dis_piece, pieces);
        click(v(p), R.id.ll_buy_now);
        // Returns the latest toast, which may be an older one if this step showed none.
        return toast();
    }

    static ProductListActivity cotton(HomeActivity home, String pieces) throws Exception {
        // Cotton Shirt has sizes, so its cart button opens the product page instead of adding it.
        click(cell(search(home, "Cotton"), "Cotton Shirt"), R.id.btn_2);
        ProductDisplayActivity p = product();
        buy(p, "Medium", pieces);
        click(v(p), R.id.cart);
        return next(ProductListActivity.class);
    }

    static List<String> rows(Activity a, int id, int... columns) throws Exception {
        ListView list = (ListView) a.findViewById(id);
        // Waits until every row is a laid-out child, so the getChildAt loop covers the whole list.
        waitFor(() -> list.getAdapter() != null && !list.isLayoutRequested() && list.getChildCount() == list.getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = "";
            for (int c : columns) row += " | " + text(list.getChildAt(i), c);
            // Drops the leading " | ": columns a and b give " | a | b", which becomes "a | b".
            rows.add(row.substring(3));
        }
        return rows;
    }

    static View row(Activity a, int id, int position) {
        return ((ListView) a.findViewById(id)).getChildAt(position);
    }

    static String cart(Activity c) throws Exception {
        // Each row reads as name, unit price and quantity.
        return rows(c, R.id.listView, R.id.tvSubCategoryName, R.id.price, R.id.qty).toString();
    }

    /** Types a quantity into the first cart row and presses Enter there. */
    static void enter(Activity c, String qty) throws Exception {
        // Called for its wait, so the first row exists before it is edited.
        cart(c);
        View q = row(c, R.id.listView, 0).findViewById(R.id.qty);
        ((TextView) q).setText(qty);
        // Both key down and key up are dispatched, as a real key press would send them.
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        q.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static String totals(Activity c) {
        // The label is VAT when the VAT row is shown, otherwise CST.
        String s = c.findViewById(R.id.vatlin).isShown() ? "VAT" : "CST";
        for (int id : new int[]{R.id.txt_sub_total_val, R.id.vattxt, R.id.addvattxt, R.id.csttxt, R.id.txt_order_total_val})
            if (c.findViewById(id).isShown()) s += String.format(Locale.ROOT, " %.2f", Double.parseDouble(text(v(c), id).substring(3)));
        return s;
    }

    static void settle() throws Exception {
        // Passes when there is no dialog, when the latest one is not a ProgressDialog, or when it
        // has closed.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    static void press(AlertDialog dialog) throws Exception {
        // Presses the positive button and waits for the dialog to close.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    static String coupon(Activity c, String code) throws Exception {
        type(v(c), R.id.edt_promotion, code);
        click(v(c), R.id.btn_apply);
        settle();
        // Joins the discount label, the discount amount and the totals.
        return text(v(c), R.id.discountlbl) + " " + text(v(c), R.id.discounttxt) + " " + totals(c);
    }

    static BuyNowActivity checkout(HomeActivity home) throws Exception {
        SearchActivity s = search(home, "Shirt");
        // Linen Shirt has no sizes, so its cart button adds it directly.
        click(cell(s, "Linen Shirt"), R.id.btn_2);
        click(v(s), R.id.cart);
        click(v(next(ProductListActivity.class)), R.id.btn_checkout);
        BuyNowActivity b = next(BuyNowActivity.class);
        // Opens the first checkout section so the address choices are reachable.
        click(v(b), R.id.first);
        return b;
    }

    static List<String> addresses(BuyNowActivity b) throws Exception {
        // Fetches the saved addresses and waits for the progress dialog before reading the rows.
        click(v(b), R.id.existing);
        settle();
        return rows(b, R.id.listView2, R.id.address_name, R.id.address_lines);
    }

    static void confirm(BuyNowActivity b, int address, int method) throws Exception {
        ((ListView) b.findViewById(R.id.listView2)).performItemClick(row(b, R.id.listView2, address), address, address);
        click(v(b), R.id.second);
        click(v(b), method);
        click(v(b), R.id.btn_pay_now);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Placing the order first asks for confirmation, which is accepted here.
        assertEquals("Are You Sure to confirm this Order", shadowOf(dialog).getMessage());
        press(dialog);
    }

    static String orders(HomeActivity home) throws Exception {
        // Drawer items 1 and then 2 lead to the order list.
        drawer(home, 1);
        drawer(home, 2);
        waitFor(() -> home.findViewById(R.id.order_list) != null);
        List<String> rows = rows(home, R.id.order_list, android.R.id.text1);
        // The order number and the dash-separated date that follows three spaces become "N DATE",
        // so the assertions do not depend on server ids or the day; an empty list returns the
        // not-found text instead.
        return rows.isEmpty() ? text(v(home), R.id.text_nofound) : rows.toString().replaceAll("\\d+   [\\d-]+", "N DATE");
    }

    /** The grid puts a product without sizes straight into the cart; the product page adds one with a size and quantity. */
    @Test
    public void addsToCartFromGridAndProductPage() throws Exception {
        SearchActivity s = search(LaunchTest.launch(), "Shirt");
        // The grid adds Linen Shirt straight to the cart, so the counter shows 1.
        click(cell(s, "Linen Shirt"), R.id.btn_2);
        assertEquals("1", text(v(s), R.id.cart_value));
        click(cell(s, "Cotton Shirt"), R.id.btn_2);
        ProductDisplayActivity p = product();
        // Starting from 1, two increments and one decrement leave 2 pieces.
        click(v(p), R.id.img_inc);
        click(v(p), R.id.img_inc);
        click(v(p), R.id.img_dec);
        assertEquals("2", text(v(p), R.id.dis_piece));
        assertEquals("Cotton Shirt[ Medium ] Added in Cart", buy(p, "Medium", "2"));
        assertEquals("2", text(v(p), R.id.cart_value));
        click(v(p), R.id.cart);
        // The cart lists rows in the order they were added, with the size in brackets.
        assertEquals("[Linen Shirt | 999.00 | 1, Cotton Shirt [Medium] | 649.00 | 2]", cart(next(ProductListActivity.class)));
    }

    /** A missing or sold-out size, too many pieces and a product already in the cart are refused. */
    @Test
    public void productPageAndGridRefuseWhatCannotBeAdded() throws Exception {
        SearchActivity s = search(LaunchTest.launch(), "Shirt");
        click(cell(s, "Cotton Shirt"), R.id.btn_2);
        ProductDisplayActivity p = product();
        // Decrementing at 1 keeps the count at 1.
        click(v(p), R.id.img_dec);
        assertEquals("1", text(v(p), R.id.dis_piece));
        assertEquals("Please Select Size..", buy(p, null, "1"));
        assertEquals("Product Out of stock..", buy(p, "Big", "1"));
        assertEquals("Out Of Stock", text(v(p), R.id.txt_stock));
        // The stock is 15, so 16 pieces are refused and 15 are accepted.
        assertEquals("No more quantity..", buy(p, "Medium", "16"));
        assertEquals("Cotton Shirt Added..", buy(p, "Medium", "15"));
        assertEquals("Cotton Shirt[ Small ] Added in Cart", buy(p, "Small", "1"));
        // The same product and size is refused, but another size counts as a separate row, so the
        // cart holds 2.
        assertEquals("Cotton Shirt[ Medium ] Already in Cart", buy(p, "Medium", "1"));
        assertEquals("2", text(v(p), R.id.cart_value));
        click(cell(s, "Linen Shirt"), R.id.btn_2);
        assertEquals("3", text(v(s), R.id.cart_value));
        // The second grid add of a product without sizes is refused with a toast.
        click(cell(s, "Linen Shirt"), R.id.btn_2);
        assertEquals("Linen Shirt Already in Cart", toast());
    }

    /** In zone 1485 the cart shows VAT and additional VAT; a deleted row, a new quantity and P and F coupons recompute it.
     *  Enter in the quantity field saves once; too many or unreadable pieces save nothing; a new quantity drops the coupon. */
    @Test
    public void cartTotalsFollowRowsQuantitiesAndCoupons() throws Exception {
        // The demo account is in zone 1485, so VAT applies.
        HomeActivity home = signIn(LaunchTest.launch(), "demo@shop.example");
        click(cell(search(home, "Box"), "Puzzle Box"), R.id.btn_2);
        ProductListActivity c = cotton(home, "2");
        assertEquals("[Puzzle Box | 349.00 | 1, Cotton Shirt [Medium] | 649.00 | 2]", cart(c));
        // 349 + 2 × 649 = 1647; VAT at 4% is 65.88, additional VAT at 1% is 16.47, and the total
        // is 1729.35.
        assertEquals("VAT 1647.00 65.88 16.47 1729.35", totals(c));
        click(row(c, R.id.listView, 0), R.id.delete_produce);
        assertEquals("[Cotton Shirt [Medium] | 649.00 | 2]", cart(c));
        // Deleting Puzzle Box leaves 1298, giving 51.92 VAT, 12.98 additional VAT and a total of
        // 1362.90.
        assertEquals("VAT 1298.00 51.92 12.98 1362.90", totals(c));
        type(row(c, R.id.listView, 0), R.id.qty, "3");
        // The edit button saves the typed quantity: 3 × 649 = 1947.
        click(row(c, R.id.listView, 0), R.id.edit_product);
        assertEquals("[Cotton Shirt [Medium] | 649.00 | 3]", cart(c));
        assertEquals("VAT 1947.00 77.88 19.47 2044.35", totals(c));
        // Enter saves through the same check, so 16 is refused against the stock of 15.
        enter(c, "16");
        assertEquals("Available quantity is only 15 . so, please enter proper quantity.", toast());
        // A quantity too large to read leaves the cart and totals unchanged.
        enter(c, "99999999999");
        assertEquals("VAT 1947.00 77.88 19.47 2044.35", totals(c));
        // SAVE10 takes 10% of 1947, which is 194.7, so 2044.35 becomes 1849.65; FLAT50 takes 50,
        // giving 1994.35.
        assertEquals("Coupon (SAVE10) Rs.194.7 VAT 1947.00 77.88 19.47 1849.65", coupon(c, "SAVE10"));
        assertEquals("Coupon (FLAT50) Rs.-50.0 VAT 1947.00 77.88 19.47 1994.35", coupon(c, "FLAT50"));
        // A new quantity removes the coupon, so its discount row is hidden and the totals go back
        // to having no coupon.
        enter(c, "2");
        assertEquals("[Cotton Shirt [Medium] | 649.00 | 2]", cart(c));
        assertFalse(c.findViewById(R.id.lindiscount).isShown());
        assertEquals("VAT 1298.00 51.92 12.98 1362.90", totals(c));
    }

    /** Logged out or outside zone 1485 the cart shows CST; a quantity above the stock and an unknown coupon are refused. */
    @Test
    public void cartChargesCstOutsideZone1485AndRefusesBadInput() throws Exception {
        HomeActivity home = LaunchTest.launch();
        // A freshly registered account is outside zone 1485, so CST is charged.
        String email = register(home);
        ProductListActivity c = cotton(home, "1");
        // CST at 5% of 649 is 32.45, giving a total of 681.45.
        assertEquals("CST 649.00 32.45 681.45", totals(c));
        // Checking out while logged out starts Login; after login the cart is shown again.
        click(v(c), R.id.btn_checkout);
        signIn(email);
        c = next(ProductListActivity.class);
        assertEquals("CST 649.00 32.45 681.45", totals(c));
        type(row(c, R.id.listView, 0), R.id.qty, "16");
        click(row(c, R.id.listView, 0), R.id.edit_product);
        assertEquals("Available quantity is only 15 . so, please enter proper quantity.", toast());
        assertEquals("CST 649.00 32.45 681.45", totals(c));
        // An unknown coupon opens a warning dialog and leaves the totals unchanged.
        coupon(c, "NOPE");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid coupon", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Warning: Coupon is either invalid"));
        assertEquals("CST 649.00 32.45 681.45", totals(c));
    }

    /** Where the decimal separator is a comma the cart still reads its prices and adds them up. */
    @Test
    public void cartTotalsWithDecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ProductListActivity c = cotton(LaunchTest.launch(), "1");
            assertEquals("[Cotton Shirt [Medium] | 649.00 | 1]", cart(c));
            assertEquals("CST 649.00 32.45 681.45", totals(c));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Checkout lists and adds addresses on the server and places a cash-on-delivery order that Order History shows;
     *  an order the network fails to place is reported. */
    @Test
    public void checkoutPlacesCashOnDeliveryOrder() throws Exception {
        HomeActivity home = LaunchTest.launch();
        // Registers a new user and signs in with that account, whose registration address becomes
        // its first saved address.
        signIn(register(home));
        BuyNowActivity b = checkout(next(HomeActivity.class));
        assertEquals("[Cart User | 1 Test Road, Pune - 411001, India]", addresses(b).toString());
        click(v(b), R.id.newadd);
        pick(b, R.id.user_country, "India");
        pick(b, R.id.user_state, "Delhi");
        fill(b, new int[]{R.id.pay_user_fname, R.id.pay_user_last, R.id.pay_user_add, R.id.pay_user_city, R.id.pay_user_postcode},
                "Cart", "Office", "9 Ring Road", "Delhi", "110001");
        // The new address is saved on the server and then listed as the second address.
        click(v(b), R.id.saveadd);
        waitFor(() -> "Address Added..".equals(toast()));
        assertEquals("Cart Office | 9 Ring Road, Delhi - 110001, India", addresses(b).get(1));
        // Saves the default ProxySelector and replaces it with one that sends every connection
        // through a SOCKS proxy on local port 1, so the order request fails; the finally block
        // restores it.
        ProxySelector net = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            confirm(b, 1, R.id.codrd);
            settle();
        } finally {
            ProxySelector.setDefault(net);
        }
        assertEquals("Order not placed.. Please try again", toast());
        // The same order succeeds once the network is back, and its success dialog is then
        // accepted.
        confirm(b, 1, R.id.codrd);
        settle();
        press(ShadowAlertDialog.getLatestAlertDialog());
        home = next(HomeActivity.class);
        assertEquals("[Order #N DATE\nStatus: Pending   Total: Rs.1128.95]", orders(home));
        // Placing the order empties the cart.
        assertEquals("0", text(v(search(home, "Shirt")), R.id.cart_value));
    }

    /** Checkout wants an address and a delivery method; a new address with an empty field shows that field's error. */
    @Test
    public void checkoutRequiresAddressAndDeliveryMethod() throws Exception {
        BuyNowActivity b = checkout(signIn(LaunchTest.launch(), "demo@shop.example"));
        click(v(b), R.id.btn_pay_now);
        assertEquals("Please Select Address", toast());
        click(v(b), R.id.newadd);
        click(v(b), R.id.saveadd);
        assertEquals("Please Enter FirstName", ((TextView) b.findViewById(R.id.pay_user_fname)).getError().toString());
        assertEquals("Demo User | 12 MG Road, Pune - 411001, India", addresses(b).get(0));
        ((ListView) b.findViewById(R.id.listView2)).performItemClick(row(b, R.id.listView2, 0), 0, 0);
        click(v(b), R.id.btn_pay_now);
        assertEquals("Please Select Delivery Method", toast());
    }

    /** An unpaid online payment returns Home with the failure and places no order; a paid one, reported on the bridge's thread, places it. */
    @Test
    @Config(shadows = PostingWebView.class)
    public void onlinePaymentPlacesOrderOnlyWhenPaid() throws Exception {
        HomeActivity home = LaunchTest.launch();
        signIn(register(home));
        BuyNowActivity b = checkout(next(HomeActivity.class));
        addresses(b);
        confirm(b, 0, R.id.onlinerd);
        PaymentActivity pay = next(PaymentActivity.class);
        WebView web = (WebView) pay.findViewById(R.id.webView);
        PostingWebView shadow = Shadow.extract(web);
        // The payment page posts to the stub server's payment path.
        assertEquals("https://store.example/ccavenue/", shadow.url);
        // The body's shipping and payment ids must be equal, as the \1 backreference requires.
        assertTrue(new String(shadow.data).matches("customer_id=\\d+&customer_shipping_id=(\\d+)&customer_payment_id=\\1&total=1098.95"));
        // The test sends the recorded post itself, following redirects, to get the page the
        // WebView would end on.
        HttpResponse<String> page = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build().send(
                HttpRequest.newBuilder(URI.create(shadow.url)).header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofByteArray(shadow.data)).build(), HttpResponse.BodyHandlers.ofString());
        // Reporting the final page as finished makes the app load a javascript: URL that calls the
        // HtmlViewer bridge.
        shadow.getWebViewClient().onPageFinished(web, page.uri().toString());
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:HtmlViewer.showHTML("));
        Object js = shadow.getJavascriptInterface("HtmlViewer");
        // The bridge method is reached through reflection and made accessible before it is
        // invoked.
        Method show = js.getClass().getMethod("showHTML", String.class);
        show.setAccessible(true);
        // Passing the unpaid page's body reports a failure, returns to Home and places no order.
        show.invoke(js, page.body());
        home = next(HomeActivity.class);
        assertEquals("Payment Failed.. Please try again", toast());
        b = checkout(home);
        addresses(b);
        confirm(b, 0, R.id.onlinerd);
        PaymentActivity paid = next(PaymentActivity.class);
        Object bridge = Shadow.<PostingWebView>extract(paid.findViewById(R.id.webView)).getJavascriptInterface("HtmlViewer");
        // Success data is passed to the bridge on a separate thread, as a WebView calls its bridge
        // off the main thread; get waits and rethrows any failure.
        FutureTask<Object> call = new FutureTask<>(() -> show.invoke(bridge,
                "{\"order_status\":\"Success\",\"status_code\":\"2\",\"tracking_id\":\"T1\",\"bank_ref_no\":\"B1\"}"));
        new Thread(call).start();
        call.get();
        // waitFor runs the main looper so that the work the bridge posted can finish the activity.
        waitFor(paid::isFinishing);
        home = next(HomeActivity.class);
        assertEquals("Success: Your order has been placed!", toast());
        assertEquals("[Order #N DATE\nStatus: Pending   Total: Rs.1098.95]", orders(home));
    }
}
