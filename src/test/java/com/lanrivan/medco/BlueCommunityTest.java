/*
 * Robolectric tests that drive Blue Community from MainActivity's home screen through
 * BlueCommunityActivity's fragments, against the server replacement that AppTest starts. Most
 * tests enter as Maya through openBC. The helpers chain: openForm and searchByStation both go
 * through pickCategory, and searchByStation also goes through pickStation. Tests then check what
 * the screens show and, through serverHolds and serverGet, what the server now holds. Where a test
 * needs control over when replies land, it holds the app's requests with holdRequests and releases
 * them with send.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrivan.medco.API.Classes.SBCCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Blue Community: entry, terms, registering posts, both searches, contacts and my posts. */
public class BlueCommunityTest extends AppTest {

    /**
     * MainActivity only records the intent it starts. The test therefore builds
     * BlueCommunityActivity from that recorded intent, so the extras it carries reach the
     * activity. nextStarted consumes the intent, so each launch needs a fresh start.
     */
    private static BlueCommunityActivity launch(MainActivity main) {
        Intent started = nextStarted(main);
        assertEquals(BlueCommunityActivity.class.getName(), started.getComponent().getClassName());
        BlueCommunityActivity bc = Robolectric.buildActivity(BlueCommunityActivity.class, started).setup().get();
        waitForTop(bc, BCHomeFragment.class);
        return bc;
    }

    /** Maya, a member, taps Blue Community on the home screen: it starts at once. */
    private BlueCommunityActivity openBC() {
        // Storing Maya's token makes Controller load her as a member, so home button 5 starts Blue
        // Community without the login screen.
        MainActivity main = startMain(MAYA);
        tap(view(top(main), R.id.homeBtn5));
        return launch(main);
    }

    /**
     * Each child of the container holds four tiles, so an index splits into group index/4 and
     * position index%4. For example, index 2 is group 0, position 2, and index 5 would be group 1,
     * position 1.
     */
    private static void pickCategory(BlueCommunityActivity bc, int index) {
        LinearLayout columns = (LinearLayout) view(waitForTop(bc, BCWhatDoIDoFragment.class), R.id.BCWhatDoIDo_llContainer);
        waitUntil(() -> columns.getChildCount() > 0);
        // The four server categories' tiles show the server's pictures, as a user waits for them.
        waitUntil(() -> {
            // Only the first four tiles are checked, and all of them sit in group 0.
            for (int i = 0; i < 4; i++)
                if (((ImageView) ((ViewGroup) columns.getChildAt(i / 4)).getChildAt(i % 4)).getDrawable() == null)
                    return false;
            return true;
        });
        tap(((ViewGroup) columns.getChildAt(index / 4)).getChildAt(index % 4));
    }

    /**
     * The latest dialog is recorded first so that waitForDialog returns the new confirmation, not
     * an earlier dialog. mapRows waits for all four marker rows before one is tapped.
     */
    private static void pickStation(BlueCommunityActivity bc, int index, String name) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(mapRows(bc, 4).getChildAt(index));
        AlertDialog ask = waitForDialog(before);
        assertEquals("Is " + name + " the nearest station to you?", shadowOf(ask).getTitle().toString());
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Register, then category 2 (Mechanic, as the register test asserts), leads to the fill-in
     * form.
     */
    private static BCFillInFragment openForm(BlueCommunityActivity bc) {
        tap(view(top(bc), R.id.tvBCHome_register));
        pickCategory(bc, 2);
        BCFillInFragment form = waitForTop(bc, BCFillInFragment.class);
        // The name is filled from the member's data once it arrives; assertions made before that
        // would race the reply.
        waitUntil(() -> !text(form, R.id.BCFillIn_etName).isEmpty());
        return form;
    }

