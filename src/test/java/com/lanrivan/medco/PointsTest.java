/*
 * Exercises the My Points area against the test server: the total and pending list, invoice
 * scanning and its game offer, the history, product and NGO redemption, and the station manager's
 * approval list. Most tests start the main activity for MAYA, open My Points through openPoints,
 * then check both the screen and the server's own record through total, which reads the server
 * directly rather than the fragment. Each test starts from a balance of 500, so every later total
 * is plain arithmetic on that start. openProducts and pickProduct build on openPoints so that
 * redemption tests begin with the stations loaded.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My points, invoice scan, history, redeeming, pending approval. */
public class PointsTest extends AppTest {

    /** Home → My Points, once the total has arrived. */
    static MyPointsFragment openPoints(MainActivity main) {
        tap(view(home(main), R.id.homeBtn2));
        MyPointsFragment points = waitForTop(main, MyPointsFragment.class);
        // The fragment shows "0" until the total arrives, so waiting for any other text keeps
        // tests from reading that placeholder; a member whose real total is 0 would make this wait
        // run out.
        waitUntil(() -> !text(points, R.id.txtPoints).equals("0"));
        return points;
    }

    /**
     * Takes the text between the first ':' and the first ',' of the pending reply, so the total
     * must be the first field of the JSON object: {"x":500,...} gives "500".
     */
    String total(String token) throws Exception {
        String status = serverGet(token, "/loyalty/pending");
        return status.substring(status.indexOf(':') + 1, status.indexOf(','));
    }

    /** The total and the pending items. */
    @Test
    public void myPointsShowTotalAndPendingItems() {
        MyPointsFragment points = openPoints(startMain(MAYA));
        assertEquals("500", text(points, R.id.txtPoints));
        ListView pending = (ListView) view(points, R.id.lstPending);
        // A redemption waiting for approval shows a negative amount, while an invoice (row 2)
        // shows a positive one.
        assertEquals("Car wash at Station Hamra\n-150 Points\n", allText(row(pending, 0)));
        assertEquals("Invoice INV-0903 at Station Jounieh\n80 Points\n", allText(row(pending, 2)));
        assertEquals(3, pending.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(points, R.id.txtPending).getVisibility());
    }

    /** An invoice with a game turn offers the game now or later; a plain one only its message. */
    @Test
    public void invoiceScanRegistersPointsAndOffersTheGame() throws Exception {
        MainActivity main = startMain(MAYA);
        tap(view(openPoints(main), R.id.imgQR));
        // INV-1002 is worth 120 points and carries a game turn, so the dialog adds the game offer
        // to the saved message.
        scan(main, "INV-1002");
        AlertDialog offer = waitForDialog(null);
        assertEquals("Invoice saved: 120 points were added to your account.\n\nThis invoice earned you a game turn!", message(offer));
        // 500 + 120 = 620 is already on the server while the dialog is still open.
        assertEquals("620", total(MAYA));
        press(offer, AlertDialog.BUTTON_POSITIVE);
        WebView game = (WebView) view(waitForTop(main, MedcoPlayFragment.class), R.id.web);
        // The game page gets the invoice code, prefixed with T-, as its gameid.
        assertEquals("file:///android_asset/medcoplay/game.html?mode=live&gamecode=21&gameid=T-INV-1002&sitetype=2",
                shadowOf(game).getLastLoadedUrl());

        MyPointsFragment points = openPoints(main);
        tap(view(points, R.id.imgQR));
        // Scanning INV-1002 again still brings an offer, but adds no points: after INV-1001 below
        // adds 50, the total is 670 = 620 + 50.
        scan(main, "INV-1002");
        AlertDialog later = waitForDialog(offer);
        press(later, AlertDialog.BUTTON_NEGATIVE);
        // Choosing later leads to a new My Points fragment, not the one opened before the scan,
        // hence the identity check.
        waitUntil(() -> top(main) instanceof MyPointsFragment && top(main) != points);

        tap(view(openPoints(main), R.id.imgQR));
        scan(main, "INV-1001");
        AlertDialog plain = waitForDialog(later);
        // An invoice without a game turn shows only the saved message, with OK as its positive
        // button.
        assertEquals("Invoice saved: 50 points were added to your account.", message(plain));
        assertEquals("OK", plain.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("670", total(MAYA));
        // The fragment on top reloads its total, so the screen reaches the server's 670.
        waitUntil(() -> text(waitForTop(main, MyPointsFragment.class), R.id.txtPoints).equals("670"));
    }

    /** Every history item with its status. */
    @Test
    public void historyListsItemsWithTheirStatus() {
        MainActivity main = startMain(MAYA);
        tap(view(openPoints(main), R.id.txtHistory));
        ListView all = (ListView) view(waitForTop(main, MyHistoryFragment.class), R.id.lstAll);
        assertEquals("Car wash at Station Hamra [Pending]\n-150 Points\n", allText(row(all, 0)));
        assertEquals("Invoice INV-0902 at Station Hamra [Approved]\n270 Points\n", allText(row(all, 3)));
        assertEquals("Invoice INV-0900 at Store Saida [Rejected]\n60 Points\n", allText(row(all, 4)));
        // Six items in all; rows 0, 3 and 4 show the three statuses as a bracketed suffix to the
        // title.
        assertEquals(6, all.getAdapter().getCount());
    }

    /** A history that arrives after the member went back is dropped. */
    @Test
    public void historyThatArrivesAfterBackIsDropped() throws Exception {
        MainActivity main = startMain(MAYA);
        leaveBeforeTheReplies(main, view(openPoints(main), R.id.txtHistory), MyHistoryFragment.class);
    }

    private static RedeemProductFragment openProducts(MainActivity main) {
        tap(view(openPoints(main), R.id.txtRedeem));
        RedeemProductFragment redeem = waitForTop(main, RedeemProductFragment.class);
        // allStations stays null until the stations reply arrives; without this wait pickProduct
        // could see an empty spinner, as productWithoutAStationIsNotRedeemed shows.
        waitUntil(() -> redeem.allStations != null);
        return redeem;
    }

    private static Spinner pickProduct(RedeemProductFragment redeem, int position) {
        // Tapping a row's redeem image opens that product's form, whose spinner lists only
        // stations of the product's type.
        tap(row((ListView) view(redeem, R.id.lstView), position).findViewById(R.id.imgRedeem));
        return (Spinner) view(redeem, R.id.ddlStation);
    }

    /**
     * Each item is followed by ';', so two stations give "A;B;" and no stations give "".
     */
    private static String stations(Spinner spinner) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            names.append(spinner.getAdapter().getItem(i)).append(';');
        return names.toString();
    }

