/*
 * Robolectric tests of push handling. push() sends a RECEIVE broadcast with category, product,
 * message and image extras to this app. It idles the main looper so the receiver runs, takes the
 * service it started, checks that it is GcmIntentService, runs it, and returns the first
 * notification posted. Two tests fire that notification's contentIntent and check which screen
 * opens and what the server filled in. The third launches twice and counts log lines under the
 * registration tag, to show the device registers only once.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.bririnor.app.shoppingpallet.Activity.ProductDisplayActivity;
import com.bririnor.app.shoppingpallet.Activity.SearchActivity;
import com.bririnor.app.shoppingpallet.Adapters.GcmIntentService;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** Delivers a push to the manifest's receiver, runs the service it starts and returns the notification posted. */
    private static Notification push(String categoryId, String productId, String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("category_id", categoryId).putExtra("product_id", productId)
                .putExtra("message", message).putExtra("image_url", "https://store.example/image/red.png");
        app.sendBroadcast(push);
        // The broadcast is delivered on the main looper; without idling, no service would have
        // been started yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unlike peek, this removes the intent from the started-services queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // create() alone does not deliver the intent. onStartCommand with start id 1 hands it
        // over, and the notification may be posted later, hence the wait below.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().get().onStartCommand(service, 0, 1);
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() > 0);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** A push for a product posts its message; opening it shows that product from the server. */
    @Test
    public void productPushOpensTheProduct() throws Exception {
        // An empty category id with product id 53 selects the product path.
        Notification notification = push("", "53", "Running Shoes on sale");
        assertEquals("Running Shoes on sale", shadowOf(notification).getContentText().toString());
        notification.contentIntent.send();
        final ProductDisplayActivity product = next(ProductDisplayActivity.class);
        waitFor(() -> text(product.getWindow().getDecorView(), R.id.txtname).equals("Running Shoes"));
        // The price string is checked exactly, including the "Rs." prefix and two decimals.
        assertEquals("Rs.2499.00", text(product.getWindow().getDecorView(), R.id.dis_price));
    }

    /** A push with a category only opens that category's list, named by the server. */
    @Test
    public void categoryPushOpensTheCategory() throws Exception {
        // Category 42 with an empty product id opens SearchActivity. The title and the count of
        // two come from the server's data for that category.
        push("42", "", "New toys").contentIntent.send();
        final SearchActivity search = next(SearchActivity.class);
        final GridView grid = (GridView) search.findViewById(R.id.gridViewSearch);
        waitFor(() -> text(search.findViewById(R.id.app_bar), R.id.toolbar_title).equals("Toys")
                && grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
    }

    /** Splash registers the device once: a second start finds the stored id and does not register again. */
    @Test
    public void secondStartDoesNotRegisterAgain() throws Exception {
        LaunchTest.launch();
        String id = SessionHelper.getInstance(RuntimeEnvironment.getApplication()).getData("gcm_registration_id");
        // The log tag marks a registration, and the first launch produces exactly one.
        assertTrue(ShadowLog.getLogsForTag("registrationId******").size() == 1);
        // The second launch runs in the same test, so the id stored by the first is still in
        // SessionHelper.
        LaunchTest.launch();
        assertEquals(id, SessionHelper.getInstance(RuntimeEnvironment.getApplication()).getData("gcm_registration_id"));
        // The count stays at one and the id is unchanged, so Splash reused the stored id.
        assertEquals(1, ShadowLog.getLogsForTag("registrationId******").size());
    }
}
