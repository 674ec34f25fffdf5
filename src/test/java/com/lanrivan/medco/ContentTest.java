/*
 * Robolectric tests that start the main activity, tap through the home buttons into the news,
 * offers, contact and locate-us screens, and check the texts, started intents, map pins and
 * feedback dialogs that the server's data produces. Each test starts its own main activity, then
 * waits for the expected fragment to be on top before it reads any view, because the content
 * arrives after the screen opens. The application `app` and the activity controller
 * `mainController` come from the base class. The back-press test keeps requests pending with
 * holdRequests and releases them with send only after the screen is gone.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** News, hot deals, contact us and locate us: the screens that show the server's content. */
public class ContentTest extends AppTest {

    /**
     * Unwraps a chooser: it fails unless the started intent is ACTION_CHOOSER, then returns the
     * intent carried in EXTRA_INTENT so its action and extras can be checked.
     */
    private static Intent chosen(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void newsListsTheServersArticles() {
        // A null member starts the app as a guest.
        MainActivity main = startMain(null);
        tap(view(top(main), R.id.homeBtn1));
        ListView list = (ListView) view(waitForTop(main, NewsFragment.class), R.id.newslist);
        // Two articles in server order, each as a title line followed by a body line.
        assertEquals("New station in Jounieh\nOur new highway station is now open, with a tyre shop.\n"
                + "Double points weekend\nEvery invoice this weekend earns double points.\n", listText(list));
    }

    @Test
    public void hotDealsButtonOpensTheOffers() {
        MainActivity main = startMain(null);
        View hotDeals = view(top(main), R.id.btnHotDeals);
        // The hot deals button only appears after the home screen's timed slide-in, so the looper
        // is moved two seconds ahead before waiting for it to become visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> hotDeals.getVisibility() == View.VISIBLE);
        tap(hotDeals);
        ListView list = (ListView) view(waitForTop(main, DealsFragment.class), R.id.newslist);
        assertEquals("Free coffee with a full tank\nFill up your tank and get a free coffee at our stores.\n"
                + "Half-price car wash\nHalf price on car washes from Monday to Thursday.\n", listText(list));
    }

    @Test
    public void contactUsShowsDetailsPinShortcutsLinksAndSendsFeedback() {
        MainActivity main = startMain(null);
        tap(view(top(main), R.id.homeBtn3));
        ContactUsFragment contact = waitForTop(main, ContactUsFragment.class);
        // The contact details are filled in after their reply arrives, so reading them earlier
        // would give empty strings.
        waitUntil(() -> !text(contact, R.id.txtPhone).isEmpty());
        assertEquals("+961 1 000 100|info@loyalty-app.example|Hamra Street, Beirut, Lebanon|loyaltyapppage|loyaltyapppage",
                String.join("|", text(contact, R.id.txtPhone), text(contact, R.id.txtEmail), text(contact, R.id.txtAddress),
                        text(contact, R.id.txtFacebook), text(contact, R.id.txtInsta)));
        // The contact screen's map holds a single row, with the title shown here.
        assertEquals("PETROLCO\n", allText(mapRows(main, 1)));

        // Taps are paired by index with the last digits of the dialled number; for example, index
        // 2 taps the oil shortcut and expects tel:+961 1 000 103.
        int[] shortcuts = {R.id.txtPhone, R.id.imgCall4Wash, R.id.imgCall4Oil, R.id.imgCall4Diesel, R.id.imgCall4Tankeh, R.id.imgCall4Ice};
        String[] numbers = {"100", "104", "103", "101", "102", "105"};
        for (int i = 0; i < shortcuts.length; i++) {
            tap(view(contact, shortcuts[i]));
            Intent dial = nextStarted(main);
            // Each shortcut opens the dialler with the number filled in, not a direct call.
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:+961 1 000 " + numbers[i], dial.getDataString());
        }

        tap(view(contact, R.id.txtEmail));
        // The email tap goes through a chooser, and the address arrives as a one-element
        // EXTRA_EMAIL array.
        Intent email = chosen(nextStarted(main));
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"info@loyalty-app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(view(contact, R.id.txtFacebook));
        // The Facebook URL is built from the handle shown in the txtFacebook field.
        assertEquals("https://www.facebook.com/loyaltyapppage", nextStarted(main).getDataString());

        // Only a web browser is registered for the Instagram web URL, and checkActivities(true)
        // makes an intent that nothing resolves fail to start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/loyaltyapppage"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        tap(view(contact, R.id.txtInsta));
        Intent instagram = nextStarted(main);
        assertEquals("http://instagram.com/loyaltyapppage", instagram.getDataString());
        // With no app installed for the Instagram package, the tap falls back to the plain web
        // URL, with no package set on the intent.
        assertEquals(null, instagram.getPackage());

        ((RatingBar) view(contact, R.id.rating1)).setRating(4);
        type(contact, R.id.txtComment, "Friendly staff");
        tap(view(contact, R.id.imgSend));
        // A null argument accepts any dialog; this one is the thank-you shown once the rating and
        // comment are sent.
        assertEquals("Thank you for your feedback!", message(waitForDialog(null)));
    }

    /** Replies that arrive after the user went back are dropped, and maps leave with their screens. */
    @Test
    public void repliesThatArriveAfterBackAreDropped() throws Exception {
        MainActivity main = startMain(null);
        View hotDeals = view(top(main), R.id.btnHotDeals);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> hotDeals.getVisibility() == View.VISIBLE);
        // Each call opens the given screen and leaves it before its requests have been answered.
        leaveBeforeTheReplies(main, hotDeals, DealsFragment.class);
        leaveBeforeTheReplies(main, view(top(main), R.id.homeBtn3), ContactUsFragment.class);
        leaveBeforeTheReplies(main, view(top(main), R.id.homeBtn4), LocateUsFragment.class);

        // From this point, requests collect in `held` and only run when send is called, which
        // happens after Back has removed the screen that made them.
        List<Runnable> held = holdRequests();
        tap(view(top(main), R.id.homeBtn3));
        tap(view(waitForTop(main, ContactUsFragment.class), R.id.imgSend));
        main.onBackPressed();
        send(held);

        tap(view(top(main), R.id.homeBtn4));
        LocateUsFragment locate = waitForTop(main, LocateUsFragment.class);
        // A station has to be selected first, or the feedback tab has nothing to send for.
        tap(mapRows(main, 4).getChildAt(0));
        tap(view(locate, R.id.btnFeedback));
        tap(view(locate, R.id.imgSend));
        main.onBackPressed();
        send(held);
        waitForTop(main, HomeFragment.class);
        // After leaving locate-us, no SupportMapFragment may remain in the activity's fragment
        // manager.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            assertFalse(fragment instanceof SupportMapFragment);

        // A recreated activity, as after a rotation, restores the screen with its own map.
        tap(view(top(main), R.id.homeBtn4));
        waitForTop(main, LocateUsFragment.class);
        mainController.recreate();
        // recreate replaces the activity, so the new one is taken from mainController.get() rather
        // than from main.
        waitForTop(mainController.get(), HomeFragment.class);
    }

