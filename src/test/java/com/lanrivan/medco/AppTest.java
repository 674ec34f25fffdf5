package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;
import com.lanrivan.medco.API.ICallBack;
import com.lanrivan.medco.zxing.MyCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import loyaltyserver.LoyaltyServer;

/**
 * Runs each test against a fresh server replacement on the app's server_url port, with the
 * permissions the splash asks for granted, as a user who accepted them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Seed members (stubs/server/seed.json): Maya is an ordinary member, Karim manages station S1. */
    static final String MAYA = "token-maya";
    static final String KARIM = "token-karim";
    static final String LINA = "token-lina";
    static final List<String> GUEST_MENU = Arrays.asList("Login", "Havoline", "More Info");

    LoyaltyServer server;
    Application app;
    ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        resetController();
        app = RuntimeEnvironment.getApplication();
        server = LoyaltyServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() throws InterruptedException {
        // A reply still on its way would land in the next test's main looper.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); i++)
            Thread.sleep(10);
        server.stop();
    }

    /** Holds the requests that the app sends from now on, as a slow network would, until sent. */
    static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Sends the requests held so far and runs their replies; later requests are held in turn. */
    static void send(List<Runnable> held) {
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        CountDownLatch replied = new CountDownLatch(now.size());
        for (Runnable request : now)
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                request.run();
                replied.countDown();
            });
        waitUntil(() -> replied.getCount() == 0);
        idle();
    }

    /** Opens a screen with its requests held, goes back, then lets their replies arrive. */
    static void leaveBeforeTheReplies(FragmentActivity activity, View opener, Class<? extends Fragment> screen) {
        List<Runnable> held = holdRequests();
        tap(opener);
        waitForTop(activity, screen);
        activity.onBackPressed();
        send(held);
    }

    /** Controller keeps its session in static fields, which outlive one test in this JVM. */
    private static void resetController() throws Exception {
        Object[][] values = {{"username", "guest"}, {"password", "guest"}, {"pushNotificationId", null},
                {"fuel", null}, {"config", null}, {"memberInfo", null}, {"stations", null}, {"contactUs", null},
                {"lastLat", 0d}, {"lastLon", 0d}, {"lm", null}, {"bgImages", new ArrayList<>()},
                {"loginChangedCallback", new ArrayList<>()}};
        for (Object[] value : values) {
            Field field = Controller.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(null, value[1]);
        }
    }

    /** Loads Controller as the splash does (resuming a stored member token when given) and opens MainActivity. */
    MainActivity startMain(String token) {
        if (token != null)
            Helper.storeInfo("UserToken", token);
        final boolean[] loaded = {false};
        Controller.initializeController(app, new ICallBack<Controller>() {
            @Override
            public void callback(Controller data) {
                loaded[0] = true;
            }
        });
        waitUntil(() -> loaded[0]);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from worker threads. The
     * looper's clock moves on with the wait, for Picasso's batched deliveries.
     */
    /** Waits until a picture of the given width has loaded into the view, and returns it. */
    static Bitmap waitForPicture(ImageView view, int width) {
        waitUntil(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static Fragment top(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    /** Waits for the fragment shown in the placeholder to be of the given type. */
    static <T extends Fragment> T waitForTop(FragmentActivity activity, Class<T> type) {
        waitUntil(() -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return type.cast(top(activity));
    }

    static View view(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    /** The row views of a list once its adapter has them, laid out as the list would. */
    static View row(ListView list, int position) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits for a new framework dialog, the kind most screens build. */
    static AlertDialog waitForDialog(AlertDialog before) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String allText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(allText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    static Intent nextStarted(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static HomeFragment home(MainActivity main) {
        tap(main.findViewById(R.id.homeIcon));
        return waitForTop(main, HomeFragment.class);
    }

    /** The drawer's row titles, as its list shows them now. */
    static List<String> menu(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lstMenuItem);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) row(list, i).findViewById(R.id.txtTitle)).getText().toString());
        return titles;
    }

    /** Opens the drawer and taps the title of the row with the given title. */
    static void openMenu(MainActivity activity, String title) {
        tap(activity.findViewById(R.id.burgerIcon));
        int position = menu(activity).indexOf(title);
        assertTrue(title, position >= 0);
        tap(row(activity.findViewById(R.id.lstMenuItem), position).findViewById(R.id.txtTitle));
    }

    /** Answers the capture activity that the screen started with the scanned code. */
    static void scan(MainActivity main, String code) {
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyCaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        idle();
    }

    static void press(AlertDialog dialog, int button) {
        tap(dialog.getButton(button));
    }

    /** The newest added fragment of the type with a view; screens add maps to their own child manager. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Fragment[] found = {null};
        waitUntil(() -> {
            for (Fragment fragment : top(activity).getChildFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.getView() != null)
                    found[0] = fragment;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The map stand-in's background, once it holds the given number of marker rows. */
    static LinearLayout mapRows(FragmentActivity activity, int count) {
        LinearLayout rows = (LinearLayout) ((ViewGroup) shown(activity, SupportMapFragment.class).getView()).getChildAt(0);
        waitUntil(() -> rows.getChildCount() == count);
        return rows;
    }

    static String listText(ListView list) {
        row(list, 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            text.append(allText(list.getAdapter().getView(i, null, list)));
        return text.toString();
    }

    /** The server replacement's state under that name, where no endpoint shows it. */
    Object serverHolds(String name) throws Exception {
        Field db = LoyaltyServer.class.getDeclaredField("db");
        db.setAccessible(true);
        Object store = db.get(server);
        Field field = store.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(store);
    }

    /** Asks the server directly, as a member, what it holds now. */
    String serverGet(String token, String path) throws Exception {
        URL url = new URL(app.getString(R.string.server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String credentials = Base64.getEncoder().encodeToString((token + ":" + token).getBytes(StandardCharsets.UTF_8));
        connection.setRequestProperty("Authorization", "Basic " + credentials);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
