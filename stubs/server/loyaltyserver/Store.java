package loyaltyserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's whole state: read from seed.json at start, then changed by requests.
 * Capitalised fields are sent to the app under exactly these names; lowercase fields are
 * server-side only and are never sent (see LoyaltyServer.OUT).
 */
final class Store {
    Config config;
    List<Fuel> fuel = new ArrayList<>();
    ContactUs contactUs;
    List<Station> stations = new ArrayList<>();
    List<Article> news = new ArrayList<>();
    List<Article> offers = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Redeem> redeems = new ArrayList<>();
    List<Member> members = new ArrayList<>();
    /** Extra login tokens (such as the Facebook stand-in's) mapped to a member's MemberToken. */
    Map<String, String> tokens = new LinkedHashMap<>();
    List<Invoice> invoices = new ArrayList<>();
    List<Game> games = new ArrayList<>();
    List<Ticket> tickets = new ArrayList<>();
    List<PayInvoice> payInvoices = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Post> posts = new ArrayList<>();
    List<Redemption> redemptions = new ArrayList<>();
    String terms;

    // Recorded at run time only.
    Map<String, String> devices = new LinkedHashMap<>();
    List<Map<String, Object>> feedback = new ArrayList<>();
    List<Map<String, Object>> joinRequests = new ArrayList<>();
    List<Map<String, Object>> reports = new ArrayList<>();
    int postCalls;

    static final class Config {
        String FacebookUrl, TwitterUrl, InstagramUrl, YouTubeUrl, ShareText, ShareUrl, MoreInfo;
        List<String> homePhotos = new ArrayList<>();
    }

    static final class Fuel {
        String Name;
        int Price;
    }

    static final class ContactUs {
        String Address, Phone, Email, Call4Diesel, Call4Tankeh, Call4Oil, Call4Wash, Call4Ice;
        float Lat, Lon;
    }

    static final class Station {
        String Name, Description, Location, Email, Phone, StationId;
        double Lat, Lon;
        int StationType;
        List<String> Services = new ArrayList<>();
    }

    /** A news item (NewsId) or a special offer (SpecialOfferId); photos are image paths. */
    static final class Article {
        String NewsId, SpecialOfferId, Title, Description;
        List<String> photos = new ArrayList<>();
    }

    static final class Group {
        String GroupId, Description, Benefits, NGOName, RequiredDocumentsText;
        Boolean AutoDonate, IsDefault, AutoJoin, IsActive;
        String ngoId, photo;
    }

    /** A reward product (ProductType 0 station, 1 store) or, when ngo is true, an NGO. */
    static final class Redeem {
        String RedeemId, Title, Description, Mission;
        int ProductType;
        boolean ngo;
        String photo, photo2;
    }

    static final class Member {
        String MemberToken, FirstName, LastName, Email, Phone, Gender;
        String BirthDate;
        boolean IsBirthdaySet, IsStationManager;
        String id, password, groupId, stationId;
        int points;
        Set<String> favorites = new HashSet<>();
        List<Game> games = new ArrayList<>();
        List<HistoryItem> history = new ArrayList<>();
        List<Ticket> tickets = new ArrayList<>();
        List<Card> cards = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
    }

    /** A game turn; code is set for seed game codes only. */
    static final class Game {
        String GameId, SiteType;
        int GameCode;
        String code;
    }

    /** ref links a redemption's history item to its Redemption. */
    static final class HistoryItem {
        int Status, Points;
        String Title, CreatedOn;
        String ref;
    }

    /** An invoice code for points; game, when set, is the game turn it earns. */
    static final class Invoice {
        String code, title, usedBy;
        int points;
        Game game;
    }

    /** A ticket code (code, usedBy) in the catalogue, or a scanned ticket in a member's history. */
    static final class Ticket {
        String HavolineTicketId, TicketNumber, StationName, IsWon;
        String code, usedBy;
    }

    static final class Card {
        String CardType, ExpiryDate, CardNumberDisplay, MemberCardId;
    }

    static final class Payment {
        String ReceiptDate, InvoiceNumber, Amount, CreatedOn;
    }

    static final class PayInvoice {
        String code, number, amount, stationId;
    }

    static final class Category {
        String CategoryId, Name, PhotoUrl;
    }

    static final class Post {
        String PostId, CategoryId, Phone, LocationName, Lat, Lon, Details;
        boolean IsActive;
        String memberId, stationId;
        boolean approved;
        List<Integer> ratings = new ArrayList<>();
    }

    /** Status: 1 pending, 2 approved, 3 rejected. */
    static final class Redemption {
        String RedemptionHistoryId;
        int Amount;
        String memberId, redeemId, stationId;
        int status;
    }
}