    @Test
    public void locateUsPinsSearchesTogglesAndShowsStationInfo() {
        MainActivity main = startMain(null);
        // performClick and executePendingTransactions read the fragment right away, before its
        // stations arrive, so the search below runs against an empty list.
        view(top(main), R.id.homeBtn4).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        LocateUsFragment locate = (LocateUsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Before the stations arrive, the search does nothing.
        type(locate, R.id.txtSearch, "store");
        type(locate, R.id.txtSearch, "");
        LinearLayout map = mapRows(main, 4);
        assertEquals("Station Hamra\nStation Jounieh\nStore Achrafieh\nStore Saida\n", allText(map));
        Marker[] pins = new Marker[4];
        for (int i = 0; i < 4; i++)
            pins[i] = locate.mapStationMarker.get(locate.allStations.get(i));
        // With no search text, the first station's info window is open.
        assertTrue(pins[0].isInfoWindowShown());

        type(locate, R.id.txtSearch, "store a");
        // The search "store a" picks Store Achrafieh, which is pins[2].
        assertTrue(pins[2].isInfoWindowShown());
        tap(view(locate, R.id.iconNearest));
        assertTrue(pins[0].isInfoWindowShown());
        // The nearest-station icon clears the search and selects pins[0] again.
        assertEquals("", text(locate, R.id.txtSearch));

        tap(view(locate, R.id.btnMapType));
        // The button's label names the next map type: after one tap the map is hybrid and the
        // label reads Terrain; after a second tap the map is terrain and the label reads
        // Satellite.
        assertEquals("Terrain|" + GoogleMap.MAP_TYPE_HYBRID, text(locate, R.id.btnMapType) + "|" + locate.mMap.getMapType());
        tap(view(locate, R.id.btnMapType));
        assertEquals("Satellite|" + GoogleMap.MAP_TYPE_TERRAIN, text(locate, R.id.btnMapType) + "|" + locate.mMap.getMapType());

        View info = view(locate, R.id.infoSection);
        int[] sections = {R.id.secDetails, R.id.secServices, R.id.secFeedback};
        tap(map.getChildAt(1));
        assertTrue(pins[1].isInfoWindowShown());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Station Jounieh|+961 9 000 202|jounieh@loyalty-app.example|Coastal Highway, Jounieh",
                String.join("|", text(locate, R.id.txtName), text(locate, R.id.txtPhone), text(locate, R.id.txtEmail),
                        text(locate, R.id.txtAddress)));
        int[] tabs = {R.id.btnDetails, R.id.btnServices, R.id.btnFeedback};
        // Tabs and sections share an index. The loop goes from feedback down to details, so each
        // tab is tapped while another section is open, and only the matching section may be
        // visible.
        for (int tab = 2; tab >= 0; tab--) {
            tap(view(locate, tabs[tab]));
            for (int section = 0; section < 3; section++)
                assertEquals(section == tab ? View.VISIBLE : View.GONE, view(locate, sections[section]).getVisibility());
        }
        GridView services = (GridView) view(locate, R.id.gvService);
        StringBuilder names = new StringBuilder();
        // Each service cell is built through the adapter instead of being read from the grid's
        // children.
        for (int i = 0; i < services.getAdapter().getCount(); i++)
            names.append(allText(services.getAdapter().getView(i, null, services)));
        assertEquals("Fuel\nTyres\nAir and water\n", names.toString());

        tap(map);
        // Tapping the map starts hiding the info section, which is only gone after the two-second
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, info.getVisibility());

        tap(map.getChildAt(3));
        tap(view(locate, R.id.btnFeedback));
        ((RatingBar) view(locate, R.id.rating2)).setRating(5);
        type(locate, R.id.txtComment, "Quick service");
        tap(view(locate, R.id.imgSend));
        // The message names the selected station, row 3, Store Saida.
        assertEquals("Thank you for your feedback about Store Saida!", message(waitForDialog(null)));
    }
}
