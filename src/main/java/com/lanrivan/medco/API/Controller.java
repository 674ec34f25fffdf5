/*
 * Gives the app one static gateway to its backend: each public method builds a request path, hands
 * it to RestClient, parses the JSON reply with the shared Gson instance and passes the typed
 * result to an ICallBack. Startup goes through initializeController, which starts several branches
 * at once: a login from a saved token, the config with its home images, fuel prices and push
 * registration. Each branch calls checkCompletion, and the caller is answered once getIsLoaded
 * finds every piece in place. Login state, the member profile and cached lists live in static
 * fields shared by every caller, and login changes are sent to registered listeners.
 */
package com.lanrivan.medco.API;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanrivan.medco.API.Classes.SBCCategory;
import com.lanrivan.medco.API.Classes.SBCPost;
import com.lanrivan.medco.API.Classes.SCardPayment;
import com.lanrivan.medco.API.Classes.SConfig;
import com.lanrivan.medco.API.Classes.SContactUs;
import com.lanrivan.medco.API.Classes.SDeals;
import com.lanrivan.medco.API.Classes.SFuel;
import com.lanrivan.medco.API.Classes.SGameReply;
import com.lanrivan.medco.API.Classes.SGroup;
import com.lanrivan.medco.API.Classes.SHavolineTicket;
import com.lanrivan.medco.API.Classes.SLoyaltyStatus;
import com.lanrivan.medco.API.Classes.SMedia;
import com.lanrivan.medco.API.Classes.SMember;
import com.lanrivan.medco.API.Classes.SMemberCard;
import com.lanrivan.medco.API.Classes.SNews;
import com.lanrivan.medco.API.Classes.SRedeem;
import com.lanrivan.medco.API.Classes.SRedemptionHistory;
import com.lanrivan.medco.API.Classes.SResponseMessage;
import com.lanrivan.medco.API.Classes.SStation;
import com.lanrivan.medco.API.Classes.SUserCreationInfo;
import com.lanrivan.medco.Controls.WebImageView;
import com.lanrivan.medco.MyApplication;
import com.lanrivan.medco.Push.PushIdTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Every field and method is static; the private constructor means only this class creates
 * instances, and the ones passed to callbacks carry no state of their own.
 */
public final class Controller {
    public static int IMAGE_SAMPLE_SIZE = 2;
    /**
     * Shared by every parse in this class, so each Date field in a reply must match this pattern
     * or Gson fails to read it.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("dd-MMM-yyyy HH:mm:ss").create();
    /**
     * Key under which Helper keeps the member token between launches; performLogout overwrites it
     * with an empty string.
     */
    private static String USER_TOKEN_KEY = "UserToken";

    /**
     * The literal "guest" marks a logged-out user; isLoggedIn compares against it, so a real
     * account must never carry that name.
     */
    private static String username = "guest";
    private static String password = "guest";
    /**
     * Stays null until PushIdTask delivers an id, and getIsLoaded waits on it.
     */
    private static String pushNotificationId;

    /**
     * Filled by initializeController; getIsLoaded treats null as not yet loaded.
     */
    private static ArrayList<SFuel> fuel;
    private static SConfig config;
    private static SMember memberInfo;
    /**
     * Cached on the first getStations call and reused after that, so later server changes are not
     * fetched again.
     */
    private static ArrayList<SStation> stations;
    private static SContactUs contactUs;
    /**
     * Stays 0 until the first GPS fix; SortByNearest reads a latitude of 0 as having no location.
     */
    private static double lastLat;
    private static double lastLon;
    /**
     * Created on the first startLocationListener call and kept for later calls.
     */
    private static LocationManager lm;
    /**
     * Bitmaps are added in the order their downloads finish, so an index here need not match the
     * same index in config.HomePageUrl.
     */
    private static ArrayList<Bitmap> bgImages = new ArrayList<>();

    /**
     * A plain list, so the same callback can be added twice and is then called twice; removal
     * takes out one entry at a time.
     */
    private static ArrayList<ICallBack<Controller>> loginChangedCallback = new ArrayList<>();

    public static SMember getMemberInfo() {
        return memberInfo;
    }

    public static String getUsername(){
        return username;
    }

