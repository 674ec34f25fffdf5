/*
 * A stand-in for the loyalty app's server, for running and testing the app here. It is not the
 * real service: it keeps everything in memory, starting from stubs/server/seed.json (run it from
 * the project root, or pass -Dseed=path), and answers the paths that API/Controller calls.
 *
 *   java -cp <classes>:<gson-2.8.5.jar> loyaltyserver.LoyaltyServer [port]    (default 8090)
 *
 * Every request carries HTTP Basic credentials: guest/guest is anonymous; email/password, or
 * token/token, identify a member. Member-only paths answer 401 (empty body) otherwise.
 *
 * Seed accounts:
 *   maya@example.com  / maya123   token token-maya   (M1) ordinary member, 500 points, pending and
 *       approved history, game turns T1 and T2, two scanned tickets, cards K1 MasterCard, K2 Visa,
 *       K3 AmericanExpress, two payments, posts P1 (active), P2 (inactive), P3 (pending approval),
 *       pending redemptions RH1 and RH2 at station S1
 *   karim@example.com / karim123  token token-karim  (M2) station manager of S1 (Station Hamra), post P4
 *   lina@example.com  / lina123   token token-lina   (M3) member of group G3, posts P5 and P6;
 *       the Facebook stand-in's token facebook-stand-in-token logs in as Lina
 * Codes:
 *   invoices (/loyalty/qr): INV-1001 (50 points), INV-1002 (120 points and a game turn),
 *       INV-1003 (200 points); INV-0902 is already used
 *   game code (/Games/Start): PLAY-7
 *   tickets (/Havoline/Scan): HV-5001 (a winning ticket), HV-5002; HV-4001 is already used
 *   pay invoices (/pay/getinvoiceinfo): PAY-3001, PAY-3002
 * Ids: stations S1, S2 (fuel stations), S3, S4 (stores); groups G1 (default), G2 (joins at once),
 *   G3 (joins at once, donates to N1), G4 (needs approval); products R1, R2 (station), R3, R4
 *   (store); NGOs N1, N2; post categories C1 to C4.
 */