    /**
     * The returned list may still be empty; callers read it through row or listText, which wait
     * for the adapter.
     */
    private static ListView searchByStation(BlueCommunityActivity bc, int category, int station, String name) {
        tap(view(top(bc), R.id.tvBCHome_search));
        pickCategory(bc, category);
        waitForTop(bc, BCLocateStation.class);
        pickStation(bc, station, name);
        return (ListView) view(waitForTop(bc, BCContactsFragment.class), R.id.BCContacts_listView);
    }

    /** The same screen type shown anew in the placeholder (a reload). */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T reloaded(BlueCommunityActivity bc, T old) {
        // The top fragment must be a different instance of the old one's class, so a reload is
        // caught even though the screen type stays the same.
        waitUntil(() -> top(bc) != old && old.getClass().isInstance(top(bc)) && top(bc).getView() != null);
        return (T) top(bc);
    }

    /**
     * showedToast matches any toast shown so far in the test, not only the latest one.
     */
    private static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /**
     * Returns null when Maya's post list no longer has that PostId, which the delete check relies
     * on.
     */
    private JsonObject myPost(String id) throws Exception {
        for (JsonElement post : new Gson().fromJson(serverGet(MAYA, "/Hub/posts/my"), JsonArray.class))
            if (post.getAsJsonObject().get("PostId").getAsString().equals(id))
                return post.getAsJsonObject();
        return null;
    }

    /** A guest logs in first, then Blue Community starts. */
    @Test
    public void guestLogsInBeforeBlueCommunityStarts() {
        // With no stored token, Controller loads a guest. Button 5 shows the login screen, and
        // peekNextStartedActivity being null proves Blue Community has not started yet.
        MainActivity main = startMain(null);
        tap(view(top(main), R.id.homeBtn5));
        LoginFragment login = waitForTop(main, LoginFragment.class);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        type(login, R.id.txtEmail, "maya@example.com");
        type(login, R.id.txtPass, "maya123");
        tap(view(login, R.id.btnLogin));
        // The activity starts only after the login reply, so the test waits for the recorded
        // intent before launching.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        launch(main);
    }

    /** The region suggestions have arrived, as a user waits for them before choosing. */
    private static void waitForRegions(BCLocateRegionFragment region) {
        // The field gets its adapter only when the region suggestions reply has been handled.
        waitUntil(() -> ((AutoCompleteTextView) view(region, R.id.BCLocateRegion_etSearch)).getAdapter() != null);
    }

    /** Back from each kind of screen. */
    @Test
    public void backGoesToRegionSelectionHomeOrCloses() {
        BlueCommunityActivity bc = openBC();
        // Waiting for the first row makes the search reply land before back is pressed.
        row(searchByStation(bc, 0, 0, "Station Hamra"), 0);
        bc.onBackPressed();
        waitForTop(bc, BCHomeFragment.class);

        // These arguments mimic a region search: an empty category and a location. Bundle does not
        // override equals, so the later assertEquals checks that the very same Bundle is handed
        // back to the region screen.
        Bundle region = new Bundle();
        region.putString("category_id", "");
        region.putString("category_name", "");
        region.putString("location", "Hamra");
        BCContactsFragment contacts = new BCContactsFragment();
        contacts.setArguments(region);
        BlueCommunityActivity.showFragment(contacts, bc.getSupportFragmentManager());
        row((ListView) view(waitForTop(bc, BCContactsFragment.class), R.id.BCContacts_listView), 0);
        bc.onBackPressed();
        BCLocateRegionFragment back = waitForTop(bc, BCLocateRegionFragment.class);
        assertEquals(region, back.getArguments());
        // The suggestions are awaited so that their reply does not arrive after the screen is
        // gone.
        waitForRegions(back);
        bc.onBackPressed();
        waitForTop(bc, BCHomeFragment.class);
        bc.onBackPressed();
        // Back on the home screen finishes the activity.
        assertTrue(bc.isFinishing());
    }