    public static String getPassword(){
        return password;
    }

    /**
     * Any username other than "guest" counts as logged in, including a token set just before the
     * profile request returns.
     */
    public static boolean isLoggedIn() {
        return !username.equals("guest");
    }

    public static ArrayList<SFuel> getFuel() {
        return fuel;
    }

    public static SConfig getConfig(){
        return config;
    }

    public static ArrayList<Bitmap> getbgImages(){
        return bgImages;
    }

    private Controller(){
    }

    /**
     * When everything is already loaded, the caller is answered at once. Otherwise the branches
     * below start in parallel, and each one ends in checkCompletion, which calls caller once
     * getIsLoaded is true. The login branch runs only when a token was saved.
     */
    public static void initializeController(final Context context, final ICallBack<Controller> caller){
        if(getIsLoaded()){
            caller.callback(new Controller());
        }
        else {
            String userToken = Helper.getFromStore(USER_TOKEN_KEY);
            // After performLogout the stored token is empty, so this check fails and startup
            // continues as guest with no profile request.
            if(userToken != null && !userToken.equals("")){
                username = userToken;
                password = userToken;
                // The token serves as both username and password here; tryPerformLogin swaps both
                // for the MemberToken from the reply.
                tryPerformLogin(new ICallBack<Boolean>() {
                    @Override
                    public void callback(Boolean param) {
                        checkCompletion(caller);
                    }
                });
            }

            // If the config reply parses to null, config stays null and getIsLoaded keeps
            // returning false.
            RestClient.ExecuteJson("/config", new ICallBack<String>() {
                @Override
                public void callback(String parameter) {
                    config = Controller.gson.fromJson(parameter, SConfig.class);
                    if(config != null && config.HomePageUrl != null) {
                        for (int i = 0; i < config.HomePageUrl.size(); i++){
                            final SMedia media = config.HomePageUrl.get(i);
                            String url = media.PhotoUrl;
                            // Each image downloads on its own background task; onPostExecute runs
                            // back on the main thread, so bgImages and HomePageUrl are updated
                            // there.
                            new AsyncTask<Object, Void, Bitmap>(){
                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    try {
                                        // Any download error becomes a null bitmap, which sends
                                        // this entry to the removal branch below.
                                        return WebImageView.loadImage((String) params[0]);
                                    }
                                    catch (Exception ex){
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    // A picture that fails to download is dropped from the
                                    // list, so the image count still meets the URL count.
                                    if(bitmap != null){
                                        bgImages.add(bitmap);
                                    }
                                    else {
                                        config.HomePageUrl.remove(media);
                                    }
                                    checkCompletion(caller);
                                }
                            }.execute(url);
                        }
                    }
                    // Covers a config with no images, where no download task would ever call
                    // checkCompletion; with images pending, the size check in getIsLoaded still
                    // fails at this point.
                    checkCompletion(caller);
                }
            });

            RestClient.ExecuteJson("/fuelprices", new ICallBack<String>() {
                @Override
                public void callback(String parameter) {
                    // The TypeToken keeps the element type, so Gson builds SFuel objects rather
                    // than generic maps.
                    fuel = (ArrayList<SFuel>) gson.fromJson(parameter, new TypeToken<ArrayList<SFuel>>(){}.getType());
                    checkCompletion(caller);
                }
            });

            PushIdTask pushIdTask = new PushIdTask(new ICallBack<String>() {

                @Override
                public void callback(String parameter) {
                    // Stored before registering so that a failed register call still lets startup
                    // finish.
                    pushNotificationId = parameter;
                    try {
                        // A failure here is swallowed, so startup does not wait on the device
                        // being registered.
                        RestClient.ExecuteCommand("/Device/Register?deviceId=" + parameter +"&deviceType=2");
                    } catch (Exception e) {

                    }
                    checkCompletion(caller);
                }
            });
            pushIdTask.execute(context, null, null);
        }
    }

    /**
     * Each startup branch calls this when it finishes; it does nothing until every condition in
     * getIsLoaded holds, and then starts GPS updates and answers the caller.
     */
    public static void checkCompletion(ICallBack<Controller> callBack){
        if(getIsLoaded()) {
            startLocationListener();
            callBack.callback(new Controller());
        }
    }