package loyaltyserver;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import loyaltyserver.Store.*;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class LoyaltyServer {
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    private static final String DATE_TIME = "dd-MMM-yyyy HH:mm:ss";

    /** Writes replies: lowercase (server-side) fields are left out, nulls are omitted. */
    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                public boolean shouldSkipField(FieldAttributes f) {
                    return Character.isLowerCase(f.getName().charAt(0));
                }

                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            }).create();

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: path, decoded query parameters, body, Host header and the caller (or null). */
    private static final class Req {
        String path, host;
        Map<String, String> q = new HashMap<>();
        byte[] body;
        Member me;

        String p(String name) {
            String v = q.get(name);
            return v == null ? "" : v;
        }

        int i(String name) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                throw new Fail(400);
            }
        }
    }

    /** Ends a request with an HTTP status and an empty body (the app's client then yields null). */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status) {
            super("HTTP " + status, null, false, false);
            this.status = status;
        }
    }

    private final Store db;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> memberOnly = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private int seq = 1000;

    private LoyaltyServer(int port, Store db) throws IOException {
        this.db = db;
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static LoyaltyServer start(int port) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("seed", "stubs/server/seed.json")), StandardCharsets.UTF_8)) {
            return new LoyaltyServer(port, new Gson().fromJson(in, Store.class));
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("Loyalty stand-in server listening on http://127.0.0.1:" + port);
    }

    private void routes() {
        open.put("/config", r -> with(db.config, "HomePageUrl", media(r, db.config.homePhotos)));
        open.put("/fuelprices", r -> db.fuel);
        open.put("/Device/Register", r -> {
            db.devices.put(r.p("deviceId"), r.p("deviceType"));
            return msg(true, "Device registered.");
        });
        open.put("/User/CreateUser", this::createUser);
        open.put("/User/ForgetPassword", r -> {
            Member m = find(db.members, x -> x.Email.equalsIgnoreCase(r.p("email").trim()));
            return m != null ? msg(true, "A password reset link was sent to " + m.Email + ".")
                    : msg(false, "No account uses the email " + r.p("email") + ".");
        });
        open.put("/whatsnew", r -> articles(r, db.news));
        open.put("/specialoffers", r -> articles(r, db.offers));
        open.put("/contactus", r -> db.contactUs);
        open.put("/stations", r -> db.stations);
        open.put("/Groups/All", r -> {
            List<Object> out = new ArrayList<>();
            for (Group g : db.groups) out.add(group(r, g));
            return out;
        });
        open.put("/Feedback", r -> {
            Station s = station(r.p("stationId"));
            db.feedback.add(map("member", r.me == null ? "" : r.me.id, "station", r.p("stationId"),
                    "ratings", r.p("rating1") + "," + r.p("rating2") + "," + r.p("rating3") + "," + r.p("rating4"),
                    "notes", r.p("notes")));
            return msg(true, "Thank you for your feedback" + (s == null ? "!" : " about " + s.Name + "!"));
        });
        open.put("/loyalty/products", r -> redeems(r, false));
        open.put("/loyalty/ngos", r -> redeems(r, true));
        open.put("/Hub/categories", r -> db.categories);
        open.put("/Hub/terms", r -> db.terms);
        open.put("/Hub/posts/locations", r -> {
            List<String> names = new ArrayList<>();
            for (Station s : db.stations) names.add(s.Name);
            return names;
        });
        open.put("/Hub/posts/find", this::findPosts);
        open.put("/Hub/postCalled", r -> {
            db.postCalls++;
            return msg(true, "Call recorded.");
        });

        memberOnly.put("/User/MyProfile", this::member);
        memberOnly.put("/User/UpdateUser", this::updateUser);
        memberOnly.put("/User/UpdatePicture", r -> {
            BufferedImage img = r.body.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(r.body));
            if (img == null) throw new Fail(400);
            pictures.put(r.me.id, png(img));
            return member(r);
        });
        memberOnly.put("/User/JoinGroup", this::joinGroup);
        memberOnly.put("/User/LeaveGroup", r -> {
            r.me.groupId = defaultGroup().GroupId;
            return msg(true, "You left your group.");
        });
        memberOnly.put("/loyalty/pending", r -> loyalty(r.me, true));
        memberOnly.put("/loyalty/history", r -> loyalty(r.me, false));
        memberOnly.put("/loyalty/qr", this::scanInvoice);
        memberOnly.put("/loyalty/fav", r -> {
            r.me.favorites.add(r.p("id"));
            return msg(true, "Added to your favourites.");
        });
        memberOnly.put("/loyalty/unfav", r -> {
            r.me.favorites.remove(r.p("id"));
            return msg(true, "Removed from your favourites.");
        });
        memberOnly.put("/loyalty/redeem", this::redeemPoints);
        memberOnly.put("/RedeemApproval/All", r -> approvals(r, 0));
        memberOnly.put("/RedeemApproval/Approve", r -> approvals(r, 2));
        memberOnly.put("/RedeemApproval/Reject", r -> approvals(r, 3));
        memberOnly.put("/Games/Start", this::startGame);
        memberOnly.put("/Games/all", r -> {
            List<Object> out = new ArrayList<>();
            for (Game g : r.me.games) out.add(with(g, "ShouldStartGame", true, "Message", "You have a game turn."));
            return out;
        });
        memberOnly.put("/Havoline/Scan", this::scanTicket);
        memberOnly.put("/Havoline/History", r -> r.me.tickets);
        memberOnly.put("/Hub/posts/my", r -> {
            List<Object> out = new ArrayList<>();
            for (Post p : db.posts) if (p.memberId.equals(r.me.id) && p.approved) out.add(post(p));
            return out;
        });
        memberOnly.put("/Hub/posts/add", r -> {
            Post p = new Post();
            p.PostId = newId("P");
            p.memberId = r.me.id;
            p.IsActive = true;
            db.posts.add(p);
            return post(fill(p, r));
        });
        memberOnly.put("/Hub/posts/update", r -> post(fill(myPost(r), r)));
        memberOnly.put("/Hub/posts/Activate", r -> post(active(myPost(r), true)));
        memberOnly.put("/Hub/posts/Deactivate", r -> post(active(myPost(r), false)));
        memberOnly.put("/Hub/posts/Delete", r -> {
            db.posts.remove(myPost(r));
            return msg(true, "Your post was deleted.");
        });
        memberOnly.put("/Hub/report", r -> {
            Post p = find(db.posts, x -> x.PostId.equals(r.p("postId")));
            if (p == null) return msg(false, "This post no longer exists.");
            db.reports.add(map("post", p.PostId, "member", r.me.id, "details", r.p("details")));
            return msg(true, "Thank you, your report was sent to our team.");
        });
        memberOnly.put("/Hub/rate", r -> {
            Post p = find(db.posts, x -> x.PostId.equals(r.p("postId")));
            int rating = r.i("rating");
            if (p == null) return msg(false, "This post no longer exists.");
            if (rating < 1 || rating > 5) return msg(false, "Choose a rating from 1 to 5 stars.");
            p.ratings.add(rating);
            return msg(true, "Thank you for rating " + fullName(owner(p)) + ".");
        });
        memberOnly.put("/pay/mycards", r -> r.me.cards);
        memberOnly.put("/Pay/deletecard", r -> {
            r.me.cards.removeIf(c -> c.MemberCardId.equals(r.p("Id")));
            return r.me.cards;
        });
        memberOnly.put("/pay/getinvoiceinfo", r -> {
            PayInvoice pi = find(db.payInvoices, x -> x.code.equals(r.p("qr")));
            if (pi == null) return msg(false, "This is not a known invoice.");
            Station s = station(pi.stationId);
            return msg(true, "Invoice " + pi.number + "\nAmount: " + pi.amount + "\nStation: " + (s == null ? "-" : s.Name));
        });
        memberOnly.put("/pay/gethistory", r -> r.me.payments);
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = "127.0.0.1:" + server.getAddress().getPort();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    r.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            r.body = readAll(ex.getRequestBody());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                r.me = caller(auth);
                Object reply = dispatch(r);
                if (reply instanceof byte[]) {
                    type = "image/png";
                    out = (byte[]) reply;
                } else {
                    out = OUT.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"loyalty\"");
        boolean noBody = out.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : out.length);
        if (!noBody) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object dispatch(Req r) throws Exception {
        if (r.path.startsWith("/images/")) return image(r);
        Handler h = open.get(r.path);
        if (h != null) return h.handle(r);
        h = memberOnly.get(r.path);
        if (h == null) throw new Fail(404);
        if (r.me == null) throw new Fail(401);
        return h.handle(r);
    }

    /** The member named by Basic credentials: email and password, or a token given as both. */
    private Member caller(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        String user = pair.substring(0, colon), pass = pair.substring(colon + 1);
        String token = db.tokens.containsKey(user) ? db.tokens.get(user) : user;
        for (Member m : db.members) {
            if (m.Email.equalsIgnoreCase(user) && m.password.equals(pass)) return m;
            if (m.MemberToken.equals(token) && user.equals(pass)) return m;
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            throw new Fail(400);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- images ----

    /**
     * /images/<name>?id=..: a member's uploaded picture, else a PNG that shows, in dark text on a
     * light colour, the name or title of what it pictures (else its id). The hue turns by the
     * golden ratio with each step of the path's hash, so neighbouring ids differ in colour.
     */
    private byte[] image(Req r) throws IOException {
        String name = r.path.substring("/images/".length()), id = r.p("id");
        if (name.equals("member") && pictures.containsKey(id)) return pictures.get(id);
        boolean square = name.equals("member") || name.equals("category");
        int w = square ? 200 : 400, h = square ? 200 : 240;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((float) ((name + "?" + id).hashCode() * 0.6180339887 % 1), 0.4f, 0.95f));
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, w / 9));
        g.setColor(new Color(0x202020));
        FontMetrics fm = g.getFontMetrics();
        List<String> lines = new ArrayList<>();
        for (String word : label(name, id).split(" ")) {
            int last = lines.size() - 1;
            if (last >= 0 && fm.stringWidth(lines.get(last) + " " + word) <= w - 20) lines.set(last, lines.get(last) + " " + word);
            else lines.add(word);
        }
        int widest = 1;
        for (String line : lines) widest = Math.max(widest, fm.stringWidth(line));
        // The text grows to fill the picture, so that it stays readable on a small tile.
        g.setFont(g.getFont().deriveFont(g.getFont().getSize2D()
                * Math.min((w - 20f) / widest, (h - 20f) / (lines.size() * fm.getHeight()))));
        fm = g.getFontMetrics();
        int top = (h - lines.size() * fm.getHeight()) / 2 + fm.getAscent();
        for (int i = 0; i < lines.size(); i++)
            g.drawString(lines.get(i), (w - fm.stringWidth(lines.get(i))) / 2, top + i * fm.getHeight());
        g.dispose();
        return png(img);
    }

    /** The name or title that the server holds for the picture at /images/<name>?id=<id>, else the id. */
    private String label(String name, String id) {
        String path = "/images/" + name + "?id=" + id;
        Member m = name.equals("member") ? find(db.members, x -> x.id.equals(id)) : null;
        if (m != null) return fullName(m);
        for (Category c : db.categories) if (path.equals(c.PhotoUrl)) return c.Name;
        for (Redeem x : db.redeems) if (path.equals(x.photo) || path.equals(x.photo2)) return x.Title;
        for (Group x : db.groups) if (path.equals(x.photo)) return x.Description;
        for (Article a : db.news) if (a.photos.contains(path)) return a.Title;
        for (Article a : db.offers) if (a.photos.contains(path)) return a.Title;
        return id;
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String abs(Req r, String path) {
        return path == null ? null : "http://" + r.host + path;
    }

    private static List<Object> media(Req r, List<String> paths) {
        List<Object> out = new ArrayList<>();
        for (String p : paths) out.add(map("PhotoUrl", abs(r, p)));
        return out;
    }

    // ---- members and groups ----

    private Object createUser(Req r) {
        String email = r.p("email").trim();
        if (email.isEmpty() || r.p("password").isEmpty())
            return map("UserToken", ZERO_ID, "Message", "An email and a password are required.");
        if (find(db.members, x -> x.Email.equalsIgnoreCase(email)) != null)
            return map("UserToken", ZERO_ID, "Message", "The email " + email + " is already registered.");
        Member m = new Member();
        m.id = newId("M");
        m.MemberToken = UUID.randomUUID().toString();
        m.Email = email;
        m.password = r.p("password");
        m.FirstName = r.p("firstName");
        m.LastName = r.p("lastName");
        m.Phone = r.p("phone");
        m.Gender = r.p("gender").equals("Female") ? "Female" : "Male";
        db.members.add(m);
        return map("MemberId", m.id, "UserToken", m.MemberToken, "Message", "Welcome " + m.FirstName + ", your account was created.");
    }

    private Object updateUser(Req r) {
        Member m = r.me;
        if (r.q.containsKey("firstName")) m.FirstName = r.p("firstName");
        if (r.q.containsKey("lastName")) m.LastName = r.p("lastName");
        if (r.q.containsKey("phone")) m.Phone = r.p("phone");
        if (r.p("gender").equals("Male") || r.p("gender").equals("Female")) m.Gender = r.p("gender");
        if (!r.p("birthDate").isEmpty()) {
            SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
            day.setLenient(false);
            try {
                m.BirthDate = new SimpleDateFormat(DATE_TIME, Locale.US).format(day.parse(r.p("birthDate")));
                m.IsBirthdaySet = true;
            } catch (ParseException ignored) {
                // An unreadable birth date leaves the stored one as it was.
            }
        }
        return member(r);
    }

    private Object member(Req r) {
        return with(r.me, "ProfileImageUrl", "/images/member?id=" + r.me.id, "Group", group(r, groupOf(r.me)));
    }

    private Object joinGroup(Req r) {
        Group g = find(db.groups, x -> x.GroupId.equals(r.p("GroupId")));
        if (g == null) return msg(false, "There is no such group.");
        if (g.AutoJoin) {
            r.me.groupId = g.GroupId;
            return msg(true, "You joined " + g.Description + ".");
        }
        db.joinRequests.removeIf(x -> x.get("member").equals(r.me.id) && x.get("group").equals(g.GroupId));
        db.joinRequests.add(map("member", r.me.id, "group", g.GroupId, "comment", r.p("Comment"), "status", "pending"));
        return msg(true, "Your request to join " + g.Description + " is pending approval.");
    }

    private Group groupOf(Member m) {
        Group g = find(db.groups, x -> x.GroupId.equals(m.groupId));
        return g != null ? g : defaultGroup();
    }

    private Group defaultGroup() {
        return find(db.groups, x -> x.IsDefault);
    }

    private Object group(Req r, Group g) {
        Redeem ngo = find(db.redeems, x -> x.RedeemId.equals(g.ngoId));
        return with(g, "PhotoUrl", abs(r, g.photo), "NGO", ngo == null ? null : redeem(r, ngo));
    }

    // ---- content ----

    private static List<Object> articles(Req r, List<Article> list) {
        List<Object> out = new ArrayList<>();
        for (Article a : list) out.add(with(a, "Media", media(r, a.photos)));
        return out;
    }

    private Station station(String id) {
        return find(db.stations, s -> s.StationId.equals(id));
    }

    // ---- loyalty ----

    private static Object loyalty(Member m, boolean pendingOnly) {
        List<HistoryItem> items = new ArrayList<>();
        for (HistoryItem h : m.history) if (!pendingOnly || h.Status == 1) items.add(h);
        return map("TotalPoints", m.points, "History", items);
    }

    private Object scanInvoice(Req r) {
        Member m = r.me;
        Invoice inv = find(db.invoices, x -> x.code.equals(r.p("qr")));
        if (inv == null) return msg(false, "The code " + r.p("qr") + " is not a known invoice.");
        if (inv.usedBy != null) return msg(false, "The invoice " + inv.code + " was already used.");
        inv.usedBy = m.id;
        m.points += inv.points;
        m.history.add(0, item(1, inv.points, inv.title, null));
        if (inv.game != null) addTurn(m, inv.game);
        return msg(true, "Invoice saved: " + inv.points + " points were added to your account.");
    }

    private List<Object> redeems(Req r, boolean ngos) {
        List<Object> out = new ArrayList<>();
        for (Redeem x : db.redeems) if (x.ngo == ngos) out.add(redeem(r, x));
        return out;
    }

    private static Object redeem(Req r, Redeem x) {
        return with(x, "PhotoUrl", abs(r, x.photo), "SecondaryPhotoUrl", abs(r, x.photo2),
                "IsFavorite", r.me != null && r.me.favorites.contains(x.RedeemId));
    }

    private Object redeemPoints(Req r) {
        Member m = r.me;
        Redeem x = find(db.redeems, y -> y.RedeemId.equals(r.p("redeemId")));
        int amount = r.i("amount");
        Station s = station(r.p("stationId"));
        if (x == null) return msg(false, "There is no such reward.");
        if (amount <= 0) return msg(false, "Enter a positive number of points.");
        if (amount > m.points) return msg(false, "You do not have enough points: you have " + m.points + ".");
        if (!x.ngo && s == null) return msg(false, "Choose the station where you will collect your reward.");
        m.points -= amount;
        if (x.ngo) {
            m.history.add(0, item(2, -amount, "Donation to " + x.Title, null));
            return msg(true, "Thank you! You donated " + amount + " points to " + x.Title + ".");
        }
        Redemption d = new Redemption();
        d.RedemptionHistoryId = newId("RH");
        d.Amount = amount;
        d.memberId = m.id;
        d.redeemId = x.RedeemId;
        d.stationId = s.StationId;
        d.status = 1;
        db.redemptions.add(d);
        m.history.add(0, item(1, -amount, x.Title + " at " + s.Name, d.RedemptionHistoryId));
        return msg(true, "Your request for " + x.Title + " (" + amount + " points) at " + s.Name + " is waiting for the station's approval.");
    }

    /** Station managers only: applies newStatus (2 approve, 3 reject; 0 none) to Id, answers the pending list. */
    private Object approvals(Req r, int newStatus) {
        Member me = r.me;
        if (!me.IsStationManager) throw new Fail(401);
        Redemption d = find(db.redemptions, x -> x.status == 1 && x.stationId.equals(me.stationId)
                && x.RedemptionHistoryId.equals(r.p("Id")));
        if (newStatus != 0 && d != null) {
            d.status = newStatus;
            Member owner = find(db.members, x -> x.id.equals(d.memberId));
            HistoryItem h = find(owner.history, x -> d.RedemptionHistoryId.equals(x.ref));
            if (h != null) h.Status = newStatus;
            if (newStatus == 3) owner.points += d.Amount;
        }
        List<Object> out = new ArrayList<>();
        for (Redemption x : db.redemptions) {
            if (x.status != 1 || !x.stationId.equals(me.stationId)) continue;
            Member owner = find(db.members, y -> y.id.equals(x.memberId));
            Redeem what = find(db.redeems, y -> y.RedeemId.equals(x.redeemId));
            out.add(with(x, "Station", station(x.stationId), "Redeem", redeem(r, what), "MemberFullName", fullName(owner)));
        }
        return out;
    }

    // ---- games and tickets ----

    private Object startGame(Req r) {
        String code = r.p("code");
        Game g = find(db.games, x -> x.code.equals(code));
        if (g != null) return with(g, "ShouldStartGame", true, "Message", "Game code accepted. Good luck!");
        Invoice inv = find(db.invoices, x -> x.code.equals(code));
        String why = "The code " + code + " is not a game code.";
        if (inv != null && inv.game == null) why = "This invoice does not include a game turn.";
        if (inv != null && inv.game != null) {
            if (inv.usedBy == null || inv.usedBy.equals(r.me.id)) {
                addTurn(r.me, inv.game);
                return with(inv.game, "ShouldStartGame", true, "Message", "This invoice earned you a game turn!");
            }
            why = "This invoice's game turn belongs to another member.";
        }
        return map("ShouldStartGame", false, "Message", why);
    }

    private static void addTurn(Member m, Game g) {
        if (find(m.games, x -> x.GameId.equals(g.GameId)) == null) m.games.add(g);
    }

    private Object scanTicket(Req r) {
        Ticket t = find(db.tickets, x -> x.code.equals(r.p("code")));
        if (t == null) return msg(false, "The code " + r.p("code") + " is not a valid ticket.");
        if (t.usedBy != null) return msg(false, "Ticket " + t.TicketNumber + " was already used.");
        t.usedBy = r.me.id;
        Ticket mine = new Ticket();
        mine.HavolineTicketId = newId("HT");
        mine.TicketNumber = t.TicketNumber;
        mine.StationName = t.StationName;
        mine.IsWon = t.IsWon;
        r.me.tickets.add(0, mine);
        return msg(true, "Ticket " + t.TicketNumber + " from " + t.StationName + " was recorded."
                + ("Yes".equals(t.IsWon) ? " Congratulations, it is a winning ticket!" : ""));
    }

    // ---- community posts ----

    private Object findPosts(Req r) {
        String cat = r.p("CategoryId"), loc = r.p("Location").toLowerCase(Locale.US), text = r.p("Criteria").toLowerCase(Locale.US);
        List<Object> out = new ArrayList<>();
        for (Post p : db.posts) {
            Station s = station(p.stationId);
            String stationName = s == null ? "" : s.Name.toLowerCase(Locale.US);
            if (p.approved && p.IsActive && (cat.isEmpty() || cat.equals(ZERO_ID) || cat.equals(p.CategoryId))
                    && stationName.contains(loc) && p.Details.toLowerCase(Locale.US).contains(text))
                out.add(post(p));
        }
        return out;
    }

    private Post myPost(Req r) {
        Post p = find(db.posts, x -> x.PostId.equals(r.p("PostId")) && x.memberId.equals(r.me.id));
        if (p == null) throw new Fail(404);
        return p;
    }

    private static Post active(Post p, boolean on) {
        p.IsActive = on;
        return p;
    }

    private Post fill(Post p, Req r) {
        Station s = station(r.p("StationId"));
        p.CategoryId = r.p("CategoryId");
        p.Phone = r.p("Phone");
        p.Details = r.p("Details");
        p.Lat = r.p("Lat");
        p.Lon = r.p("Lon");
        p.stationId = r.p("StationId");
        p.LocationName = s == null ? "" : s.Location;
        return p;
    }

    private Member owner(Post p) {
        return find(db.members, x -> x.id.equals(p.memberId));
    }

    private Object post(Post p) {
        Station s = station(p.stationId);
        float sum = 0;
        for (int x : p.ratings) sum += x;
        return with(p, "MemberName", fullName(owner(p)), "MemberImageUrl", "/images/member?id=" + p.memberId,
                "StationName", s == null ? "" : s.Name,
                "Rating", p.ratings.isEmpty() ? 0f : sum / p.ratings.size(),
                "RatingCount", String.valueOf(p.ratings.size()));
    }

    // ---- small helpers ----

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private static HistoryItem item(int status, int points, String title, String ref) {
        HistoryItem h = new HistoryItem();
        h.Status = status;
        h.Points = points;
        h.Title = title;
        h.CreatedOn = new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
        h.ref = ref;
        return h;
    }

    private static String fullName(Member m) {
        return m == null ? "" : m.FirstName + " " + m.LastName;
    }

    private static <T> T find(List<T> list, Predicate<T> test) {
        for (T x : list) if (test.test(x)) return x;
        return null;
    }

    private static Map<String, Object> msg(boolean valid, String message) {
        return map("Message", message, "IsValid", valid);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The object's reply fields plus extra (computed) ones. */
    private static JsonObject with(Object base, Object... keysAndValues) {
        JsonObject o = OUT.toJsonTree(base).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], OUT.toJsonTree(keysAndValues[i + 1]));
        return o;
    }
}