    /** Replies that arrive after the member left the screen are dropped. */
    @Test
    public void repliesThatArriveAfterLeavingAreDropped() throws Exception {
        // The test has no explicit assertion on the dropped replies; it fails if handling a late
        // reply throws on the main looper or changes the screen away from the one awaited.
        BlueCommunityActivity bc = openBC();
        tap(view(top(bc), R.id.tvBCHome_search));
        // Requests are held only from here on, so the category request made by the search tap has
        // already been answered. Once held, every later request must be released with send.
        List<Runnable> held = holdRequests();
        pickCategory(bc, 2);
        waitForTop(bc, BCLocateStation.class);
        bc.onBackPressed();
        send(held);

        tap(view(waitForTop(bc, BCHomeFragment.class), R.id.tvBCHome_my_posts));
        // The category request for this screen is now held, so it is released before pickCategory
        // waits for the tiles.
        tap(view(waitForTop(bc, BCRegisterSearchFragment.class), R.id.tvBCRegisterSearch_search));
        send(held);
        pickCategory(bc, 0);
        waitForTop(bc, BCLocateRegionFragment.class);
        bc.onBackPressed();
        send(held);

        tap(view(waitForTop(bc, BCHomeFragment.class), R.id.tvBCHome_register));
        send(held);
        pickCategory(bc, 2);
        waitForTop(bc, BCFillInFragment.class);
        // Cancelling the dialog the form shows takes the member back to the home screen while the
        // form's requests are still held.
        ShadowDialog.getLatestDialog().cancel();
        waitForTop(bc, BCHomeFragment.class);
        send(held);
    }