    /**
     * Readiness needs the config and fuel prices, a push id, a profile when logged in, and one
     * bitmap per remaining home URL. For example, with 3 URLs and 1 failed download, the list
     * shrinks to 2 and becomes ready once 2 bitmaps have arrived.
     */
    public static boolean getIsLoaded() {
        if (isLoggedIn() && memberInfo == null)
            return false;
        if (config == null)
            return false;
        // Compares counts only. Failed downloads shrink HomePageUrl, so the two sizes meet once
        // every download has either succeeded or been removed.
        if (config != null && config.HomePageUrl != null && config.HomePageUrl.size() != bgImages.size())
            return false;
        if (fuel == null)
            return false;
        if(pushNotificationId == null)
            return false;
        return true;
    }

    /**
     * Callers must unregister with the same instance, since removal matches by equals.
     */
    public static void registerForLoginChanged(ICallBack<Controller> callBack){
        loginChangedCallback.add(callBack);
    }
    public static void unRegisterForLoginChanged(ICallBack<Controller> callBack){
        loginChangedCallback.remove(callBack);
    }

    /**
     * Each listener gets a new stateless Controller. An exception in one listener is swallowed so
     * the rest are still called.
     */
    private static void notifyLoginChanged() {
        for (int i = 0; i < loginChangedCallback.size(); i++){
            try {
                loginChangedCallback.get(i).callback(new Controller());
            }
            catch (Exception ex){

            }
        }
    }

    /**
     * Resets to the guest sentinel and clears the profile and stored token, so the next
     * initializeController starts logged out.
     */
    public static void performLogout() {
        username = "guest";
        password = "guest";
        memberInfo = null;
        Helper.storeInfo(USER_TOKEN_KEY, "");
        notifyLoginChanged();
    }

    /**
     * Sets the credentials before the profile request, which is sent while they are in place.
     */
    public static void tryPerformLogin(String username, String password, final ICallBack<Boolean> callBack) {
        Controller.username = username;
        Controller.password =password;
        tryPerformLogin(callBack);
    }
    /**
     * Token login: the same value is used for both username and password.
     */
    public static void tryPerformLogin(String username, final ICallBack<Boolean> callBack) {
        Controller.username = username;
        Controller.password = username;
        tryPerformLogin(callBack);
    }

