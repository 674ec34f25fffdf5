/*
 * Checks the rules behind the screens directly: what Controller.getIsLoaded demands, how login and
 * logout change the stored token, how getStations orders stations, and how RestClient answers
 * failures. set writes Controller's private static fields by reflection, so a test can build a
 * loading state one piece at a time without the network. await turns a callback-style call into a
 * return value by waiting until its callback has run.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.lanrivan.medco.API.Classes.SConfig;
import com.lanrivan.medco.API.Classes.SFuel;
import com.lanrivan.medco.API.Classes.SMedia;
import com.lanrivan.medco.API.Classes.SMember;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.API.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the screens rest on: Controller's loading and session state, station order, and the
 * REST client's answers.
 */
public class RulesTest extends AppTest {

    /**
     * Writes a static field, hence the null instance; a name that Controller does not declare
     * throws NoSuchFieldException.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = Controller.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static <T> T await(java.util.function.Consumer<ICallBack<T>> call) {
        // The value and a done flag are kept apart because a callback may deliver null, as
        // RestClient does on failure, and null alone could not show that it ran.
        final Object[] answer = {null, false};
        call.accept(data -> {
            answer[0] = data;
            answer[1] = true;
        });
        waitUntil(() -> (Boolean) answer[1]);
        @SuppressWarnings("unchecked") T result = (T) answer[0];
        return result;
    }

    /** Loading completes only with config, fuel, push id, every home image and, once logged in, the profile. */
    @Test
    public void loadingWaitsForEveryPiece() throws Exception {
        // Two home images are configured, so loading also waits for two bitmaps.
        SConfig config = new SConfig();
        config.HomePageUrl = new ArrayList<>();
        config.HomePageUrl.add(new SMedia());
        config.HomePageUrl.add(new SMedia());
        set("config", config);
        set("fuel", new ArrayList<SFuel>());
        set("pushNotificationId", "");
        assertFalse(Controller.getIsLoaded());

        Controller.getbgImages().add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // One of two bitmaps is not enough; the second completes loading.
        assertFalse(Controller.getIsLoaded());
        Controller.getbgImages().add(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertTrue(Controller.getIsLoaded());

        set("pushNotificationId", null);
        assertFalse(Controller.getIsLoaded());
        set("pushNotificationId", "");

        set("username", MAYA);
        assertFalse(Controller.getIsLoaded());
        set("memberInfo", new SMember());
        assertTrue(Controller.getIsLoaded());

        config.HomePageUrl = null;
        // With no home image list, no image count is required, yet fuel still must not be null.
        assertTrue(Controller.getIsLoaded());
        set("fuel", null);
        assertFalse(Controller.getIsLoaded());
    }

    /** A home image that fails to download is left out, and loading still completes without it. */
    @Test
    public void loadingCompletesWithoutAHomeImageThatFails() throws Exception {
        Object config = serverHolds("config");
        Field photos = config.getClass().getDeclaredField("homePhotos");
        photos.setAccessible(true);
        ((List<String>) photos.get(config)).add("/missing.png");
        startMain(null);
        assertEquals(2, Controller.getbgImages().size());
    }

    /** A login stores the member token that the next start resumes; a failed login or a logout clears it. */
    @Test
    public void loginKeepsTheTokenAndLogoutClearsIt() {
        final int[] changes = {0};
        // Counts login-change notifications; login and logout each add one.
        Controller.registerForLoginChanged(data -> changes[0]++);

        assertTrue(RulesTest.<Boolean>await(cb -> Controller.tryPerformLogin("maya@example.com", "maya123", cb)));
        assertTrue(Controller.isLoggedIn());
        assertEquals(MAYA, Controller.getUsername());
        // After a login both username and password hold the member's token, not the e-mail and
        // typed password.
        assertEquals(MAYA, Controller.getPassword());
        assertEquals(MAYA, Helper.getFromStore("UserToken"));
        assertEquals(1, changes[0]);

        Controller.performLogout();
        assertFalse(Controller.isLoggedIn());
        assertNull(Controller.getMemberInfo());
        // Logout clears the member, and the stored token becomes "", so the next start does not
        // resume it.
        assertEquals("", Helper.getFromStore("UserToken"));
        assertEquals(2, changes[0]);

        assertFalse(RulesTest.<Boolean>await(cb -> Controller.tryPerformLogin("maya@example.com", "wrong", cb)));
        assertFalse(Controller.isLoggedIn());
        // A failed login leaves the guest username and no stored token.
        assertEquals("guest", Controller.getUsername());
        assertEquals("", Helper.getFromStore("UserToken"));
    }

    /** Stations come nearest first once a GPS fix arrives; without one the server's order stays and a toast says why. */
    @Test
    public void stationsSortByNearestOnceLocationIsKnown() {
        // One degree of longitude on the equator is 2π·6371/360 ≈ 111.195 km, the great-circle
        // distance on an earth radius of 6371 km.
        assertEquals(111.195, Helper.getDistanceFromLatLonInKm(0, 0, 0, 1), 0.001);
        assertEquals(Helper.getDistanceFromLatLonInKm(33.89, 35.48, 33.56, 35.37),
                Helper.getDistanceFromLatLonInKm(33.56, 35.37, 33.89, 35.48), 1e-9);

        // Before any GPS fix, the stations come in the server's order and a toast explains why.
        ArrayList<SStation> stations = RulesTest.<ArrayList<SStation>>await(Controller::getStations);
        assertEquals("Unable to retrieve location. Make sure your GPS is enabled", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"S1", "S2", "S3", "S4"}, ids(stations));

        startMain(null);
        Location saida = new Location(LocationManager.GPS_PROVIDER);
        saida.setLatitude(33.56);
        saida.setLongitude(35.37);
        saida.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(saida);
        idle();
        assertEquals(33.56, Controller.getLastLat(), 0);
        stations = RulesTest.<ArrayList<SStation>>await(Controller::getStations);
        // From a fix at Saida's coordinates, sorting by distance puts S4 first and S2 last.
        assertArrayEquals(new String[]{"S4", "S1", "S3", "S2"}, ids(stations));
    }

    private static String[] ids(ArrayList<SStation> stations) {
        String[] ids = new String[stations.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = stations.get(i).StationId;
        return ids;
    }

    /** The client sends Controller's credentials, answers null on any failure and throws from a failed command. */
    @Test
    public void restClientSendsCredentialsAndAnswersNullOnFailure() throws Exception {
        // As a guest, ExecuteJson answers null rather than throwing, while ExecuteCommand throws
        // IOException.
        assertNull(RulesTest.<String>await(cb -> RestClient.ExecuteJson("/User/MyProfile", cb)));
        try {
            RestClient.ExecuteCommand("/User/LeaveGroup");
            fail("a guest may not leave a group");
        } catch (IOException expected) {
        }

        set("username", "karim@example.com");
        set("password", "karim123");
        // The username and password now in Controller are what the client sends, so KARIM's
        // profile comes back.
        assertTrue(RulesTest.<String>await(cb -> RestClient.ExecuteJson("/User/MyProfile", cb)).contains(KARIM));
        RestClient.ExecuteCommand("/User/LeaveGroup");

        server.stop();
        // With the server stopped, a failed connection is also answered with null.
        assertNull(RulesTest.<String>await(cb -> RestClient.ExecuteJson("/config", cb)));
    }
}