    @Test
    public void termsShowTheServersHtml() {
        BlueCommunityActivity bc = openBC();
        tap(view(top(bc), R.id.tvBCHome_terms_conditions));
        WebView web = (WebView) view(waitForTop(bc, BCTermsConditionsFragment.class), R.id.BCTermsConditions_webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The terms arrive as HTML and are loaded with loadDataWithBaseURL rather than from a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Community terms</h3><p>Post only your own services"));
    }

    @Test
    public void registerAPostWithTheStationPickedOnTheMap() throws Exception {
        BlueCommunityActivity bc = openBC();
        BCFillInFragment form = openForm(bc);
        assertEquals("Maya Khoury", text(form, R.id.BCFillIn_etName));
        // Category index 2 on the grid preselects the same category in the form's spinner.
        assertEquals("Mechanic", ((SBCCategory) ((Spinner) view(form, R.id.BCFillIn_spinner)).getSelectedItem()).Name);
        // The member's server picture (200 px) takes the place of the 96 px placeholder.
        waitForPicture((ImageView) view(form, R.id.BCFillIn_imgAvatar), 200);
        type(form, R.id.BCFillIn_etPhone, "+961 3 999 999");
        type(form, R.id.BCFillIn_etDetails, "Tyre repair on the spot.");
        // Tapping the address shows the map. Choosing a station writes its name into the field and
        // brings the scroll view back.
        tap(view(form, R.id.BCFillIn_etAddress));
        assertEquals(View.VISIBLE, view(form, R.id.BCFillIn_rlMapContainer).getVisibility());
        pickStation(bc, 1, "Station Jounieh");
        assertEquals("Station Jounieh", text(form, R.id.BCFillIn_etAddress));
        assertEquals(View.VISIBLE, view(form, R.id.BCFillIn_scrollView).getVisibility());
        ((CheckBox) view(form, R.id.BCFillIn_ckbxTerms)).setChecked(true);
        tap(view(form, R.id.BCFillIn_Save));
        waitForTop(bc, BCNawwaritFragment.class);
        // The server keeps posts as Java objects; Gson turns them into a JSON tree so the fields
        // can be read by name.
        JsonArray posts = new Gson().toJsonTree(serverHolds("posts")).getAsJsonArray();
        // The seed holds six posts, so the new one is the seventh, at index 6, and it is stored
        // unapproved.
        assertEquals(7, posts.size());
        JsonObject post = posts.get(6).getAsJsonObject();
        assertEquals("M1|C3|+961 3 999 999|Tyre repair on the spot.|S2|false", String.join("|",
                post.get("memberId").getAsString(), post.get("CategoryId").getAsString(), post.get("Phone").getAsString(),
                post.get("Details").getAsString(), post.get("stationId").getAsString(), post.get("approved").getAsString()));
    }

    /** The form's checks, in order, before anything is sent. */
    @Test
    public void registerFormChecksAddressThenPhoneThenTerms() throws Exception {
        BlueCommunityActivity bc = openBC();
        // Location is denied before the form opens so that the map must ask the activity for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BCFillInFragment form = openForm(bc);
        tap(view(form, R.id.BCFillIn_Save));
        assertEquals("Please choose an address", ShadowToast.getTextOfLatestToast());
        tap(view(form, R.id.BCFillIn_etAddress));
        pickStation(bc, 0, "Station Hamra");
        // Without location, the map asks the screen's activity for it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(bc).getLastRequestedPermission().requestedPermissions[0]);
        tap(view(form, R.id.BCFillIn_Save));
        assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
        type(form, R.id.BCFillIn_etPhone, "+961 3 999 999");
        tap(view(form, R.id.BCFillIn_Save));
        assertEquals("Please agree to Terms & Conditions", ShadowToast.getTextOfLatestToast());
        // The count stays at the seed's six, showing that none of the failed saves reached the
        // server.
        assertEquals(6, new Gson().toJsonTree(serverHolds("posts")).getAsJsonArray().size());
    }

    @Test
    public void searchByStationListsItsPosts() {
        BlueCommunityActivity bc = openBC();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Category 2 and marker 0 lead to Station Hamra's Mechanic posts.
        ListView list = searchByStation(bc, 2, 0, "Station Hamra");
        // Without location, the map asks the screen's activity for it.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(bc).getLastRequestedPermission().requestedPermissions[0]);
        BCContactsFragment contacts = (BCContactsFragment) top(bc);
        assertEquals("Mechanic|Station Hamra", text(contacts, R.id.BCContacts_etvProfession) + "|" + text(contacts, R.id.BCContacts_etvAddress));
        // listText joins each TextView's text with a newline, so the empty line comes from a
        // TextView with no text.
        assertEquals("Karim Saad\n\n+961 3 222 222\nStation Hamra\nCar mechanic, brakes and engine checks.\n(1 rating)\n", listText(list));
    }

    @Test
    public void searchByRegionFromMyPostsLink() {
        BlueCommunityActivity bc = openBC();
        tap(view(top(bc), R.id.tvBCHome_my_posts));
        BCRegisterSearchFragment entry = waitForTop(bc, BCRegisterSearchFragment.class);
        // Entered from the my-posts link, the screen offers my posts and search but hides
        // register.
        assertEquals(View.VISIBLE, view(entry, R.id.tvBCRegisterSearch_my_posts).getVisibility());
        assertEquals(View.VISIBLE, view(entry, R.id.tvBCRegisterSearch_search).getVisibility());
        assertEquals(View.GONE, view(entry, R.id.tvBCRegisterSearch_register).getVisibility());
        tap(view(entry, R.id.tvBCRegisterSearch_search));
        pickCategory(bc, 0);
        BCLocateRegionFragment region = waitForTop(bc, BCLocateRegionFragment.class);
        waitForRegions(region);
        // Typing the region and tapping locate runs a region search, which lists Lina's Jounieh
        // post.
        type(region, R.id.BCLocateRegion_etSearch, "Jounieh");
        tap(view(region, R.id.BCLocateRegion_tvLocateRegion));
        ListView list = (ListView) view(waitForTop(bc, BCContactsFragment.class), R.id.BCContacts_listView);
        assertEquals("Lina Nassar\n\n+961 3 333 333\nStation Jounieh\nPlumber for leaks and blocked drains.\n(0 ratings)\n", listText(list));
    }

    @Test
    public void contactsRateReportAndCall() throws Exception {
        BlueCommunityActivity bc = openBC();
        ListView list = searchByStation(bc, 2, 0, "Station Hamra");
        BCContactsFragment contacts = (BCContactsFragment) top(bc);
        tap(row(list, 0));
        AlertDialog menu = waitForDialog(null);
        assertEquals("Karim Saad - Mechanic", shadowOf(menu).getTitle().toString());
        // Items are picked by index below: 0 is Call, 1 is Rate, 2 is Report.
        assertEquals("Call|Rate|Report|Cancel", String.join("|", shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(1);
        AlertDialog rate = waitForDialog(menu);
        ((RatingBar) rate.findViewById(R.id.dialog_ratingbar)).setRating(5);
        tap(rate.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("Thank you for rating Karim Saad.");
        list = (ListView) view(reloaded(bc, contacts), R.id.BCContacts_listView);
        assertTrue(listText(list).endsWith("(2 ratings)\n"));
        // Two ratings averaging 4.5 after a new 5 means the single earlier rating was 4, since (4
        // + 5) / 2 = 4.5.
        assertEquals(4.5f, ((RatingBar) row(list, 0).findViewById(R.id.BCContacts_listView_rating)).getRating(), 0);
        String found = serverGet(MAYA, "/Hub/posts/find?CategoryId=C3&Location=Hamra&Criteria=");
        // The server's own reply is checked too, and it sends RatingCount as a string.
        assertTrue(found, found.contains("\"Rating\":4.5,\"RatingCount\":\"2\""));

        tap(row(list, 0));
        menu = waitForDialog(rate);
        shadowOf(menu).clickOnItem(2);
        AlertDialog report = waitForDialog(menu);
        assertEquals("Are you sure you want to report post by Karim Saad?", shadowOf(report).getTitle().toString());
        tap(report.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("Thank you, your report was sent to our team.");

        tap(row(list, 0));
        shadowOf(waitForDialog(report)).clickOnItem(0);
        // Calling starts ACTION_CALL with a tel: URI of the post's phone number, and the screen
        // moves to BCMa7loulehFragment.
        Intent call = nextStarted(bc);
        assertEquals(Intent.ACTION_CALL + " tel:+961 3 222 222", call.getAction() + " " + call.getDataString());
        waitForTop(bc, BCMa7loulehFragment.class);
        // The lambda cannot throw a checked exception, so serverHolds failures are rethrown
        // unchecked. The wait ends once the server has counted one call.
        waitUntil(() -> {
            try {
                return (Integer) serverHolds("postCalls") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void myPostsActivateDeactivateDeleteAndUpdate() throws Exception {
        BlueCommunityActivity bc = openBC();
        tap(view(top(bc), R.id.tvBCHome_my_posts));
        tap(view(waitForTop(bc, BCRegisterSearchFragment.class), R.id.tvBCRegisterSearch_my_posts));
        BCMyPostsFragment posts = waitForTop(bc, BCMyPostsFragment.class);
        ListView list = (ListView) view(posts, R.id.BCMyPosts_listView);
        // Maya has two posts: P1 is active and shows Deactivate, while P2 is inactive and shows
        // Activate.
        assertEquals("Plumber\n+961 3 111 111\nStation Hamra\nPlumbing repairs and water heaters.\nUpdate\nDelete\nDeactivate\n"
                + "Electrician\n+961 3 111 111\nStore Achrafieh\nHome wiring and small electrical jobs on weekends.\nUpdate\nDelete\nActivate\n",
                listText(list));

        // A request that fails, here for posts that the server no longer holds, is an error.
        @SuppressWarnings("unchecked") List<Object> onServer = (List<Object>) serverHolds("posts");
        // clear empties the server's own list object, so the posts are copied first and restored
        // afterwards.
        List<Object> all = new ArrayList<>(onServer);
        onServer.clear();
        // With no posts on the server, both toggles fail and each shows its own error toast.
        tap(row(list, 1).findViewById(R.id.BCMyPosts_listView_btn_activation));
        waitForToast("Error activating");
        tap(row(list, 0).findViewById(R.id.BCMyPosts_listView_btn_activation));
        waitForToast("Error deactivating");
        onServer.addAll(all);

        // Each successful toggle reloads the screen, so the list must be read again from the new
        // fragment.
        tap(row(list, 1).findViewById(R.id.BCMyPosts_listView_btn_activation));
        posts = reloaded(bc, posts);
        assertTrue(myPost("P2").get("IsActive").getAsBoolean());
        list = (ListView) view(posts, R.id.BCMyPosts_listView);
        tap(row(list, 0).findViewById(R.id.BCMyPosts_listView_btn_activation));
        posts = reloaded(bc, posts);
        assertEquals(false, myPost("P1").get("IsActive").getAsBoolean());
        list = (ListView) view(posts, R.id.BCMyPosts_listView);
        // The rows keep their order after toggling: P1 first, now offering Activate, and P2
        // second, now offering Deactivate.
        assertTrue(listText(list).contains("Activate\nElectrician") && listText(list).endsWith("Deactivate\n"));

        tap(row(list, 1).findViewById(R.id.BCMyPosts_listView_btn_delete));
        AlertDialog delete = waitForDialog(null);
        assertEquals("Delete Electrician (+961 3 111 111) ?", message(delete));
        tap(delete.getButton(AlertDialog.BUTTON_POSITIVE));
        posts = reloaded(bc, posts);
        assertEquals(null, myPost("P2"));
        list = (ListView) view(posts, R.id.BCMyPosts_listView);
        // row waits for the reloaded adapter, so the count is read only after the list has been
        // rebuilt.
        View only = row(list, 0);
        assertEquals(1, list.getAdapter().getCount());

        // Holding requests lets the test release the form's replies one step at a time. The first
        // send delivers the data that fills the name and fields.
        List<Runnable> held = holdRequests();
        tap(only.findViewById(R.id.BCMyPosts_listView_btn_update));
        BCFillInFragment form = waitForTop(bc, BCFillInFragment.class);
        send(held);
        waitUntil(() -> !text(form, R.id.BCFillIn_etName).isEmpty());
        assertEquals("Plumber|+961 3 111 111|Plumbing repairs and water heaters.|Station Hamra",
                ((SBCCategory) ((Spinner) view(form, R.id.BCFillIn_spinner)).getSelectedItem()).Name + "|"
                        + text(form, R.id.BCFillIn_etPhone) + "|" + text(form, R.id.BCFillIn_etDetails) + "|" + text(form, R.id.BCFillIn_etAddress));
        type(form, R.id.BCFillIn_etPhone, "+961 3 444 444");
        type(form, R.id.BCFillIn_etDetails, "Plumbing, heaters and leaks.");
        ((CheckBox) view(form, R.id.BCFillIn_ckbxTerms)).setChecked(true);
        // Saved before the post's station has arrived, the form asks for the address.
        tap(view(form, R.id.BCFillIn_Save));
        assertEquals("Please choose an address", ShadowToast.getTextOfLatestToast());
        // This releases the station lookup, so the second save has an address.
        send(held);
        tap(view(form, R.id.BCFillIn_Save));
        // This releases the update request itself; its reply returns to my posts with a
        // confirmation toast.
        send(held);
        waitForTop(bc, BCMyPostsFragment.class);
        waitForToast("Post Updated");
        JsonObject updated = myPost("P1");
        assertEquals("+961 3 444 444|Plumbing, heaters and leaks.|Station Hamra", updated.get("Phone").getAsString() + "|"
                + updated.get("Details").getAsString() + "|" + updated.get("StationName").getAsString());
    }
}
