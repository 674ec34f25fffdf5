/*
 * Drives the account screens end to end through MainActivity: login, forgotten password,
 * third-party sign-in, sign-up, logout, profile editing and picture upload. Each test starts the
 * activity either as a guest (null) or with the stored member token MAYA, then acts through
 * AppTest helpers that tap, type and open menu entries. Tests check toasts, dialogs, the menu, the
 * value under "UserToken" in Helper's store, or the profile as the server holds it, read through
 * serverGet. The waitFor and waitUntil calls give the app's asynchronous replies time to land
 * before anything is asserted.
 */
package com.lanrivan.medco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.hicmobile.medcoloyalty.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrivan.medco.API.Controller;
import com.lanrivan.medco.API.Helper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTest {

    /**
     * Opens Login from the menu and waits until LoginFragment is on top.
     */
    private LoginFragment openLogin(MainActivity activity) {
        openMenu(activity, "Login");
        return waitForTop(activity, LoginFragment.class);
    }

    /** A guest opening My Points logs in first (empty fields, wrong password), then sees My Points. */
    @Test
    public void loginChecksFieldsAndCredentialsThenShowsTheTargetScreen() {
        MainActivity activity = startMain(null);
        tap(view(waitForTop(activity, HomeFragment.class), R.id.homeBtn2));
        LoginFragment login = waitForTop(activity, LoginFragment.class);
        // Fields are checked before any request is sent: an empty email is reported first, then an
        // empty password.
        tap(view(login, R.id.btnLogin));
        assertEquals("Email cannot be empty.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txtEmail, "maya@example.com");
        tap(view(login, R.id.btnLogin));
        assertEquals("Password cannot be empty.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txtPass, "maya124");
        tap(view(login, R.id.btnLogin));
        // A wrong password gets a server-side refusal shown in a dialog and leaves the user logged
        // out.
        assertEquals("Invalid Credentials", message(waitForDialog(null)));
        assertFalse(Controller.isLoggedIn());

        type(login, R.id.txtPass, "maya123");
        tap(view(login, R.id.btnLogin));
        waitForTop(activity, MyPointsFragment.class);
        // A successful login stores the member's token under "UserToken".
        assertEquals(MAYA, Helper.getFromStore("UserToken"));
    }

    /** Forgot password shows the server's answer. */
    @Test
    public void forgotPasswordShowsTheServersMessage() {
        MainActivity activity = startMain(null);
        LoginFragment login = openLogin(activity);
        // Forgot password also checks only the email field first; the dialog then shows the
        // server's reply.
        tap(view(login, R.id.btnForgetPassword));
        assertEquals("Email cannot be empty.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txtEmail, "maya@example.com");
        tap(view(login, R.id.btnForgetPassword));
        assertEquals("A password reset link was sent to maya@example.com.", message(waitForDialog(null)));
    }

    /** The Facebook button logs in as the member the server maps its token to. */
    @Test
    public void facebookSignInLogsInAsTheMappedMember() {
        MainActivity activity = startMain(null);
        // No credentials are typed; the email on the profile shows which member the server chose.
        tap(view(openLogin(activity), R.id.lblFBLogin));
        waitForTop(activity, HomeFragment.class);
        openMenu(activity, "Profile");
        assertEquals("lina@example.com", text(waitForTop(activity, ProfileFragment.class), R.id.signup_email));
    }

    /** Sign up refuses a taken email with the server's message, then creates and logs in the member. */
    @Test
    public void signUpCreatesTheMemberAndLogsIn() throws Exception {
        MainActivity activity = startMain(null);
        tap(view(openLogin(activity), R.id.btnSignup));
        SignupFragment signup = waitForTop(activity, SignupFragment.class);
        type(signup, R.id.signup_fname, "Nora");
        type(signup, R.id.signup_lname, "Saad");
        // The first try reuses a registered email so the server refuses it; the second try changes
        // only the email, since the form keeps the other fields.
        type(signup, R.id.signup_email, "maya@example.com");
        type(signup, R.id.signup_password, "nora123");
        type(signup, R.id.signup_phone, "+961 3 222 222");
        tap(view(signup, R.id.radioFemale));
        tap(view(signup, R.id.txtSignup));
        assertEquals("The email maya@example.com is already registered.", message(waitForDialog(null)));
        assertFalse(Controller.isLoggedIn());

        type(signup, R.id.signup_email, "nora@example.com");
        tap(view(signup, R.id.txtSignup));
        waitForTop(activity, HomeFragment.class);
        // The profile is read straight from the server with the newly stored token, so this checks
        // what was saved rather than what the app shows.
        String profile = serverGet(Helper.getFromStore("UserToken"), "/User/MyProfile");
        assertTrue(profile, profile.contains("\"Email\":\"nora@example.com\""));
        assertTrue(profile, profile.contains("\"FirstName\":\"Nora\""));
        assertTrue(profile, profile.contains("\"Gender\":\"Female\""));
        // Once a member is logged in, Profile is the first menu entry.
        assertEquals("Profile", menu(activity).get(0));
    }

    /** Logout returns to home as a guest and forgets the stored token. */
    @Test
    public void logoutReturnsHomeAsAGuest() {
        MainActivity activity = startMain(MAYA);
        openMenu(activity, "Profile");
        tap(view(waitForTop(activity, ProfileFragment.class), R.id.txtLogout));
        waitForTop(activity, HomeFragment.class);
        assertEquals(GUEST_MENU, menu(activity));
        // Logout leaves "" under the key rather than removing it, since getFromStore would give
        // null for a missing key.
        assertEquals("", Helper.getFromStore("UserToken"));
    }

    /** The profile shows the member; names are required; changes reach the server. */
    @Test
    public void profileShowsTheMemberAndSavesChanges() throws Exception {
        MainActivity activity = startMain(MAYA);
        openMenu(activity, "Profile");
        ProfileFragment profile = waitForTop(activity, ProfileFragment.class);
        assertEquals("maya@example.com", text(profile, R.id.signup_email));
        assertEquals("Maya", text(profile, R.id.signup_fname));
        assertEquals("Khoury", text(profile, R.id.signup_lname));
        assertEquals("+961 3 111 111", text(profile, R.id.signup_phone));
        assertTrue(((RadioButton) view(profile, R.id.radioFemale)).isChecked());
        assertEquals("5", text(profile, R.id.birthDay));
        Spinner month = (Spinner) view(profile, R.id.birthMonth);
        assertEquals("March", month.getSelectedItem());

        // Clearing the first name must block the update with a toast before anything is saved.
        type(profile, R.id.signup_fname, "");
        tap(view(profile, R.id.txtUpdate));
        assertEquals("First name cannot be empty.", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.signup_fname, "Layla");
        type(profile, R.id.signup_lname, "Haddad");
        tap(view(profile, R.id.radioMale));
        type(profile, R.id.birthDay, "17");
        // Position 7 is expected to reach the server as Jul in the BirthDate checked below.
        month.setSelection(7);
        tap(view(profile, R.id.txtUpdate));
        // The dialog is read right after the tap with no wait; the server's copy is checked only
        // once the in-app member info shows the new name.
        assertEquals("Profile updated successfully",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        waitUntil(() -> "Layla".equals(Controller.getMemberInfo().FirstName));
        String held = serverGet(MAYA, "/User/MyProfile");
        assertTrue(held, held.contains("\"FirstName\":\"Layla\",\"LastName\":\"Haddad\""));
        assertTrue(held, held.contains("\"Gender\":\"Male\""));
        // The trailing space lets any time part follow the date.
        assertTrue(held, held.contains("\"BirthDate\":\"17-Jul-1982 "));
    }

    /** A picked picture, once cropped, is uploaded and shown when the profile is opened again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureIsPickedCroppedAndUploaded() throws Exception {
        MainActivity activity = startMain(MAYA);
        openMenu(activity, "Profile");
        tap(view(waitForTop(activity, ProfileFragment.class), R.id.txtUpdatePicture));
        // The first activity started is the gallery pick; its result is given as a content URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Lets the main looper handle the result, which starts the cropper.
        idle();

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropper must be told to write to a file named cropped in external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "cropped").getPath(), output.getPath());
        // The test writes the cropped result itself, a 12x12 red PNG at that output path, before
        // answering the crop request.
        Bitmap picture = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();

        // Keeps the current fragment so the wait below can tell when reopening Profile has put a
        // fresh instance on top.
        ProfileFragment before = (ProfileFragment) top(activity);
        openMenu(activity, "Profile");
        waitUntil(() -> top(activity) != before);
        ImageView avatar = (ImageView) view(waitForTop(activity, ProfileFragment.class), R.id.imgAvatar);
        // The avatar is loaded back from the server, so a red middle pixel shows that the uploaded
        // file made the full round trip.
        Bitmap uploaded = waitForPicture(avatar, 12);
        assertEquals(Color.RED, uploaded.getPixel(5, 5));
    }
}