    /** A product is redeemed at a station of its type and waits there for approval. */
    @Test
    public void redeemProductAtAStationOfItsType() throws Exception {
        MainActivity main = startMain(MAYA);
        RedeemProductFragment redeem = openProducts(main);
        // Product 2 is offered only at stores and product 0 only at stations; imgBack returns to
        // the list within the same fragment so another product can be picked.
        assertEquals("Store Achrafieh;Store Saida;", stations(pickProduct(redeem, 2)));
        tap(view(redeem, R.id.imgBack));
        Spinner spinner = pickProduct(redeem, 0);
        assertEquals("Car wash", text(redeem, R.id.txtTitle));
        assertEquals("Station Hamra;Station Jounieh;", stations(spinner));

        type(redeem, R.id.txtRedeemPoints, "120");
        tap(view(redeem, R.id.txtRedeem));
        // No station was chosen, so the spinner's first item, Station Hamra, is the one used.
        assertEquals("Your request for Car wash (120 points) at Station Hamra is waiting for the station's approval.",
                message(waitForDialog(null)));
        // 500 − 120 = 380: the points leave the balance when the request is made, before any
        // approval.
        assertEquals("380", total(MAYA));
        // The request reaches the station manager's approval list with its amount and station.
        assertTrue(serverGet(KARIM, "/RedeemApproval/All").contains("\"Amount\":120,\"Station\":{\"Name\":\"Station Hamra\""));
        waitForTop(main, MyPointsFragment.class);
    }

    /** A product tapped before the stations arrive has no station, and is not redeemed. */
    @Test
    public void productWithoutAStationIsNotRedeemed() throws Exception {
        MainActivity main = startMain(MAYA);
        MyPointsFragment points = openPoints(main);
        // From here requests are collected in held instead of being answered; opening the redeem
        // screen sends two.
        List<Runnable> held = holdRequests();
        tap(view(points, R.id.txtRedeem));
        RedeemProductFragment redeem = waitForTop(main, RedeemProductFragment.class);
        assertEquals(2, held.size());
        held.remove(0); // the stations, which never arrive
        // Releasing the other request fills the product list while the stations stay missing.
        send(held);
        assertEquals("", stations(pickProduct(redeem, 0)));
        type(redeem, R.id.txtRedeemPoints, "120");
        tap(view(redeem, R.id.txtRedeem));
        assertEquals("No station offers this product", ShadowToast.getTextOfLatestToast());
        // Nothing was deducted, so the server still holds 500.
        assertEquals("500", total(MAYA));
    }

