/*
 * Robolectric tests for the home screen and the drawer: the fuel and background flippers, the
 * timed slide-in of the buttons, the hot deals button that depends on the offers, the guest and
 * member menus, Back handling, the order web page, the store shortcut, Settings and More Info.
 * Timed behaviour is driven by advance, which moves the paused main looper clock, so checks made
 * between advance calls see each animation stage. Some tests change the server's data in place or
 * hold requests, to see how the home screen and the login listeners behave when the activity is
 * rebuilt.
 */
package com.lanrivan.medco;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrivan.medco.API.Controller;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class HomeTest extends AppTest {
    /**
     * Runs every main-looper task that falls due within the given number of milliseconds of looper
     * time.
     */
    private static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Fuel pages, background images, buttons sliding in, hot deals only while offers exist. */
    @Test
    public void homeShowsFuelPricesImagesAnimatedButtonsAndHotDealsOnlyWithOffers() throws Exception {
        MainActivity activity = startMain(null);
        HomeFragment home = waitForTop(activity, HomeFragment.class);
        ViewFlipper fuel = (ViewFlipper) view(home, R.id.fuelFlipper);
        // Three fuel pages, the third being Diesel, and two background images.
        assertEquals(3, fuel.getChildCount());
        assertEquals("Diesel", ((TextView) fuel.getChildAt(2).findViewById(R.id.txtFuelName)).getText().toString());
        assertEquals(2, ((ViewFlipper) view(home, R.id.bgFlipper)).getChildCount());
        // Before any looper time has passed, the buttons are hidden; they slide in within the
        // first second.
        assertEquals(View.GONE, view(home, R.id.homeBtn1).getVisibility());
        assertEquals(View.GONE, view(home, R.id.orderBtn).getVisibility());

        advance(1000);
        assertEquals(View.VISIBLE, view(home, R.id.ctrlFuel).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.homeBtn1).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.orderBtn).getVisibility());
        // At one second the other buttons are visible but hot deals is still hidden; it only shows
        // after the offers reply, which the test waits for after the next second.
        assertEquals(View.GONE, view(home, R.id.btnHotDeals).getVisibility());
        advance(1000);
        waitUntil(() -> view(home, R.id.btnHotDeals).getVisibility() == View.VISIBLE);

        ((List<?>) serverHolds("offers")).clear();
        tap(activity.findViewById(R.id.homeIcon));
        // The home icon builds a new HomeFragment, so the test waits for a different fragment
        // whose view exists.
        waitUntil(() -> top(activity) != home && top(activity).getView() != null);
        HomeFragment again = (HomeFragment) top(activity);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counts the tasks the AsyncTask pool has finished so far, so the wait below can detect
        // the offers request of the new home finishing; idle then runs the reply that was posted
        // back to the main thread.
        long done = requests.getCompletedTaskCount();
        advance(2000);
        waitUntil(() -> requests.getCompletedTaskCount() > done);
        idle();
        assertEquals(View.GONE, view(again, R.id.btnHotDeals).getVisibility());
    }

    /** Guest and member menus, rebuilt on login; the pending-approval icon for a station manager. */
    @Test
    public void drawerMenuFollowsLoginAndStationManagerGetsPendingApproval() {
        MainActivity activity = startMain(null);
        assertEquals(GUEST_MENU, menu(activity));
        View pending = activity.findViewById(R.id.pendingApproval);
        assertEquals(View.GONE, pending.getVisibility());

        openMenu(activity, "Login");
        LoginFragment login = waitForTop(activity, LoginFragment.class);
        type(login, R.id.txtEmail, "karim@example.com");
        type(login, R.id.txtPass, "karim123");
        tap(view(login, R.id.btnLogin));
        // The drawer is rebuilt after the login reply, not at once.
        waitUntil(() -> !menu(activity).equals(GUEST_MENU));
        assertEquals(Arrays.asList("Profile", "My Cards", "My Group", "Havoline", "Settings", "More Info"), menu(activity));
        // This account manages a station, so the pending-approval icon appears once it is logged
        // in.
        assertEquals(View.VISIBLE, pending.getVisibility());
        tap(pending);
        waitForTop(activity, PendingApprovalFragment.class);
    }

    /** A member who manages no station gets no pending-approval icon. */
    @Test
    public void pendingApprovalIconIsHiddenForAnOrdinaryMember() {
        MainActivity activity = startMain(MAYA);
        assertEquals(View.GONE, activity.findViewById(R.id.pendingApproval).getVisibility());
    }

    /** Back from a screen returns home, and Back on home then closes the app. */
    @Test
    public void backReturnsHomeThenClosesTheApp() {
        MainActivity activity = startMain(null);
        tap(view(waitForTop(activity, HomeFragment.class), R.id.homeBtn1));
        waitForTop(activity, NewsFragment.class);
        activity.onBackPressed();
        waitForTop(activity, HomeFragment.class);
        // On the home screen there is nothing left to pop, so Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A recreated main screen leaves no login listeners behind, and the old home drops its deals. */
    @Test
    public void recreatedMainScreenKeepsOneSetOfListenersAndDropsTheOldDeals() throws Exception {
        startMain(MAYA);
        // Requests made while the activity is recreated stay pending until send, so the old home's
        // replies arrive after it is gone.
        List<Runnable> held = holdRequests();
        mainController.recreate();
        advance(2000);
        send(held);
        // Reads the private static list of login-change listeners through reflection; it must hold
        // two entries after the recreation, which it would exceed if the destroyed activity had
        // left its own listeners behind.
        Field listeners = Controller.class.getDeclaredField("loginChangedCallback");
        listeners.setAccessible(true);
        assertEquals(2, ((List<?>) listeners.get(null)).size());
    }

    /** The order page gets the member token; Back steps back in the page, then leaves it. */
    @Test
    public void orderNowLoadsThePageWithTheTokenAndBackStepsInsideIt() {
        MainActivity activity = startMain(MAYA);
        HomeFragment home = waitForTop(activity, HomeFragment.class);
        advance(1000);
        tap(view(home, R.id.orderBtn));
        OrderFragment order = waitForTop(activity, OrderFragment.class);
        WebView web = (WebView) view(order, R.id.web);
        // The page URL carries the member's token as a query parameter.
        String first = "https://eservicesmobile.loyalty.example?token=token-maya";
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        // The shadow web view records no history by itself, so the test pushes each entry to let
        // Back step inside the page.
        shadowOf(web).pushEntryToHistory(first);
        String cart = "https://eservicesmobile.loyalty.example/cart";
        // The app's client loads the cart link in the same web view rather than leaving the
        // screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cart);
        assertEquals(cart, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(cart);
        // The first Back goes back in the page's history and keeps OrderFragment on top; the
        // second leaves the page.
        activity.onBackPressed();
        assertSame(order, top(activity));
        assertEquals(first, web.getUrl());
        activity.onBackPressed();
        waitForTop(activity, HomeFragment.class);
    }

    /** Instashop opens the store page without the app, the app once it is installed. */
    @Test
    public void instashopOpensTheStorePageOrTheInstalledApp() {
        MainActivity activity = startMain(null);
        HomeFragment home = waitForTop(activity, HomeFragment.class);
        tap(view(home, R.id.instashopBtn));
        Intent browser = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Without the store app installed, the tap opens the store's web page.
        assertEquals("https://instashop.ae/store/", browser.getDataString());

        ComponentName instashop = new ComponentName("com.stedor.instashop", "com.stedor.instashop.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers an activity with a launcher filter for the store app's package, so the next
        // tap starts that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instashop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instashop, launcher);
        tap(view(home, R.id.instashopBtn));
        assertEquals(instashop, nextStarted(activity).getComponent());
    }

    /** A member opens Settings from the drawer. */
    @Test
    public void settingsFromTheDrawerShowsTheSettingsScreen() {
        MainActivity activity = startMain(MAYA);
        openMenu(activity, "Settings");
        SettingsFragment settings = waitForTop(activity, SettingsFragment.class);
        assertTrue(allText(settings.getView()).contains("No settings to change yet."));
    }

    /** More Info shows the config's HTML. */
    @Test
    public void moreInfoShowsTheConfigsHtml() {
        MainActivity activity = startMain(null);
        openMenu(activity, "More Info");
        MoreInfoFragment info = waitForTop(activity, MoreInfoFragment.class);
        ShadowWebView.LoadData data = shadowOf((WebView) view(info, R.id.web)).getLastLoadData();
        // The HTML comes from the config and is loaded as data with the text/html type, not from a
        // URL.
        assertEquals("<p>Earn points on every invoice, then spend them on rewards or donate them.</p>", data.data);
        assertEquals("text/html", data.mimeType);
    }
}
