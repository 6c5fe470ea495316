/*
 * Robolectric tests that drive registration, login, logout and the My Account screens through the
 * UI, starting from the launched home screen. They use helpers inherited from AppTest, such as
 * waitFor, next, type, click, text and toast. The expected server replies are written out in the
 * assertions. The helpers here navigate the drawer, fill and submit forms, read spinner and drawer
 * contents, and read customer_info back from the session. Each test instance gets its own email
 * address, so tests that register never clash.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bririnor.app.shoppingpallet.Activity.HomeActivity;
import com.bririnor.app.shoppingpallet.Activity.LoginActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.ProductListActivity;
import com.bririnor.app.shoppingpallet.Activity.RegistrationActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registration, login, logout and the My Account screens, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    /**
     * Seven characters, so it passes the six-character minimum. register and relogin both use it.
     */
    static final String PASSWORD = "secret9";
    /**
     * JUnit creates a new instance for each test method, and nanoTime makes each address distinct,
     * so a registration is not refused as already taken.
     */
    final String email = "c" + System.nanoTime() + "@shop.example";

    /**
     * The activity's content root, used as the search root for type, click and text.
     */
    static View root(android.app.Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /**
     * Returns the adapter's items as strings, in order, for comparing spinner contents.
     */
    static List<String> items(Adapter a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i).toString());
        return out;
    }

    /**
     * Returns the drawer's group labels, for example [Information, Login, Register] when logged
     * out.
     */
    static List<String> entries(HomeActivity home) {
        ExpandableListAdapter a = ((ExpandableListView) home.findViewById(R.id.exp)).getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getGroupCount(); i++) out.add(a.getGroup(i).toString());
        return out;
    }

    /**
     * Parses the session's customer_info and joins the requested values with single spaces;
     * info("firstname", "lastname") gives "Asha Rao". A missing key throws and fails the test.
     */
    static String info(String... keys) throws Exception {
        JSONObject info = new JSONObject(SessionHelper.getInstance(RuntimeEnvironment.getApplication()).getData("customer_info"));
        String out = "";
        for (String k : keys) out += (out.isEmpty() ? "" : " ") + info.getString(k);
        return out;
    }

    /**
     * Joins the displayed text of the given views with single spaces, in the order of ids.
     */
    static String shown(View v, int... ids) {
        String out = "";
        for (int id : ids) out += (out.isEmpty() ? "" : " ") + text(v, id);
        return out;
    }

    /**
     * Waits until a toast exists, then returns its text. drawer and search reset the toast record
     * first, so an older toast is not taken for the reply.
     */
    static String reply() throws Exception {
        waitFor(() -> toast() != null);
        return toast();
    }

    /**
     * Clicks a drawer entry: the group itself when child is null, otherwise the named child inside
     * that group. It returns the view of the fragment then in frame_container, or null if there is
     * none.
     */
    static View drawer(HomeActivity home, String group, String child) {
        ShadowToast.reset();
        ExpandableListView exp = (ExpandableListView) home.findViewById(R.id.exp);
        ExpandableListAdapter a = exp.getExpandableListAdapter();
        // The group must be in the current drawer; for example, My Account appears only after
        // login.
        int g = entries(home).indexOf(group), c = 0;
        if (child != null) {
            // The group is expanded as a user would expand it, then the children are scanned until
            // the label matches.
            exp.expandGroup(g);
            while (!a.getChild(g, c).equals(child)) c++;
        }
        View row = child == null ? a.getGroupView(g, false, null, exp) : a.getChildView(g, c, false, null, exp);
        // The packed position encodes the group, or the group and child. getFlatListPosition turns
        // it into the row index that performItemClick expects.
        long packed = child == null ? ExpandableListView.getPackedPositionForGroup(g) : ExpandableListView.getPackedPositionForChild(g, c);
        exp.performItemClick(row, exp.getFlatListPosition(packed), 0);
        // Idling the main looper runs the click's fragment transaction and any posted work before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment f = home.getFragmentManager().findFragmentById(R.id.frame_container);
        return f == null ? null : f.getView();
    }

    /**
     * Selects by label without animation, then idles so the spinner's selection listener runs
     * before the caller continues.
     */
    static void select(final Spinner spinner, String item) throws Exception {
        spinner.setSelection(items(spinner.getAdapter()).indexOf(item), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the errors on the given fields, clicks, and then reports every field still carrying
     * an error as "name: message", for example "user_fname: Please Enter FirstName". With
     * validators that stop at the first bad field, one field is named; "" means every field
     * passed.
     */
    static String refusal(View root, int button, int... fields) {
        for (int f : fields) ((EditText) root.findViewById(f)).setError(null);
        click(root, button);
        String out = "";
        for (int f : fields) {
            CharSequence e = ((EditText) root.findViewById(f)).getError();
            if (e != null) out += root.getResources().getResourceEntryName(f) + ": " + e;
        }
        return out;
    }

    /**
     * Edit Profile field ids, in the order the screen validates them.
     */
    static final int[] FIELDS = {R.id.edit_firstname, R.id.edit_lastname, R.id.edit_email, R.id.edit_telephone};
    /**
     * Registration field ids; register fills them from its values array by index.
     */
    static final int[] FORM = {R.id.user_fname, R.id.user_lname, R.id.user_email, R.id.user_number, R.id.user_address1,
            R.id.user_city, R.id.user_code, R.id.user_pincode, R.id.user_password, R.id.user_confirmpassd};

    /**
     * Opens Register from the drawer and picks India, then Maharashtra. Each wait holds until that
     * spinner's list has loaded: first the countries, then the chosen country's states.
     */
    static RegistrationActivity registration(HomeActivity home) throws Exception {
        drawer(home, "Register", null);
        RegistrationActivity reg = next(RegistrationActivity.class);
        final Spinner country = (Spinner) reg.findViewById(R.id.user_country), state = (Spinner) reg.findViewById(R.id.user_state);
        waitFor(() -> country.getAdapter() != null);
        select(country, "India");
        waitFor(() -> state.getAdapter() != null);
        select(state, "Maharashtra");
        return reg;
    }

    /**
     * Types the credentials and taps Login without waiting for the reply.
     */
    static void submit(LoginActivity login, String email, String password) {
        type(root(login), R.id.login_email, email);
        type(root(login), R.id.login_password, password);
        click(root(login), R.id.btn_login);
    }

    /**
     * A successful login is detected by LoginActivity finishing; the HomeActivity it started is
     * then returned.
     */
    static HomeActivity signIn(LoginActivity login, String email, String password) throws Exception {
        submit(login, email, password);
        waitFor(login::isFinishing);
        return next(HomeActivity.class);
    }

    /**
     * Fills all ten fields, submits, and waits for Registration to finish. It then logs in with
     * the new account on the Login screen that was opened, and returns Home.
     */
    HomeActivity register(final RegistrationActivity reg) throws Exception {
        // The values line up with FORM by index, and the two PASSWORD entries fill the password
        // and its confirmation.
        String[] values = {"Asha", "Rao", email, "9123456780", "5 Park Street", "Pune", "91", "411001", PASSWORD, PASSWORD};
        for (int i = 0; i < FORM.length; i++) type(root(reg), FORM[i], values[i]);
        click(root(reg), R.id.btn_registration);
        waitFor(reg::isFinishing);
        return signIn(next(LoginActivity.class), email, PASSWORD);
    }

    /**
     * A freshly registered, logged-in customer using this instance's email.
     */
    HomeActivity customer() throws Exception {
        return register(registration(LaunchTest.launch()));
    }

    /**
     * Opens Login directly, outside the drawer, and signs in again. The session is rebuilt from
     * the server's reply, which shows what the server stored.
     */
    static HomeActivity relogin(String email) throws Exception {
        return signIn(open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), email, PASSWORD);
    }

    /** Registration offers the server's countries and the chosen country's states, registers on the server and opens Login. */
    @Test
    public void registersWithServerCountriesAndStatesThenLogsIn() throws Exception {
        RegistrationActivity reg = registration(LaunchTest.launch());
        // The first entry is a prompt, placed ahead of the countries the server returned.
        assertEquals("[Select Country, India, United Kingdom, United States]", items(((Spinner) reg.findViewById(R.id.user_country)).getAdapter()).toString());
        assertEquals("[Select State, Karnataka, Maharashtra, Delhi, Tamil Nadu]", items(((Spinner) reg.findViewById(R.id.user_state)).getAdapter()).toString());
        HomeActivity home = register(reg);
        // After login, the session holds the values typed during registration, together with the
        // zone of the chosen state.
        assertEquals("Asha Rao " + email + " 9123456780 1485", info("firstname", "lastname", "email", "telephone", "zone_id"));
        // Once logged in, My Account replaces Login and Register.
        assertEquals("[Information, My Account]", entries(home).toString());
    }

    /** When the country changes twice before the states arrive, only the last country's states are offered and kept. */
    @Test
    public void registrationKeepsTheLastCountrysStates() throws Exception {
        drawer(LaunchTest.launch(), "Register", null);
        RegistrationActivity reg = next(RegistrationActivity.class);
        final Spinner country = (Spinner) reg.findViewById(R.id.user_country), state = (Spinner) reg.findViewById(R.id.user_state);
        waitFor(() -> country.getAdapter() != null);
        // Two countries are chosen back to back, before the states arrive. The wait holds until
        // Scotland is listed, so the list checked belongs to the second country.
        select(country, "India");
        select(country, "United Kingdom");
        waitFor(() -> state.getAdapter() != null && items(state.getAdapter()).contains("Scotland"));
        // Only the last country's states are offered; none of India's are mixed in.
        assertEquals("[Select State, England, Scotland]", items(state.getAdapter()).toString());
        select(state, "Scotland");
        register(reg);
        // The stored zone follows the state chosen last.
        assertEquals("3514", info("zone_id"));
    }

    /** Each registration check stops at the first bad field with its message; a taken email is refused with Error. */
    @Test
    public void registrationRefusesBadFieldsOneAtATime() throws Exception {
        RegistrationActivity reg = registration(LaunchTest.launch());
        View v = root(reg);
        // Each step pairs the error expected for the current form with a value then typed into
        // that field. Several values fail the next rule on purpose: "asha@shop" has no dot after
        // @, "12345" is not ten digits, "abc" is under six characters and "secret8" does not
        // match.
        String[][] steps = {{"user_fname: Please Enter FirstName", "Asha"}, {"user_lname: Please Enter LastName", "Rao"},
                {"user_email: Please Enter Email", "asha@shop"}, {"user_email: Email Formate Invalid", "demo@shop.example"},
                {"user_number: Please Enter Number", "12345"}, {"user_number: Number Formate Invalid", "9123456780"},
                {"user_address1: Please Enter Address", "5 Park Street"}, {"user_city: Please Enter City", "Pune"},
                {"user_code: Please Enter Mobile Code", "91"}, {"user_pincode: Please Enter pincode", "411001"},
                {"user_password: Please Enter Password", "abc"}, {"user_password: Password Should Contain 6 Character", PASSWORD},
                {"user_confirmpassd: Enter Confirm Password", "secret8"}, {"user_confirmpassd: Password Doesnot Match", PASSWORD}};
        for (String[] step : steps) {
            assertEquals(step[0], refusal(v, R.id.btn_registration, FORM));
            // The field id is recovered from the resource name before the colon.
            type(v, reg.getResources().getIdentifier(step[0].split(":")[0], "id", reg.getPackageName()), step[1]);
        }
        // No toast means no request was sent while any field was failing.
        assertNull(toast());
        assertEquals("", refusal(v, R.id.btn_registration, FORM));
        assertEquals("Error", reply());
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Login keeps the customer in the session and the drawer then offers My Account instead of Login and Register. */
    @Test
    public void loginKeepsCustomerAndShowsMyAccount() throws Exception {
        drawer(LaunchTest.launch(), "Login", null);
        // The demo customer, whose id is 1.
        HomeActivity home = signIn(next(LoginActivity.class), "demo@shop.example", "secret1");
        assertEquals("Success: You have logged in.", toast());
        assertEquals("1 1 Demo User demo@shop.example 9876543210 1 1485",
                info("customer_id", "customer_group_id", "firstname", "lastname", "email", "telephone", "address_id", "zone_id"));
        assertEquals("1", SessionHelper.getInstance(home).getData("customer_id"));
        assertEquals("[Information, My Account]", entries(home).toString());
    }

    /** From the grid's favourite button: a wrong password shows the server's error and stays logged out; the right one goes back. */
    @Test
    public void loginFromFavouriteRefusesWrongPasswordThenGoesBack() throws Exception {
        final SearchActivity search = search(LaunchTest.launch(), "Linen");
        GridView grid = (GridView) search.findViewById(R.id.gridViewSearch);
        // Tapping btn_1 on the first grid item while logged out opens Login.
        click(grid.getAdapter().getView(0, null, grid), R.id.btn_1);
        final LoginActivity login = next(LoginActivity.class);
        submit(login, "demo@shop.example", "wrong12");
        assertEquals("Warning: No match for E-Mail Address and/or Password.", reply());
        assertFalse(login.isFinishing());
        assertFalse(SessionHelper.getInstance(login).isLoggedIn());
        submit(login, "demo@shop.example", "secret1");
        waitFor(login::isFinishing);
        assertTrue(SessionHelper.getInstance(login).isLoggedIn());
        // A successful login here only finishes Login, returning to the search without starting
        // another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From the cart's checkout, login returns to the cart. */
    @Test
    public void loginFromCheckoutReturnsToCart() throws Exception {
        final SearchActivity search = search(LaunchTest.launch(), "Linen");
        GridView grid = (GridView) search.findViewById(R.id.gridViewSearch);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        final ProductDisplayActivity product = next(ProductDisplayActivity.class);
        waitFor(() -> !text(root(product), R.id.txtname).isEmpty());
        // Buy now adds the product to the cart. Checkout while logged out finishes the cart and
        // opens Login, and after login a new cart screen is started.
        click(root(product), R.id.ll_buy_now);
        assertEquals("Linen Shirt Added..", toast());
        click(root(product), R.id.cart);
        ProductListActivity cart = next(ProductListActivity.class);
        click(root(cart), R.id.btn_checkout);
        assertTrue(cart.isFinishing());
        final LoginActivity login = next(LoginActivity.class);
        submit(login, "demo@shop.example", "secret1");
        waitFor(login::isFinishing);
        next(ProductListActivity.class);
    }

    /** Logout from My Account forgets the customer and opens Home afresh with Login and Register. */
    @Test
    public void logoutForgetsCustomer() throws Exception {
        drawer(LaunchTest.launch(), "Login", null);
        HomeActivity home = signIn(next(LoginActivity.class), "demo@shop.example", "secret1");
        drawer(home, "My Account", "Logout");
        home = next(HomeActivity.class);
        // Logout leaves customer_info as empty text.
        assertEquals("", SessionHelper.getInstance(home).getData("customer_info"));
        assertFalse(SessionHelper.getInstance(home).isLoggedIn());
        assertEquals("[Information, Login, Register]", entries(home).toString());
    }

    /** Edit Profile shows the customer's details and saves changes on the server and in the session. */
    @Test
    public void editProfileSavesOnServerAndInSession() throws Exception {
        HomeActivity home = customer();
        View v = drawer(home, "My Account", "Edit Profile");
        assertEquals("Asha Rao " + email + " 9123456780", shown(v, FIELDS));
        // The prefix keeps the changed email unique to this run.
        String changed = "new" + email;
        type(v, R.id.edit_lastname, "Iyer");
        type(v, R.id.edit_email, changed);
        type(v, R.id.edit_telephone, "9000000001");
        click(v, R.id.btn_save);
        assertEquals("Success: Your account has been successfully updated.", reply());
        // The reply handler updates the session at once, before any relogin.
        assertEquals("Iyer " + changed, info("lastname", "email"));
        // Logging in again reloads the profile from the server, which shows that all four values
        // were saved there.
        relogin(changed);
        assertEquals("Asha Iyer " + changed + " 9000000001", info("firstname", "lastname", "email", "telephone"));
    }

    /** Edit Profile refuses an empty or malformed field as registration does, and an email another customer has. */
    @Test
    public void editProfileRefusesBadFields() throws Exception {
        View v = drawer(customer(), "My Account", "Edit Profile");
        String[][] cases = {{"edit_firstname", "", "Please Enter FirstName"}, {"edit_lastname", "", "Please Enter LastName"},
                {"edit_email", "", "Please Enter Email"}, {"edit_email", "asha.shop.example", "Email Formate Invalid"},
                {"edit_telephone", "", "Please Enter Number"}, {"edit_telephone", "98765", "Number Formate Invalid"}};
        // Each case blanks or corrupts one field, expects exactly that field's error, then
        // restores the previous text so the next case starts valid.
        for (String[] c : cases) {
            int id = v.getResources().getIdentifier(c[0], "id", v.getContext().getPackageName());
            String before = text(v, id);
            type(v, id, c[1]);
            assertEquals(c[0] + ": " + c[2], refusal(v, R.id.btn_save, FIELDS));
            type(v, id, before);
        }
        // No toast means no request was sent for any refused case.
        assertNull(toast());
        type(v, R.id.edit_email, "demo@shop.example");
        click(v, R.id.btn_save);
        assertEquals("Warning: E-Mail address is already registered!", reply());
        // The session email is unchanged, because FragmentEdit updates info only when the reply
        // has no error.
        assertEquals(email, info("email"));
    }

    /** Order History of a fresh customer says there are none. */
    @Test
    public void orderHistoryOfFreshCustomerIsEmpty() throws Exception {
        final View v = drawer(customer(), "My Account", "Order History");
        // The list is filled asynchronously, and the visible message shows the reply was handled.
        waitFor(() -> v.findViewById(R.id.text_nofound).getVisibility() == View.VISIBLE);
        assertEquals("No Orders Found", text(v, R.id.text_nofound));
        // An empty result still sets an adapter, with zero rows.
        assertEquals(0, ((ListView) v.findViewById(R.id.order_list)).getAdapter().getCount());
    }

    /** The news letter is subscribed and unsubscribed on the server; a fresh login shows the stored state. */
    @Test
    public void newsLetterSubscribesAndUnsubscribes() throws Exception {
        View v = drawer(customer(), "My Account", "News letter");
        String off = "You are not subscribed to the news letter. Subscribe", on = "You are subscribed to the news letter. Unsubscribe";
        assertEquals(off, shown(v, R.id.newsletter_status, R.id.btn_newsletter));
        click(v, R.id.btn_newsletter);
        assertEquals("Success: Your newsletter subscription has been successfully updated!", reply());
        // The screen flips in place from the reply's newsletter value.
        assertEquals(on, shown(v, R.id.newsletter_status, R.id.btn_newsletter));
        // Relogin reloads customer_info from the server, so this fragment starts from the server's
        // stored flag.
        v = drawer(relogin(email), "My Account", "News letter");
        assertEquals(on, shown(v, R.id.newsletter_status, R.id.btn_newsletter));
        click(v, R.id.btn_newsletter);
        // Only waits for the toast; the next relogin checks the outcome.
        reply();
        v = drawer(relogin(email), "My Account", "News letter");
        assertEquals(off, shown(v, R.id.newsletter_status, R.id.btn_newsletter));
    }

    /** Forgot Password under Login: a known email is told a reset was sent, an unknown one gets the server's error. */
    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() throws Exception {
        // Forgot Password is a child under the Login group.
        final View v = drawer(LaunchTest.launch(), "Login", "Forgot Password");
        type(v, R.id.forgot_email, "demo@shop.example");
        click(v, R.id.btn_forgot);
        // This screen answers in its message view, not with a toast, so the wait watches that
        // view.
        waitFor(() -> !text(v, R.id.forgot_message).isEmpty());
        assertEquals("An email with a confirmation link has been sent your email address.", text(v, R.id.forgot_message));
        type(v, R.id.forgot_email, "nobody@shop.example");
        click(v, R.id.btn_forgot);
        // The second answer replaces the first, and the Warning prefix tells it apart from the
        // earlier success text.
        waitFor(() -> text(v, R.id.forgot_message).startsWith("Warning"));
        assertEquals("Warning: The E-Mail Address was not found in our records, please try again!", text(v, R.id.forgot_message));
    }

    /**
     * Types the word into the home search box, submits, and waits until the results grid has an
     * adapter. It then resets the toast record, so a later reply sees only new toasts.
     */
    static SearchActivity search(HomeActivity home, String word) throws Exception {
        type(root(home), R.id.home_search, word);
        click(root(home), R.id.home_search_btn);
        final SearchActivity search = next(SearchActivity.class);
        waitFor(() -> ((GridView) search.findViewById(R.id.gridViewSearch)).getAdapter() != null);
        ShadowToast.reset();
        return search;
    }
}