    /** The amount must be given and lie within 1..total. */
    @Test
    public void redeemAmountMustBeWithinOneAndTheTotal() throws Exception {
        MainActivity main = startMain(MAYA);
        RedeemProductFragment redeem = openProducts(main);
        // Product 3 is the snack pack, whose first station is Store Achrafieh.
        pickProduct(redeem, 3);
        tap(view(redeem, R.id.txtRedeem));
        // An empty amount and 0 are refused with toasts, while 501, one above the total, gets a
        // dialog and leaves the server at 500.
        assertEquals("Fill the number of points to redeem", ShadowToast.getTextOfLatestToast());
        type(redeem, R.id.txtRedeemPoints, "0");
        tap(view(redeem, R.id.txtRedeem));
        assertEquals("Invalid redeem points", ShadowToast.getTextOfLatestToast());
        type(redeem, R.id.txtRedeemPoints, "501");
        tap(view(redeem, R.id.txtRedeem));
        AlertDialog notEnough = waitForDialog(null);
        assertEquals("You do no have enough points", message(notEnough));
        assertEquals("500", total(MAYA));
        // 500, exactly the total, is accepted and leaves 0, so the upper bound includes the total.
        type(redeem, R.id.txtRedeemPoints, "500");
        tap(view(redeem, R.id.txtRedeem));
        assertEquals("Your request for Snack pack (500 points) at Store Achrafieh is waiting for the station's approval.",
                message(waitForDialog(notEnough)));
        assertEquals("0", total(MAYA));
    }

    /**
     * Cuts the reply from the NGO's RedeemId field to the next '}' and looks for IsFavorite inside
     * that slice; an id the reply lacks makes indexOf return -1 and substring throw.
     */
    private boolean favourite(String id) throws Exception {
        String ngos = serverGet(MAYA, "/loyalty/ngos");
        String ngo = ngos.substring(ngos.indexOf("\"RedeemId\":\"" + id + "\""));
        return ngo.substring(0, ngo.indexOf('}')).contains("\"IsFavorite\":true");
    }

    /** Favourite and unfavourite an NGO, then donate points to it. */
    @Test
    public void redeemToAnNgo() throws Exception {
        MainActivity main = startMain(MAYA);
        tap(view(openPoints(main), R.id.txtNgo));
        RedeemNgoFragment ngo = waitForTop(main, RedeemNgoFragment.class);
        LinearLayout strip = (LinearLayout) view(ngo, R.id.lstViewContainer);
        // The NGO strip is a LinearLayout filled with one child per NGO once the list arrives; two
        // are expected.
        waitUntil(() -> strip.getChildCount() == 2);
        tap(strip.getChildAt(1).findViewById(R.id.imgRedeem));
        assertEquals("Reading Corners", text(ngo, R.id.txtTitle));
        // N2 starts as no favourite, so only the unfavourite icon is shown.
        assertEquals(View.GONE, view(ngo, R.id.imgFav).getVisibility());

        // Each tap is written to the server at once, as favourite confirms, and swaps which of the
        // two icons is visible.
        tap(view(ngo, R.id.imgUnfav));
        assertTrue(favourite("N2"));
        assertEquals(View.VISIBLE, view(ngo, R.id.imgFav).getVisibility());
        tap(view(ngo, R.id.imgFav));
        assertFalse(favourite("N2"));
        assertEquals(View.VISIBLE, view(ngo, R.id.imgUnfav).getVisibility());

        type(ngo, R.id.txtRedeemPoints, "50");
        tap(view(ngo, R.id.txtRedeem));
        assertEquals("Thank you! You donated 50 points to Reading Corners.", message(waitForDialog(null)));
        // 500 − 50 = 450.
        assertEquals("450", total(MAYA));
    }

    /** The station manager approves one redemption and rejects another. */
    @Test
    public void stationManagerApprovesAndRejects() throws Exception {
        MainActivity main = startMain(KARIM);
        View icon = main.findViewById(R.id.pendingApproval);
        // The pending-approval icon in the main activity is shown for KARIM, the station manager.
        assertEquals(View.VISIBLE, icon.getVisibility());
        tap(icon);
        ListView list = (ListView) view(waitForTop(main, PendingApprovalFragment.class), R.id.pendingapprovallist);
        assertEquals("Maya Khoury\n150 LBP for a Car wash\nApprove\nReject\n", allText(row(list, 0)));
        assertEquals("Maya Khoury\n100 LBP for a Oil change\nApprove\nReject\n", allText(row(list, 1)));

        tap(row(list, 0).findViewById(R.id.btnApprove));
        // Approving removes the row, so the Oil change request moves up to row 0.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Maya Khoury\n100 LBP for a Oil change\nApprove\nReject\n", allText(row(list, 0)));
        tap(row(list, 0).findViewById(R.id.btnReject));
        // Rejecting the last request hides the list instead of leaving it empty on screen.
        waitUntil(() -> list.getVisibility() == View.GONE);
        assertEquals("[]", serverGet(KARIM, "/RedeemApproval/All"));
        // 600 = 500 + 100: the rejected Oil change's 100 points return to the member, while the
        // approved Car wash's 150 stay deducted.
        assertEquals("600", total(MAYA));
    }
}
