/*
 * Robolectric tests for paying an invoice scanned as a QR code, the payment history, saved cards,
 * groups, the game screens and ticket scans. A scan is fed to the app with scan(main, code); web
 * screens are checked through the last URL their web view loaded, and pages end by loading a
 * "#close" resource. Results on the server side are read back with serverGet under a member's
 * token. Where a test waits for a dialog, it passes the previous dialog, so that an old one is not
 * returned again.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Pay, payment history, cards, groups, game, Havoline. */
public class PayGroupsTest extends AppTest {
    /**
     * The last URL loaded into the web view, as recorded by its Robolectric shadow.
     */
    static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    static void closePage(WebView web) {
        // Reports a resource load whose URL ends in "#close", and idle runs the work that follows;
        // the tests that call this then expect the web screen to be gone.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://eservices.shop.example/Pay/done.aspx#close");
        idle();
    }

    /** Home → Pay, once the member's cards have arrived (until then Pay only asks to try again). */
    private static PayFragment openPay(MainActivity main) {
        tap(view(home(main), R.id.homeBtn6));
        PayFragment pay = waitForTop(main, PayFragment.class);
        waitUntil(() -> pay.cards != null);
        return pay;
    }

    /** Scanned invoice, invalid code, pay with a chosen card, "#close" back home. */
    @Test
    public void payAnInvoiceWithAChosenCard() {
        MainActivity main = startMain(MAYA);
        PayFragment pay = openPay(main);
        tap(view(pay, R.id.imgQR));
        scan(main, "PAY-3001");
        waitUntil(() -> view(pay, R.id.txtPay).getVisibility() == View.VISIBLE);
        // For example, the code PAY-3001 shows invoice 3001 for 850,000 LBP at Station Hamra.
        assertEquals("Invoice 3001\nAmount: 850,000 LBP\nStation: Station Hamra", text(pay, R.id.invoiceInfo));

        tap(view(pay, R.id.imgQR));
        scan(main, "NOT-A-CODE");
        AlertDialog invalid = waitForDialog(null);
        assertEquals("QR Code is not valid.", message(invalid));
        // An invalid code also hides the pay button and the invoice details left over from the
        // previous scan.
        assertEquals(View.GONE, view(pay, R.id.txtPay).getVisibility());
        assertEquals(View.GONE, view(pay, R.id.invoiceInfo).getVisibility());

        tap(view(pay, R.id.imgQR));
        scan(main, "PAY-3001");
        waitUntil(() -> view(pay, R.id.txtPay).getVisibility() == View.VISIBLE);
        tap(view(pay, R.id.txtPay));
        PaySelectCardFragment select = waitForTop(main, PaySelectCardFragment.class);
        LinearLayout cards = (LinearLayout) view(select, R.id.lstViewContainer);
        assertEquals(3, cards.getChildCount());
        // Row 1 is the card ending in 1881; tapping it puts cardId=K2 into the checkout URL along
        // with the token and the scanned code.
        assertEquals("**** **** **** 1881\nExpires on: 11/26\n", allText(cards.getChildAt(1)));
        tap(cards.getChildAt(1).findViewById(R.id.imgCard));
        WebView web = (WebView) view(waitForTop(main, PayCheckoutFragment.class), R.id.web);
        assertEquals("https://eservices.shop.example/Pay/checkout.aspx?token=token-maya&qr=PAY-3001&cardId=K2", url(web));

        closePage(web);
        waitForTop(main, HomeFragment.class);
    }