    /**
     * Fetches the profile using the credentials set by the caller. A null profile logs out and
     * reports false. Otherwise the MemberToken replaces both credentials, is saved for the next
     * launch, and listeners are told.
     */
    private static void tryPerformLogin(final ICallBack<Boolean> callBack) {
        RestClient.ExecuteJson("/User/MyProfile", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                // A reply that does not parse to a member counts as a failed login.
                memberInfo = gson.fromJson(json, SMember.class);
                if(memberInfo == null) {
                    // performLogout notifies the login listeners itself.
                    performLogout();
                    callBack.callback(false);
                    return;
                }
                else{
                    username = memberInfo.MemberToken;
                    password = memberInfo.MemberToken;
                    // The caller hears true before the token is stored and before listeners are
                    // notified, so code in that callback still sees the old stored value.
                    callBack.callback(true);
                    Helper.storeInfo(USER_TOKEN_KEY, memberInfo.MemberToken);
                }
                notifyLoginChanged();
            }
        });
    }

    /**
     * Text fields are URL-encoded into the query. The reply's UserToken decides whether a login
     * follows before the caller is answered.
     */
    public static void signup(String firstName, String lastName, String email, String password, String phone, String gender, final ICallBack<SUserCreationInfo> callback){
        try {
            RestClient.PostJson("/User/CreateUser?firstName=" + URLEncoder.encode(firstName, "utf-8") +
                    "&lastName=" + URLEncoder.encode(lastName, "utf-8") +
                    "&email=" + URLEncoder.encode(email, "utf-8") +
                    "&password=" + URLEncoder.encode(password, "utf-8") +
                    "&phone=" + URLEncoder.encode(phone, "utf-8") +
                    "&gender=" + gender, new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    final SUserCreationInfo creationInfo = gson.fromJson(json, SUserCreationInfo.class);
                    // A token equal to this constant goes straight back to the caller with no
                    // login. Any other token logs in first, and the caller is answered once that
                    // login finishes, whatever its outcome.
                    if(creationInfo.UserToken.equals("00000000-0000-0000-0000-000000000000")) {
                        callback.callback(creationInfo);
                    }
                    else{
                        // Logging in here also saves the token and notifies login listeners, as in
                        // any other login.
                        Controller.tryPerformLogin(creationInfo.UserToken, new ICallBack<Boolean>() {
                            @Override
                            public void callback(Boolean param) {
                                callback.callback(creationInfo);
                            }
                        });
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Runs with no callback; the cached profile is replaced by whatever the server sends back.
     */
    public static void updateProfile(String firstName, String lastName, String phone, String gender, Date birthDate){
        try {
            String params = "/User/UpdateUser?firstName=" + URLEncoder.encode(firstName, "utf-8") +
                    "&lastName=" + URLEncoder.encode(lastName, "utf-8") +
                    "&phone=" + URLEncoder.encode(phone, "utf-8") +
                    "&gender=" + gender;
            // The birth date is optional and sent without a time part, unlike the pattern Gson
            // uses for replies.
            if(birthDate != null)
                params += "&birthDate=" + new SimpleDateFormat("dd-MMM-yyyy").format(birthDate);
            RestClient.PostJson(params, new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    // Readers of getMemberInfo see the new profile only after this reply arrives.
                    memberInfo = gson.fromJson(json, SMember.class);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The email is URL-encoded; the server's message is passed on as it comes back.
     */
    public static void forgetPassword(final String email, final ICallBack<SResponseMessage> callBack){
        try {
            RestClient.ExecuteJson("/User/ForgetPassword?email=" + URLEncoder.encode(email, "utf-8"), new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                    callBack.callback(response);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The scanned code is URL-encoded before it goes into the query.
     */
    public static void startGame(String qr, final ICallBack<SGameReply> callBack){
        try {
            RestClient.ExecuteJson("/Games/Start?code=" + URLEncoder.encode(qr, "utf-8"), new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    SGameReply response = gson.fromJson(json, SGameReply.class);
                    callBack.callback(response);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The reply is a JSON array parsed into a typed list.
     */
    public static void getGames(final ICallBack<ArrayList<SGameReply>> callBack){
        try {
            RestClient.ExecuteJson("/Games/all", new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    ArrayList<SGameReply> response = gson.fromJson(json, new TypeToken<ArrayList<SGameReply>>(){}.getType());
                    callBack.callback(response);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same shape as startGame, but the reply is a generic response message.
     */
    public static void scanHavoline(String qr, final ICallBack<SResponseMessage> callBack){
        try {
            RestClient.ExecuteJson("/Havoline/Scan?code=" + URLEncoder.encode(qr, "utf-8"), new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                    callBack.callback(response);
                }
            });
        } catch (Exception e) {
        }
    }

    public static void havolineHistory(final ICallBack<ArrayList<SHavolineTicket>> callBack) {
        try {
            RestClient.ExecuteJson("/Havoline/History", new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    ArrayList<SHavolineTicket> response = gson.fromJson(json, new TypeToken<ArrayList<SHavolineTicket>>(){}.getType());
                    callBack.callback(response);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Contact details are fetched once and then served from the cache. If the reply parses to
     * null, the cache stays empty and the next call fetches again.
     */
    public static void getContactUs(final ICallBack<SContactUs> callBack){
        if(contactUs != null)
            callBack.callback(contactUs);
        else {
            RestClient.ExecuteJson("/contactus", new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    contactUs = gson.fromJson(json, SContactUs.class);
                    callBack.callback(contactUs);
                }
            });
        }
    }

    /**
     * Not cached; each call goes to the server.
     */
    public static void getNews(final ICallBack<ArrayList<SNews>> callBack){
        RestClient.ExecuteJson("/whatsnew", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SNews> newsList = gson.fromJson(json, new TypeToken<ArrayList<SNews>>(){}.getType());
                callBack.callback(newsList);
            }
        });
    }

    public static void getDeals(final ICallBack<ArrayList<SDeals>> callBack){
        RestClient.ExecuteJson("/specialoffers", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SDeals> dealsList = gson.fromJson(json, new TypeToken<ArrayList<SDeals>>(){}.getType());
                callBack.callback(dealsList);
            }
        });
    }

    public static void getGroups(final ICallBack<ArrayList<SGroup>> callBack){
        RestClient.ExecuteJson("/Groups/All", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SGroup> groups = gson.fromJson(json, new TypeToken<ArrayList<SGroup>>(){}.getType());
                callBack.callback(groups);
            }
        });
    }

    /**
     * After the leave command, the profile is fetched again so memberInfo reflects the change and
     * login listeners are notified; the login result is ignored.
     */
    public static void leaveGroup(){
        try {
            RestClient.ExecuteCommand("/User/LeaveGroup");
            tryPerformLogin(new ICallBack<Boolean>() {
                @Override
                public void callback(Boolean param) {

                }
            });
        } catch (IOException ignored) {
        }
    }

    /**
     * Only the comment is URL-encoded; unlike leaveGroup, the profile is not fetched again
     * afterwards.
     */
    public static void joinGroup(String groupId, String comment){
        try {
            RestClient.ExecuteCommand("/User/JoinGroup?GroupId=" + groupId + "&Comment=" + URLEncoder.encode(comment, "utf-8"));
        } catch (IOException ignored) {
        }
    }

    /**
     * Sends four numeric ratings and a URL-encoded note for one station; the reply is parsed into
     * a response message for the caller.
     */
    public static void postFeedback(String stationId, int rating1, int rating2, int rating3, int rating4, String note, final ICallBack<SResponseMessage> callback){
        try {
            RestClient.PostJson("/Feedback?stationId=" + stationId +
                        "&rating1=" + rating1 +
                        "&rating2=" + rating2 +
                        "&rating3=" + rating3 +
                        "&rating4=" + rating4 +
                        "&notes=" + URLEncoder.encode(note, "utf-8"),
                    new ICallBack<String>() {
                        @Override
                        public void callback(String json) {
                            SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                            callback.callback(response);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Both the cached and the freshly fetched list are sorted in place against the latest GPS
     * position before being handed to the caller, so the caller receives the cached list itself.
     */
    public static void getStations(final ICallBack<ArrayList<SStation>> callBack){
        if(stations != null) {
            SortByNearest(stations);
            callBack.callback(stations);
        }
        else {
            RestClient.ExecuteJson("/stations", new ICallBack<String>() {
                @Override
                public void callback(String json) {
                    stations = gson.fromJson(json, new TypeToken<ArrayList<SStation>>() {
                    }.getType());
                    SortByNearest(stations);
                    callBack.callback(stations);
                }
            });
        }
    }

    /**
     * Orders stations by distance from the last GPS position, nearest first. With no fix it shows
     * a toast and leaves the order as it is.
     */
    private static void SortByNearest(ArrayList<SStation> stations) {
        try {
            // Latitude 0 is taken to mean no fix yet, since lastLat starts at 0 and is only set by
            // the GPS listener.
            if(lastLat == 0)
                Toast.makeText(MyApplication.getAppContext(), "Unable to retrieve location. Make sure your GPS is enabled", Toast.LENGTH_LONG).show();
            else
                Collections.sort(stations, new Comparator<SStation>() {
                    @Override
                    public int compare(SStation o1, SStation o2) {
                        // Distances in km are turned into metres before subtracting, and the
                        // difference is cut to an int. For example, 1.2 km against 0.5 km gives
                        // 1200 - 500 = 700, so the first station sorts after the second; gaps
                        // under one metre count as equal.
                        return (int)((Helper.getDistanceFromLatLonInKm(o1.Lat, o1.Lon, lastLat, lastLon) * 1000) - (Helper.getDistanceFromLatLonInKm(o2.Lat, o2.Lon, lastLat, lastLon) * 1000));
                    }
                });
        }
        catch (Exception e){
            Toast.makeText(MyApplication.getAppContext(), "Unable to retrieve location", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pending and full loyalty history share the same reply type and differ only in the endpoint.
     */
    public static void getPendingLoyalty(final ICallBack<SLoyaltyStatus> callBack){
        RestClient.ExecuteJson("/loyalty/pending", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SLoyaltyStatus status = gson.fromJson(json, SLoyaltyStatus.class);
                callBack.callback(status);
            }
        });
    }
    public static void getAllLoyalty(final ICallBack<SLoyaltyStatus> callBack){
        RestClient.ExecuteJson("/loyalty/history", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SLoyaltyStatus status = gson.fromJson(json, SLoyaltyStatus.class);
                callBack.callback(status);
            }
        });
    }

    /**
     * NGOs and products both parse into SRedeem lists.
     */
    public static void getRedeemNGOs(final ICallBack<ArrayList<SRedeem>> callBack){
        RestClient.ExecuteJson("/loyalty/ngos", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SRedeem> redeems = gson.fromJson(json, new TypeToken<ArrayList<SRedeem>>(){}.getType());
                callBack.callback(redeems);
            }
        });
    }

    /**
     * The id is appended as given; there is no callback and IO errors are dropped.
     */
    public static void makeFavorite(String id){
        try {
            RestClient.ExecuteCommand("/loyalty/fav?id=" + id);
        } catch (IOException ignored) {
        }
    }

    public static void makeUnfavorite(String id){
        try {
            RestClient.ExecuteCommand("/loyalty/unfav?id=" + id);
        } catch (IOException ignored) {
        }
    }

    public static void getRedeemProducts(final ICallBack<ArrayList<SRedeem>> callBack){
        RestClient.ExecuteJson("/loyalty/products", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SRedeem> redeems = gson.fromJson(json, new TypeToken<ArrayList<SRedeem>>(){}.getType());
                callBack.callback(redeems);
            }
        });
    }

    /**
     * All three values go into the query as given, with no encoding.
     */
    public static void redeemPoints(final String stationId,final String redeemId,final int amount, final ICallBack<SResponseMessage> callBack){
        String url = "/loyalty/redeem?redeemId=" + redeemId +
                "&stationId=" + stationId +
                "&amount=" + amount;
        RestClient.ExecuteJson(url, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });
    }

    /**
     * If encoding throws, the raw code is sent unchanged.
     */
    public static void scanQR(String qr, final ICallBack<SResponseMessage> callBack){
        try {
            qr = URLEncoder.encode(qr, "utf-8");
        } catch (Exception ignored) {
        }
        RestClient.ExecuteJson("/loyalty/qr?qr=" + qr, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });

    }

    /**
     * Lists redemptions waiting for approval.
     */
    public static void GetRedeemsPendingApproval(final ICallBack<ArrayList<SRedemptionHistory>> callBack) {
        RestClient.ExecuteJson("/RedeemApproval/All", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SRedemptionHistory> history = gson.fromJson(json, new TypeToken<ArrayList<SRedemptionHistory>>(){}.getType());
                callBack.callback(history);
            }
        });
    }


    /**
     * The server answers with a history list, which is passed on as the updated pending list;
     * RejectRedeem does the same.
     */
    public static void ApproveRedeem(String id, final ICallBack<ArrayList<SRedemptionHistory>> callBack) {
        RestClient.ExecuteJson("/RedeemApproval/Approve?Id=" + id, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SRedemptionHistory> history = gson.fromJson(json, new TypeToken<ArrayList<SRedemptionHistory>>(){}.getType());
                callBack.callback(history);
            }
        });
    }

    public static void RejectRedeem(String id, final ICallBack<ArrayList<SRedemptionHistory>> callBack) {
        RestClient.ExecuteJson("/RedeemApproval/Reject?Id=" + id, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SRedemptionHistory> history = gson.fromJson(json, new TypeToken<ArrayList<SRedemptionHistory>>(){}.getType());
                callBack.callback(history);
            }
        });
    }

    public static double getLastLat() {
        return lastLat;
    }

    public static double getLastLon() {
        return lastLon;
    }

    /**
     * Requests GPS updates at most every 300000 ms (five minutes) with no minimum distance. Each
     * fix overwrites lastLat and lastLon, which SortByNearest reads later.
     */
    private static void startLocationListener(){
        if(lm == null)
            lm = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Without location permission the request throws SecurityException, which is swallowed, so
        // lastLat stays 0 and stations go unsorted.
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLat = location.getLatitude();
                    lastLon = location.getLongitude();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            });
        }
        catch (SecurityException ignored){

        }
    }

    /**
     * Looks up its own LocationManager rather than the cached lm, so it works even before
     * startLocationListener has run.
     */
    public static boolean isGPSEnabled() {
        LocationManager lm = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void bcGetCategories(final ICallBack<ArrayList<SBCCategory>> callBack){
        RestClient.ExecuteJson("/Hub/categories", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SBCCategory> response = gson.fromJson(json, new TypeToken<ArrayList<SBCCategory>>(){}.getType());
                callBack.callback(response);
            }
        });
    }

    /**
     * The reply is a JSON string literal, and Gson turns it into plain text.
     */
    public static void bcGetTermsConditions(final ICallBack<String> callBack){
        RestClient.ExecuteJson("/Hub/terms", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                String response = gson.fromJson(json, String.class);
                callBack.callback(response);
            }
        });
    }

    /**
     * A JSON array of strings parsed straight into a String array.
     */
    public static void bcGetLocations(final ICallBack<String[]> callBack){
        RestClient.ExecuteJson("/Hub/posts/locations", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                String[] locations = gson.fromJson(json, new TypeToken<String[]>(){}.getType());
                callBack.callback(locations);
            }
        });
    }

    /**
     * Latitude and longitude go into the query as given; the reply is a JSON string holding the
     * name.
     */
    public static void bcGetLocationName(String lat,final String lon, final ICallBack<String> callBack){
        RestClient.ExecuteJson("/Hub/locationName?lat=" + lat + "&lon=" + lon, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                String response = gson.fromJson(json, String.class);
                callBack.callback(response);
            }
        });
    }

    public static void bcMyPosts(final ICallBack<ArrayList<SBCPost>> callBack){
        RestClient.ExecuteJson("/Hub/posts/my", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SBCPost> response = gson.fromJson(json, new TypeToken<ArrayList<SBCPost>>() {
                }.getType());
                callBack.callback(response);
            }
        });
    }

    /**
     * Phone and details are URL-encoded; the ids and coordinates are appended as given. The server
     * answers with the resulting post.
     */
    public static void bcAddPost(String categoryId, String phone, String details, String lat, String lon, String stationId, final ICallBack<SBCPost> callBack){
        String phoneTxt = "";
        String detailsTxt = "";
        try {
            phoneTxt = URLEncoder.encode(phone, "utf-8");
            detailsTxt = URLEncoder.encode(details, "utf-8");
        }
        catch (Exception ex){
            phoneTxt = "";
        }

        RestClient.ExecuteJson("/Hub/posts/add?CategoryId=" + categoryId + "&Phone=" + phoneTxt + "&Details=" + detailsTxt + "&Lat=" + lat + "&Lon=" + lon + "&StationId=" + stationId, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SBCPost response = gson.fromJson(json, SBCPost.class);
                callBack.callback(response);
            }
        });
    }
    /**
     * Same query as bcAddPost with the post id added, sent to the update endpoint.
     */
    public static void bcUpdatePost(String postId, String categoryId, String phone, String details, String lat, String lon, String stationId, final ICallBack<SBCPost> callBack){
        String phoneTxt = "";
        String detailsTxt = "";
        try {
            phoneTxt = URLEncoder.encode(phone, "utf-8");
            detailsTxt = URLEncoder.encode(details, "utf-8");
        }
        catch (Exception ex){
            phoneTxt = "";
        }

        RestClient.ExecuteJson("/Hub/posts/update?PostId="+postId+"&CategoryId=" + categoryId + "&Phone=" + phoneTxt + "&Details=" + detailsTxt + "&Lat=" + lat + "&Lon=" + lon + "&StationId=" + stationId, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SBCPost response = gson.fromJson(json, SBCPost.class);
                callBack.callback(response);
            }
        });
    }

    /**
     * criteriaTxt has no initial value, so the catch must assign it before the string below can
     * use it.
     */
    public static void bcSearchPosts(String categoryId, String address, String criteria, final ICallBack<ArrayList<SBCPost>> callBack){
        String addressTxt = "";
        String criteriaTxt;
        try {
            criteriaTxt = URLEncoder.encode(criteria, "utf-8");
            addressTxt = URLEncoder.encode(address, "utf-8");
        }
        catch (Exception ex){
            criteriaTxt = "";
        }

        RestClient.ExecuteJson("/Hub/posts/find?CategoryId=" + categoryId + "&Location=" + addressTxt + "&Criteria=" + criteriaTxt, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SBCPost> response = gson.fromJson(json, new TypeToken<ArrayList<SBCPost>>() {
                }.getType());
                callBack.callback(response);
            }
        });
    }

    /**
     * Activate and deactivate both answer with the updated post.
     */
    public static void bcActivatePost(String postId, final ICallBack<SBCPost> callBack){
        RestClient.ExecuteJson("/Hub/posts/Activate?PostId=" + postId, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SBCPost response = gson.fromJson(json, SBCPost.class);
                callBack.callback(response);
            }
        });
    }
    public static void bcDeactivatePost(String postId, final ICallBack<SBCPost> callBack){
        RestClient.ExecuteJson("/Hub/posts/Deactivate?PostId=" + postId, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SBCPost response = gson.fromJson(json, SBCPost.class);
                callBack.callback(response);
            }
        });
    }
    public static void bcDeletePost(String postId, final ICallBack<SResponseMessage> callBack){
        RestClient.ExecuteJson("/Hub/posts/Delete?PostId=" + postId, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });
    }

    /**
     * If encoding fails, details stay empty and the report is sent without them.
     */
    public static void bcReportPost(final String id, String details, final ICallBack<SResponseMessage> callBack){

        String detailsText = "";
        try {
            detailsText = URLEncoder.encode(details, "utf-8");
        }
        catch (Exception ex){
        }

        RestClient.ExecuteJson("/Hub/report?postId=" + id + "&details=" + detailsText, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });
    }

    public static void bcRatePost(final String id, int rating, final ICallBack<SResponseMessage> callBack){
        RestClient.ExecuteJson("/Hub/rate?postId=" + id + "&rating=" + rating, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });
    }
    /**
     * Sends the call notice and ignores the reply.
     */
    public static void bcPostCalled(){
        RestClient.ExecuteJson("/Hub/postCalled", new ICallBack<String>() {
            @Override
            public void callback(String json) {

            }
        });
    }

    /**
     * Lists the member's saved payment cards.
     */
    public static void getMemberCards(final ICallBack<ArrayList<SMemberCard>> callBack){
        RestClient.ExecuteJson("/pay/mycards", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SMemberCard> history = gson.fromJson(json, new TypeToken<ArrayList<SMemberCard>>(){}.getType());
                callBack.callback(history);
            }
        });
    }


    /**
     * The server answers with the remaining cards, so the caller gets the updated list without a
     * second request.
     */
    public static void deleteMemberCards(String id, final ICallBack<ArrayList<SMemberCard>> callBack) {
        RestClient.ExecuteJson("/Pay/deletecard?Id=" + id, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SMemberCard> history = gson.fromJson(json, new TypeToken<ArrayList<SMemberCard>>(){}.getType());
                callBack.callback(history);
            }
        });
    }

    /**
     * Same encoding fallback as scanQR: a code that fails to encode is sent raw.
     */
    public static void getInvoiceInfo(String qr, final ICallBack<SResponseMessage> callBack){
        try {
            qr = URLEncoder.encode(qr, "utf-8");
        } catch (Exception ignored) {
        }
        RestClient.ExecuteJson("/pay/getinvoiceinfo?qr=" + qr, new ICallBack<String>() {
            @Override
            public void callback(String json) {
                SResponseMessage response = gson.fromJson(json, SResponseMessage.class);
                callBack.callback(response);
            }
        });
    }

    /**
     * Returns past card payments as a typed list.
     */
    public static void getPaymentHistory(final ICallBack<ArrayList<SCardPayment>> callBack) {
        RestClient.ExecuteJson("/pay/gethistory", new ICallBack<String>() {
            @Override
            public void callback(String json) {
                ArrayList<SCardPayment> history = gson.fromJson(json, new TypeToken<ArrayList<SCardPayment>>(){}.getType());
                callBack.callback(history);
            }
        });
    }
}
