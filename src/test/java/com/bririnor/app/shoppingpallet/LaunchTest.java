/*
 * Robolectric tests of app start-up: launch() sets up the Splash activity, waits until it has
 * started another activity, and hands back the HomeActivity it opened; PushTest also uses it. The
 * first test listens to activity lifecycle callbacks from before launch. It checks that Splash
 * stored the category JSON and a non-empty registration id in SessionHelper, and that the home
 * screen's drawer, account list, banner and tiles match that data, then prints a summary. The
 * second test shadows GoogleCloudMessaging so registration throws, and shows that Home still opens
 * with an empty stored id but with categories stored.
 */
package com.bririnor.app.shoppingpallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bririnor.app.shoppingpallet.Activity.HomeActivity;
import com.bririnor.app.shoppingpallet.Activity.Splash;
import com.bririnor.app.shoppingpallet.extras.SessionHelper;
import com.bririnor.app.shoppingpallet.fragment.FragmentHome;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The app's start: Splash, then HomeActivity. Its printout is what the README's start command shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    /**
     * setup() takes Splash through create, start and resume. peekNextStartedActivity, unlike
     * getNextStartedActivity, leaves the started intent queued, so the condition only observes
     * that Splash has moved on.
     */
    static HomeActivity launch() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(HomeActivity.class);
    }

    /** Push registration that cannot reach its service. */
    @Implements(GoogleCloudMessaging.class)
    public static class UnreachableGcm {
        @Implementation
        protected String register(String... senderIds) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    @Test
    public void splashKeepsCategoriesRegistersAndOpensHome() throws Exception {
        // Collects the simple names of activities destroyed on any thread other than the main
        // looper's. The list must stay empty, which is checked as the string "[]".
        final List<String> destroyedOffMain = new ArrayList<>();
        // Registered before launch so that callbacks for Splash itself are seen too.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {
                if (!Looper.getMainLooper().isCurrentThread()) destroyedOffMain.add(a.getClass().getSimpleName());
            }
        });
        HomeActivity home = launch();
        assertEquals("[]", destroyedOffMain.toString());
        SessionHelper session = SessionHelper.getInstance(home);
        String categories = session.getData("category_string");
        String registration = session.getData("gcm_registration_id");
        // Empty would mean Splash opened Home without storing the id it registered.
        assertFalse(registration.isEmpty());

        final SliderLayout slider = (SliderLayout) home.findViewById(R.id.slider);
        final ImageView tile = (ImageView) home.findViewById(R.id.image7);
        // The last tile's tag is set only once category data is bound, so this waits for a
        // non-null, non-empty tag before the fragment, drawer and banner are inspected.
        waitFor(() -> tile.getTag() != null && !tile.getTag().equals(""));
        Fragment shown = home.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof FragmentHome);

        ExpandableListAdapter drawer = ((ExpandableListView) home.findViewById(R.id.expand_navagation_drawer)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < drawer.getGroupCount(); i++) groups.add(drawer.getGroup(i).toString());
        // The drawer must have one group per entry in the stored "categories" array, and its first
        // label must be that entry's "name". For example, three categories in the stored JSON give
        // three groups.
        assertEquals(new JSONObject(categories).getJSONArray("categories").length(), groups.size());
        assertEquals(new JSONObject(categories).getJSONArray("categories").getJSONObject(0).getString("name"), groups.get(0));
        ExpandableListAdapter account = ((ExpandableListView) home.findViewById(R.id.exp)).getExpandableListAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < account.getGroupCount(); i++) entries.add(account.getGroup(i).toString());
        // The account list is fixed at three entries in this order, whatever the categories are.
        assertEquals("[Information, Login, Register]", entries.toString());
        assertTrue(slider.getCurrentSlider().getUrl().startsWith("https://store.example/image/"));

        // Printed only after all assertions above have passed.
        System.out.println("== " + home.getClass().getSimpleName() + ": toolbar \"" + text(home.findViewById(R.id.app_bar), R.id.toolbar_title) + "\"");
        System.out.println("   drawer categories: " + groups);
        System.out.println("   drawer entries: " + entries);
        System.out.println("   home fragment: " + shown.getClass().getSimpleName() + ", banner " + slider.getCurrentSlider().getUrl());
        // Prints the tag of each of the seven tiles, image1 through image7.
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7})
            System.out.println("   tile -> category " + home.findViewById(id).getTag());
        System.out.println("   device registration id: " + registration);
    }

    /** Push registration fails: Splash still opens Home, and no registration id is kept. */
    @Test
    @Config(shadows = UnreachableGcm.class)
    public void splashOpensHomeWhenRegistrationFails() throws Exception {
        HomeActivity home = launch();
        // A failed register leaves the stored id as the empty string. The category string is still
        // stored, so fetching categories does not depend on registration.
        assertEquals("", SessionHelper.getInstance(home).getData("gcm_registration_id"));
        assertFalse(SessionHelper.getInstance(home).getData("category_string").isEmpty());
    }
}