    /**
     * A member without cards goes straight to checkout, with no card id. A recreated
     * checkout, as after a rotation, keeps its invoice, and the old page's end is dropped.
     */
    @Test
    public void payWithoutCardsGoesStraightToCheckout() {
        MainActivity main = startMain(LINA);
        PayFragment pay = openPay(main);
        tap(view(pay, R.id.imgQR));
        scan(main, "PAY-3002");
        waitUntil(() -> view(pay, R.id.txtPay).getVisibility() == View.VISIBLE);
        tap(view(pay, R.id.txtPay));
        WebView web = (WebView) view(waitForTop(main, PayCheckoutFragment.class), R.id.web);
        // With no cards, the select-card screen is skipped and cardId stays empty.
        assertEquals("https://eservices.shop.example/Pay/checkout.aspx?token=token-lina&qr=PAY-3002&cardId=", url(web));

        Bundle state = new Bundle();
        // Saves the state, destroys the old activity, then creates a new one from the bundle; the
        // restored checkout must load the same URL.
        mainController.saveInstanceState(state).pause().stop().destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(state);
        PayCheckoutFragment restored = (PayCheckoutFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        again.start();
        assertEquals(url(web), url(restored.web));

        // These events come from the destroyed screen's web view; the test requires only that
        // handling them raises nothing.
        shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
        closePage(web);
    }

    /** A payment row opens its detail screen, which Close finishes. */
    @Test
    public void paymentHistoryOpensThePaymentDetails() {
        MainActivity main = startMain(MAYA);
        tap(view(openPay(main), R.id.txtHistory));
        ListView list = (ListView) view(waitForTop(main, PaymentHistoryFragment.class), R.id.lstAll);
        // Row 0 is the payment of 28 May; row 1 is the one of 14 May, invoice 2875 for 650,000
        // LBP.
        assertEquals("28-May-2024 19:03:12\n1,200,000 LBP\n", allText(row(list, 0)));
        assertEquals(2, list.getAdapter().getCount());
        tap(row(list, 1));
        Intent started = nextStarted(main);
        assertEquals(PaymentHistoryActivity.class.getName(), started.getComponent().getClassName());

        // The detail activity is built by hand from the started intent, because Robolectric does
        // not launch it.
        PaymentHistoryActivity detail = Robolectric.buildActivity(PaymentHistoryActivity.class, started).setup().get();
        assertEquals("Invoice Number: 2875\nAmount: 650,000 LBP\nDate: 14-May-2024 07:46:30\n",
                ((TextView) detail.findViewById(R.id.txtDescription)).getText().toString());
        tap(detail.findViewById(R.id.btnClose));
        assertTrue(detail.isFinishing());
    }

    /** Cards listed, one deleted on the server, the add-card page and its "#close". */
    @Test
    public void myCardsListDeleteAndAdd() throws Exception {
        MainActivity main = startMain(MAYA);
        openMenu(main, "My Cards");
        PaymentCardsFragment screen = waitForTop(main, PaymentCardsFragment.class);
        LinearLayout cards = (LinearLayout) view(screen, R.id.lstViewContainer);
        // The card rows are added after the reply arrives, so the test waits for all three.
        waitUntil(() -> cards.getChildCount() == 3);
        assertEquals("**** **** **** 4242\nExpires on: 08/27\n", allText(cards.getChildAt(0)));
        assertEquals("**** ****** *0005\nExpires on: 02/28\n", allText(cards.getChildAt(2)));

        // Deletes the middle card, K2, after confirming; the last row then moves up to index 1,
        // and the server keeps K1 and K3.
        tap(cards.getChildAt(1).findViewById(R.id.imgDelete));
        AlertDialog confirm = waitForDialog(null);
        assertEquals("Are you sure you want to delete this card?", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> cards.getChildCount() == 2);
        assertEquals("**** ****** *0005\nExpires on: 02/28\n", allText(cards.getChildAt(1)));
        String left = serverGet(MAYA, "/pay/mycards");
        assertTrue(left.contains("\"K1\"") && left.contains("\"K3\"") && !left.contains("\"K2\""));

        tap(view(screen, R.id.txtAddCard));
        WebView web = (WebView) view(waitForTop(main, PaymentCardsAddFragment.class), R.id.web);
        assertEquals("https://eservices.shop.example/Pay/AddCard.aspx?token=token-maya", url(web));
        closePage(web);
        waitForTop(main, PaymentCardsFragment.class);
    }

    private static GroupsFragment openGroups(MainActivity main) {
        tap(view(home(main), R.id.homeBtn7));
        GroupsFragment groups = waitForTop(main, GroupsFragment.class);
        // A member in a group gets a title and a member without one gets a subtitle, so the wait
        // accepts either.
        waitUntil(() -> !text(groups, R.id.txtTitle).isEmpty() || !text(groups, R.id.txtSub).isEmpty());
        return groups;
    }

    private static ListView openJoin(MainActivity main, GroupsFragment groups) {
        tap(view(groups, R.id.btnJoinGroups));
        ListView list = (ListView) view(waitForTop(main, GroupsJoinFragment.class), R.id.lstView);
        // row(list, 2) is called only for its effect before the list is returned; its result is
        // dropped.
        row(list, 2);
        return list;
    }

    /** Taps a group of the join list (G2, G3, G4 in order) and answers the dialog it opens. */
    private static AlertDialog pickGroup(ListView list, int position) {
        // The latest dialog is recorded before the tap, so waitForDialog waits for a newer one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(row(list, position).findViewById(R.id.imgGroup));
        return waitForDialog(before);
    }

    private String group(String token) throws Exception {
        String me = serverGet(token, "/User/MyProfile");
        // Skips the 20 characters of "Group":{"GroupId":" and keeps the next two; for example,
        // ..."GroupId":"G2",... gives G2. Ids are taken to be two characters long.
        return me.substring(me.indexOf("\"Group\":{\"GroupId\":\"") + 20).substring(0, 2);
    }

    /** Current group, leave it, then join: a donating group names its NGO, an auto-join group joins. */
    @Test
    public void groupsShowLeaveAndJoin() throws Exception {
        MainActivity main = startMain(LINA);
        GroupsFragment groups = openGroups(main);
        assertEquals("Green Cedar Supporters", text(groups, R.id.txtTitle));
        assertEquals(View.VISIBLE, view(groups, R.id.btnLeaveGroups).getVisibility());
        tap(view(groups, R.id.btnLeaveGroups));
        // After leaving, the server records the member in group G1.
        assertEquals("G1", group(LINA));

        groups = openGroups(main);
        assertEquals("You not are currently part of any group.", text(groups, R.id.txtSub));
        assertEquals(View.GONE, view(groups, R.id.btnLeaveGroups).getVisibility());
        ListView list = openJoin(main, groups);
        // Position 1 is G3, a donating group whose prompt names its NGO; it is declined, and
        // position 0, G2, is joined.
        AlertDialog donate = pickGroup(list, 1);
        assertEquals("By joining this group, your points will be automatically transferred to Green Cedar Trust."
                + " Are you sure you want to join this group?", message(donate));
        press(donate, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog confirm = pickGroup(list, 0);
        assertEquals("Are you sure you want to join this group?", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("G2", group(LINA));
        assertEquals("Weekend Drivers Club", text(openGroups(main), R.id.txtTitle));
    }

    /** Choosing the current group, and a group that needs approval. */
    @Test
    public void joinCurrentGroupOrOneNeedingApproval() throws Exception {
        MainActivity main = startMain(LINA);
        ListView list = openJoin(main, openGroups(main));
        // This member is already in G3, at position 1.
        assertEquals("You are already member of this group.", message(pickGroup(list, 1)));

        AlertDialog prompt = pickGroup(list, 2);
        assertEquals("Enter your company registration number; our team will check it.", message(prompt));
        ((EditText) shadowOf(prompt).getView()).setText("CR-1234");
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        AlertDialog pending = waitForDialog(prompt);
        assertEquals("Your request is under process. Once approved, you will receive a notification.", message(pending));
        // The request for G4 waits for approval, so the member stays in G3.
        assertEquals("G3", group(LINA));
        press(pending, AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> !(top(main) instanceof GroupsJoinFragment));
    }

    private static MedcoPlayScanFragment openGame(MainActivity main) {
        tap(view(home(main), R.id.btnMedcoPlay));
        return waitForTop(main, MedcoPlayScanFragment.class);
    }

    private static String gamePage(MainActivity main) {
        return url((WebView) view(waitForTop(main, MedcoPlayFragment.class), R.id.web));
    }

    /** Play the turns left, scan a game code, scan an unknown code. */
    @Test
    public void gameTurnsAndGameCodes() {
        MainActivity main = startMain(MAYA);
        MedcoPlayScanFragment game = openGame(main);
        // The turn count arrives later, so the test waits for the label to read two turns.
        waitUntil(() -> text(game, R.id.btnPlay).equals("Play (2 turns)"));
        assertEquals(View.VISIBLE, view(game, R.id.btnPlay).getVisibility());
        tap(view(game, R.id.btnPlay));
        // Play loads the bundled game page in live mode with the game code and id from the server,
        // here 11 and T1.
        assertEquals("file:///android_asset/medcoplay/game.html?mode=live&gamecode=11&gameid=T1&sitetype=1", gamePage(main));

        tap(view(openGame(main), R.id.btnScan));
        scan(main, "PLAY-7");
        // A scanned PLAY-7 becomes gamecode 7 with gameid G-PLAY-7.
        assertEquals("file:///android_asset/medcoplay/game.html?mode=live&gamecode=7&gameid=G-PLAY-7&sitetype=1", gamePage(main));

        tap(view(openGame(main), R.id.btnScan));
        scan(main, "NOPE-1");
        assertEquals("The code NOPE-1 is not a game code.", message(waitForDialog(null)));
    }

    /** The demo can be tried once; its button stays hidden afterwards. */
    @Test
    public void demoIsOfferedOnce() {
        MainActivity main = startMain(LINA);
        MedcoPlayScanFragment game = openGame(main);
        assertEquals(View.VISIBLE, view(game, R.id.btnTryIt).getVisibility());
        tap(view(game, R.id.btnTryIt));
        assertEquals("file:///android_asset/medcoplay/game.html?mode=demo", gamePage(main));
        // Location goes to the game's own page, not to a site reached through a link.
        WebChromeClient chrome = shadowOf((WebView) view(top(main), R.id.web)).getWebChromeClient();
        // Each flag starts at the opposite of its expected value, so the check passes only if the
        // callback really sets it: the https origin is refused and the file origin is allowed.
        boolean[] granted = {true, false};
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> granted[1] = allow);
        assertEquals("false|true", granted[0] + "|" + granted[1]);
        // Once the demo has been tried, reopening the game screen keeps its button hidden.
        assertEquals(View.GONE, view(openGame(main), R.id.btnTryIt).getVisibility());
    }

    /** Replies that arrive after the member went back are dropped. */
    @Test
    public void repliesThatArriveAfterBackAreDropped() throws Exception {
        MainActivity main = startMain(MAYA);
        leaveBeforeTheReplies(main, view(openGroups(main), R.id.btnJoinGroups), GroupsJoinFragment.class);

        // The scan and the history request stay pending until after both Back presses, so their
        // replies reach screens that are already gone.
        List<Runnable> held = holdRequests();
        openMenu(main, "Havoline");
        HavolineScanFragment havoline = waitForTop(main, HavolineScanFragment.class);
        tap(view(havoline, R.id.imgQR));
        scan(main, "HV-5002");
        tap(view(havoline, R.id.txtHistory));
        waitForTop(main, HavolineHistoryFragment.class);
        main.onBackPressed();
        main.onBackPressed();
        send(held);
    }

    /** A ticket is recorded once, then listed in the history. */
    @Test
    public void havolineTicketScanAndHistory() {
        MainActivity main = startMain(MAYA);
        openMenu(main, "Havoline");
        HavolineScanFragment havoline = waitForTop(main, HavolineScanFragment.class);
        tap(view(havoline, R.id.imgQR));
        scan(main, "HV-5001");
        AlertDialog recorded = waitForDialog(null);
        assertEquals("Ticket 5001 from Station Hamra was recorded. Congratulations, it is a winning ticket!", message(recorded));
        tap(view(havoline, R.id.imgQR));
        scan(main, "HV-5001");
        // A second scan of the same ticket gets the already-used message; passing the first dialog
        // makes the wait return a new one.
        assertEquals("Ticket 5001 was already used.", message(waitForDialog(recorded)));

        tap(view(havoline, R.id.txtHistory));
        ListView list = (ListView) view(waitForTop(main, HavolineHistoryFragment.class), R.id.lstAll);
        // Three tickets are listed; row 0 is the ticket just recorded and row 2 is ticket 4002
        // from Station Jounieh.
        assertEquals("5001\nStation Hamra\n", allText(row(list, 0)));
        assertEquals("4002\nStation Jounieh\n", allText(row(list, 2)));
        assertEquals(3, list.getAdapter().getCount());
    }
}
