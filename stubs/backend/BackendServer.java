/*
 * Stand-in for the app's backend web service (the real one, reached through
 * webservice/RetrofitClientInstance, is not available). It answers every path and form field that
 * the Retrofit interfaces in intefaces/ declare (POST /api/<Name>, form-encoded, any
 * username/password/connectionname) with a JSON array in the model's shape. Replies are computed
 * from an in-memory store that starts from data.json (beside this file, on the classpath as
 * /backend/data.json) and that the calls change. It also serves placeholder images under /img/.
 *
 * Run: java -cp target/classes:$(cat target/jars.txt) backend.BackendServer [port]   (default 8090, 0 = free port)
 * Tests: BackendServer s = BackendServer.start(0); ... s.baseUrl() ... s.smsCode("0912...") ... s.reset();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class BackendServer {

    // ------------------------------------------------------------------ store (shape of data.json)

    static class Data {
        String logesticTell = "", merchantId = "";
        Map<String, String> statuses = new HashMap<>();
        List<Item> provinces = new ArrayList<>(), cancelReasons = new ArrayList<>();
        List<City> cities = new ArrayList<>();
        List<Parish> parishes = new ArrayList<>();
        List<MenuItem> menus = new ArrayList<>();
        List<Banner> banners = new ArrayList<>();
        Map<String, List<Question>> questionSets = new HashMap<>();
        List<Tech> technicians = new ArrayList<>();
        List<Avatar> avatars = new ArrayList<>();
        List<Discount> discountCodes = new ArrayList<>();
        List<Gift> giftCodes = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        List<Request> requests = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        List<Txn> transactions = new ArrayList<>();
    }

    static class Item { int id; String title; }
    static class City { int id, provinceId; String title, modifiedDate; }
    static class Parish { int id, cityId; String title, modifiedDate; double latitude, longitude; }
    static class MenuItem {
        int id, parentId, level, price; String title, logo, description = "", questionSet; boolean isLast;
        List<Integer> cities = new ArrayList<>();   // root menus only; empty = every city
    }
    static class Banner { String image; int typeId, targetId; }
    static class Question {
        int id, quesTypeId, generalTypeId; String title; boolean isRequired; List<Answer> answers = new ArrayList<>();
    }
    static class Answer { int answerId, nextQues, isDefault; String answerTitle; }
    static class Tech {
        int id, successTaskQty; String firstName, lastName, mobile, pic, biography = "---";
        List<String> proficiency = new ArrayList<>(); List<Integer> services = new ArrayList<>();
        List<Price> prices = new ArrayList<>(); List<Comment> comments = new ArrayList<>();
    }
    static class Price { int serviceTypeId; String repairTitle, price, unitPrice = "---", description = "---"; }
    static class Comment { String name, avatar, description = ""; int score; }
    static class Avatar { int id; String logo; }
    static class Discount { String code; int percent, maxAmount; List<Long> usedBy = new ArrayList<>(); }
    static class Gift { String code; long amount; int cityId; List<Long> usedBy = new ArrayList<>(); }
    static class User {
        long userId, credit; String mobile, firstName = "", lastName = "", email = "", birthDate = "", smsCode = "",
                tokenKey, packageName; int cityId, avatarId, versionCode; boolean gender = true;
    }
    static class Address {
        long personalAddressId, userId; int cityId, parishId; boolean isDefault;
        String title = "", address = "", homeTel = "", latitude = "0", longitude = "0";
    }
    static class Request {
        long requestId, userId; String requestNo; int serviceTypeId, cityId, statusId, techId, suggestedCost, hcScore;
        String createDate, createTime, modifiedDate, modifiedTime, discountCode, cancelItemIds, hcComment;
        boolean isHc, contactInfo;
        List<AnswerIn> answers = new ArrayList<>(); List<Offer> offers = new ArrayList<>(); Invoice invoice;
    }
    static class AnswerIn { int questionId, answerId; String answerText = "", text; }
    static class Offer { int techId, proposedPrice, priceType = 3; String description = "---"; boolean rejected; }
    static class Invoice {
        int wage, consumablesPrice, otherCost, discountPrice; String paymentType = "پرداخت نشده",
                technicianDescription, createDate;
        int finalPrice() { return wage + consumablesPrice + otherCost - discountPrice; }
    }
    static class Payment {
        long paymentId, userId, amount; String authority = "", refNo, paymentTime;
        int status; /* 0 pending, 1 paid, 2 failed */ boolean paidAtGateway;
    }
    static class Txn { long userId, amount, remain; String type, date, refNo = "---"; }

    // ------------------------------------------------------------------ server

    static { System.setProperty("java.awt.headless", "true"); }
    private static final Gson GSON = new Gson();
    private Data d;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Random random = new Random();
    private final Map<Long, Long> lastEmergency = new HashMap<>();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with a fresh store on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    /** Starts the store afresh from data.json (each test begins with the same store). */
    public synchronized void reset() throws IOException {
        d = loadData();
        for (Request r : d.requests) for (AnswerIn a : r.answers) if (a.text == null) a.text = answerText(r, a);
        lastEmergency.clear();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Green Service backend stand-in listening on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The SMS code last sent to this mobile (what the phone would receive), or null. */
    public synchronized String smsCode(String mobile) { User u = userByMobile(mobile); return u == null ? null : u.smsCode; }

    /** The user id registered for this mobile, or 0. */
    public synchronized long userId(String mobile) { User u = userByMobile(mobile); return u == null ? 0 : u.userId; }

    /** Wallet credit of the user with this mobile, or -1. */
    public synchronized long credit(String mobile) { User u = userByMobile(mobile); return u == null ? -1 : u.credit; }

    /** Status id of a request (1 pre-registered ... 9), or 0 if unknown. */
    public synchronized int status(String requestNo) { Request r = requestByNo(requestNo); return r == null ? 0 : r.statusId; }

    /** The customer's rating of a request (0-100: stars x 20), or -1 while it has none. */
    public synchronized int rating(String requestNo) { Request r = requestByNo(requestNo); return r == null || !r.isHc ? -1 : r.hcScore; }

    /** Ids of the reasons a request was cancelled with ("2,3"), or null. */
    public synchronized String cancelReasons(String requestNo) { Request r = requestByNo(requestNo); return r == null ? null : r.cancelItemIds; }

    /** Request numbers of the user with this mobile, oldest first. */
    public synchronized List<String> requestNos(String mobile) {
        long id = userId(mobile);
        return d.requests.stream().filter(r -> r.userId == id).map(r -> r.requestNo).collect(Collectors.toList());
    }

    /** Technician side: a technician offers a price for a registered request (status 2/3 becomes 3). */
    public synchronized boolean offer(String requestNo, int techId, int price) {
        Request r = requestByNo(requestNo);
        if (r == null || tech(techId) == null || (r.statusId != 2 && r.statusId != 3)) return false;
        Offer o = new Offer(); o.techId = techId; o.proposedPrice = price; r.offers.add(o);
        r.statusId = 3; touch(r);
        return true;
    }

    /** Technician side: work on an assigned request (status 4/9) is done; the invoice is issued (status 5). */
    public synchronized boolean finishWork(String requestNo, int wage, int consumables, int other, String note) {
        Request r = requestByNo(requestNo);
        if (r == null || (r.statusId != 4 && r.statusId != 9)) return false;
        Invoice inv = new Invoice(); inv.wage = wage; inv.consumablesPrice = consumables; inv.otherCost = other;
        inv.technicianDescription = note; inv.createDate = String.join(" ", now());
        Discount dc = r.discountCode == null ? null : discount(r.discountCode);
        if (dc != null) inv.discountPrice = Math.min(dc.maxAmount, (wage + consumables + other) * dc.percent / 100);
        r.invoice = inv; r.suggestedCost = inv.finalPrice(); r.statusId = 5; touch(r);
        return true;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) { image(ex, path.substring(5)); return; }
            if (!path.startsWith("/api/")) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            Form f = new Form(ex);
            Object reply;
            synchronized (this) { reply = dispatch(path.substring(5).toLowerCase(), f); }
            if (reply == null) send(ex, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Form fields (URL-decoded UTF-8, names lower-cased); a missing field reads as ""/0/false. */
    static final class Form {
        final Map<String, String> m = new HashMap<>();

        Form(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String s(String k) { return m.getOrDefault(k, ""); }
        long l(String k) { try { return (long) Double.parseDouble(digits(s(k)).trim()); } catch (Exception e) { return 0; } }
        int i(String k) { return (int) l(k); }
        float f(String k) { try { return Float.parseFloat(digits(s(k)).trim()); } catch (Exception e) { return 0; } }
        boolean b(String k) { return s(k).trim().equalsIgnoreCase("true") || s(k).trim().equals("1"); }
    }

    private Object dispatch(String call, Form f) {
        switch (call) {
            case "users": return users(f);
            case "getdatacity": return d.cities.stream().map(c -> row("id", c.id, "title", c.title, "provinceId", c.provinceId,
                    "modifiedDate", c.modifiedDate)).collect(Collectors.toList());
            case "getdataparish": return d.parishes.stream().filter(p -> p.cityId == f.i("cityid")).map(p -> row("id", p.id,
                    "title", p.title, "cityId", p.cityId, "modifiedDate", p.modifiedDate, "latitude", p.latitude,
                    "longitude", p.longitude)).collect(Collectors.toList());
            case "getdatamenu": return menu(f);
            case "gettotalservicegroup": return serviceGroups(f.i("cityid"), f.i("servicegroupid"));
            case "getdataquestion": return questions(f);
            case "personaladdressoperation": return addresses(f);
            case "preregisterservice": return preRegister(f);
            case "calculatediscounts": return calculateDiscount(f.l("requestid"), f.s("discountcode"));
            case "finalregistration": return finalRegistration(f);
            case "searchorder": return searchOrder(f.l("userid"));
            case "orderdetail":
            case "orderdetailgeneral": { Request r = requestByNo(f.s("requestno")); return r == null ? List.of() : qaRows(r, null); }
            case "requestdetaildone": return requestDone(request(f.l("requestid")));
            case "requestdetailcancelbyuser": {
                Request r = request(f.l("requestid"));
                return r == null || (r.statusId != 7 && r.statusId != 8) ? List.of()
                        : qaRows(r, m -> { m.put("modifiedDate", r.modifiedDate); m.put("modifiedTime", r.modifiedTime); });
            }
            case "requesttechnicians": return offers(request(f.l("requestid")));
            case "technicianprofile": return technicianProfile(f.i("techid"), request(f.l("requestid")));
            case "requestwaitingpayment": return waitingPayment(request(f.l("requestid")));
            case "technicianserviceprice": return servicePrices(request(f.l("requestid")), tech(f.i("techid")));
            case "customerratingsandcomments": { Tech t = tech(f.i("techid")); return t == null ? List.of() : comments(t); }
            case "requestoperation": return requestOperation(request(f.l("requestid")), f.i("techid"), f.i("result"));
            case "consumercancelitem": return d.cancelReasons.stream().map(c -> row("id", c.id, "title", c.title)).collect(Collectors.toList());
            case "cancelorder": return cancelOrder(requestByNo(f.s("requestno")), f.s("cancelitemids"), f.l("userid"));
            case "requestemergency": return emergency(f);
            case "requesthcinsert": return rate(request(f.l("requestid")), f.f("score"), f.s("comment"));
            case "consumerfactorview": return invoice(request(f.l("requestid")));
            case "requestconfirmamount": return confirmAmount(request(f.l("requestid")), f.i("paymenttype"));
            case "paymentoperation": return payment(f);
            case "inquirypayment": return inquiry(f);
            case "getdataconsumertransaction": return transactions(f.l("userid"));
            case "usedgiftcode": return gift(f.l("userid"), f.s("giftcode"), f.i("cityid"));
            default: return null;
        }
    }

    // ------------------------------------------------------------------ users, menu, places

    private List<Map<String, Object>> users(Form f) {
        User u = user(f.l("userid"));
        switch (f.i("optype")) {
            case 13: { // login / register by mobile, send SMS code
                String mobile = digits(f.s("mobile")).trim();
                if (!mobile.matches("09\\d{9}"))
                    return List.of(row("id", 0, "smsCode", "", "userId", 0L, "cityId", 0, "firstName", "", "lastName", "",
                            "avatarLogo", avatarUrl(null), "creditAmount", 0L, "returnValue", 2));
                u = userByMobile(mobile);
                if (u == null) {
                    u = new User(); u.mobile = mobile; u.avatarId = d.avatars.isEmpty() ? 0 : d.avatars.get(0).id;
                    u.userId = d.users.stream().mapToLong(x -> x.userId).max().orElse(1000) + 1;
                    d.users.add(u);
                }
                if (f.m.containsKey("tokenkey")) u.tokenKey = f.s("tokenkey");
                u.packageName = f.s("packagename"); u.versionCode = f.i("versioncode");
                u.smsCode = newSmsCode();
                List<Map<String, Object>> rows = new ArrayList<>(List.of(userRow(u, 1)));
                rows.get(0).put("smsCode", u.smsCode);
                if (u.cityId != 0)
                    for (MenuItem m : roots(u.cityId)) rows.add(row("id", m.id, "title", m.title, "logo", logo(m)));
                return rows;
            }
            case 1: { // resend SMS code
                if (u == null) u = userByMobile(f.s("mobile"));
                if (u == null) return List.of(row("id", 0, "smsCode", "", "returnValue", 0));
                u.smsCode = newSmsCode();
                Map<String, Object> m = userRow(u, 1);
                m.put("smsCode", u.smsCode);
                return List.of(m);
            }
            case 3: { // name + city
                if (u == null) return List.of(row("id", 0, "returnValue", 0));
                if (city(f.i("cityid")) == null) return List.of(userRow(u, 2));
                if (!f.s("firstname").isBlank()) u.firstName = f.s("firstname").trim();
                if (!f.s("lastname").isBlank()) u.lastName = f.s("lastname").trim();
                u.cityId = f.i("cityid");
                return List.of(userRow(u, 1));
            }
            case 4: return u == null ? List.of() : List.of(userRow(u, 0)); // profile
            case 5: { // update profile
                if (u == null) return List.of();
                String email = f.s("email").trim(), birth = digits(f.s("birthdate")).trim();
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return List.of(userRow(u, 2));
                if (!birth.isEmpty() && !birth.matches("\\d{4}/\\d{1,2}/\\d{1,2}")) return List.of(userRow(u, 3));
                if (!f.s("firstname").isBlank()) u.firstName = f.s("firstname").trim();
                if (!f.s("lastname").isBlank()) u.lastName = f.s("lastname").trim();
                u.email = email; u.birthDate = birth; u.gender = f.b("gender");
                return List.of(userRow(u, 1));
            }
            case 10: return d.avatars.stream().map(a -> row("id", a.id, "avatarLogo", img(a.logo))).collect(Collectors.toList());
            case 11: { // set avatar: id 1 = success
                Avatar a = d.avatars.stream().filter(x -> x.id == f.i("avatarid")).findFirst().orElse(null);
                if (u == null || a == null) return List.of(row("id", 0, "avatarLogo", ""));
                u.avatarId = a.id;
                return List.of(row("id", 1, "avatarLogo", img(a.logo)));
            }
            case 12: return u == null ? List.of() : List.of(userRow(u, 1)); // wallet
            default: return List.of();
        }
    }

    /** The user row; the SMS code goes only into the login/resend replies. */
    private Map<String, Object> userRow(User u, int returnValue) {
        City c = city(u.cityId);
        return row("id", 0, "smsCode", "", "userId", u.userId, "firstName", u.firstName, "lastName", u.lastName,
                "cityId", u.cityId, "cityTitle", c == null ? "" : c.title, "avatarLogo", avatarUrl(u),
                "creditAmount", u.credit, "banners", banners(u.cityId), "logesticTell", d.logesticTell,
                "userName", u.mobile, "email", u.email, "birthDate", u.birthDate, "gender", u.gender,
                "returnValue", returnValue, "inCompletePayment", incomplete(u.userId).size());
    }

    private String newSmsCode() { return String.format("%05d", random.nextInt(100000)); }

    private String avatarUrl(User u) {
        Avatar a = d.avatars.stream().filter(x -> u != null && x.id == u.avatarId).findFirst()
                .orElse(d.avatars.isEmpty() ? null : d.avatars.get(0));
        return img(a == null ? "avatar/0.png" : a.logo);
    }

    private List<Map<String, Object>> menu(Form f) {
        List<MenuItem> items;
        User u = userByMobile(f.s("mobile"));
        if (f.i("optype") == 1) {
            int cityId = f.i("cityid") != 0 ? f.i("cityid") : u == null ? 0 : u.cityId;
            items = roots(cityId);
        } else if (f.i("optype") == 5) {
            items = d.menus.stream().filter(m -> m.parentId == f.i("parentid") && f.i("parentid") != 0).collect(Collectors.toList());
        } else return List.of();
        String banners = banners(f.i("cityid") != 0 ? f.i("cityid") : u == null ? 0 : u.cityId);
        return items.stream().map(m -> row("id", m.id, "level", m.level, "serviceGroupid", m.isLast ? m.id : 0, "title", m.title,
                "logo", logo(m), "returnValue", 1, "banners", banners, "parentId", m.parentId, "logesticTell", d.logesticTell,
                "isLast", m.isLast, "description", m.description, "pic", logo(m), "creditAmount", u == null ? 0L : u.credit))
                .collect(Collectors.toList());
    }

    private List<MenuItem> roots(int cityId) {
        return d.menus.stream().filter(m -> m.parentId == 0 && available(m, cityId)).collect(Collectors.toList());
    }

    private boolean available(MenuItem m, int cityId) {
        while (m != null && m.parentId != 0) m = menuItem(m.parentId);
        return m != null && (m.cities.isEmpty() || m.cities.contains(cityId));
    }

    private String logo(MenuItem m) { return m.logo == null || m.logo.isEmpty() ? "---" : img(m.logo); }

    private String banners(int cityId) {
        return d.banners.stream().filter(b -> available(menuItem(b.targetId), cityId))
                .map(b -> img(b.image) + "|" + b.typeId + "|" + b.targetId).collect(Collectors.joining(","));
    }

    private List<Map<String, Object>> serviceGroups(int cityId, int groupId) {
        return d.menus.stream().filter(m -> m.isLast && available(m, cityId) && (groupId == 0 || m.id == groupId))
                .map(m -> row("id", m.id, "title", m.title, "logo", logo(m), "description", m.description))
                .collect(Collectors.toList());
    }

    /**
     * Question list of a service type. The app sends only the service type, so the address question
     * (generalTypeId 1) comes without addresses; the user adds one from it (MapsActivity's list).
     */
    private List<Map<String, Object>> questions(Form f) {
        MenuItem leaf = menuItem(f.i("servicetypeid"));
        if (leaf == null || !leaf.isLast) return List.of();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Question q : questionSet(leaf)) {
            List<Map<String, Object>> answers = new ArrayList<>();
            for (Answer a : q.answers)
                answers.add(row("answerId", a.answerId, "answerTitle", a.answerTitle, "nextQues", a.nextQues,
                        "isCheck", false, "isDefault", a.isDefault));
            if (answers.isEmpty())
                answers.add(row("answerId", 0, "answerTitle", "---", "nextQues", 0, "isCheck", false, "isDefault", 0));
            rows.add(row("id", q.id, "title", q.title, "quesTypeId", q.quesTypeId, "answers", GSON.toJson(answers),
                    "isRequired", q.isRequired, "generalTypeId", q.generalTypeId));
        }
        return rows;
    }

    // ------------------------------------------------------------------ addresses

    private List<Map<String, Object>> addresses(Form f) {
        long userId = f.l("userid");
        int rv = 0;
        switch (f.i("optype")) {
            case 6: break;
            case 7: { // insert
                if (user(userId) == null) return List.of();
                Parish p = parish(f.i("parishid"));
                if (f.s("address").isBlank()) { rv = 2; break; }
                Address a = new Address();
                a.personalAddressId = d.addresses.stream().mapToLong(x -> x.personalAddressId).max().orElse(500) + 1;
                a.userId = userId; a.title = f.s("title").trim(); a.address = f.s("address").trim(); a.homeTel = f.s("hometel").trim();
                a.parishId = f.i("parishid");
                a.cityId = f.i("cityid") != 0 ? f.i("cityid") : p != null ? p.cityId : user(userId).cityId;
                a.latitude = f.s("latitude").isBlank() ? "0" : digits(f.s("latitude")).trim();
                a.longitude = f.s("longitude").isBlank() ? "0" : digits(f.s("longitude")).trim();
                a.isDefault = f.b("isdefault") || addressesOf(userId).isEmpty();
                if (a.isDefault) addressesOf(userId).forEach(x -> x.isDefault = false);
                d.addresses.add(a);
                rv = 1;
                break;
            }
            case 8: { // delete
                Address a = d.addresses.stream().filter(x -> x.userId == userId && x.personalAddressId == f.l("personaladdressid"))
                        .findFirst().orElse(null);
                if (a != null) {
                    d.addresses.remove(a);
                    List<Address> rest = addressesOf(userId);
                    if (a.isDefault && !rest.isEmpty()) rest.get(0).isDefault = true;
                    rv = 1;
                }
                break;
            }
            default: return List.of();
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Address a : addressesOf(userId)) {
            City c = city(a.cityId); Parish p = parish(a.parishId);
            rows.add(row("personalAddressId", a.personalAddressId, "title", a.title, "cityTitle", c == null ? "" : c.title,
                    "parishTitle", p == null ? "" : p.title, "address", a.address, "homeTel", a.homeTel,
                    "latitude", a.latitude, "longitude", a.longitude, "returnValue", rv));
        }
        return rows;
    }

    private List<Address> addressesOf(long userId) {
        return d.addresses.stream().filter(a -> a.userId == userId).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ orders

    private List<Map<String, Object>> preRegister(Form f) {
        User u = user(f.l("userid"));
        if (u == null) u = userByMobile(f.s("mobile"));
        MenuItem leaf = menuItem(f.i("servicetypeid"));
        if (u == null) return List.of(row("returnValue", 2));
        if (leaf == null || !leaf.isLast) return List.of(row("returnValue", 3));
        Request r = new Request();
        r.userId = u.userId; r.serviceTypeId = leaf.id; r.cityId = f.i("cityid") != 0 ? f.i("cityid") : u.cityId; r.statusId = 1;
        try {
            for (JsonElement e : JsonParser.parseString(f.s("orderheader")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                AnswerIn a = new AnswerIn();
                a.questionId = o.has("questionId") ? o.get("questionId").getAsInt() : 0;
                a.answerId = o.has("answerId") ? o.get("answerId").getAsInt() : 0;
                a.answerText = o.has("answerText") && !o.get("answerText").isJsonNull() ? o.get("answerText").getAsString() : "";
                r.answers.add(a);
            }
        } catch (Exception e) { return List.of(row("returnValue", 4)); }
        if (r.answers.isEmpty()) return List.of(row("returnValue", 4));
        for (AnswerIn a : r.answers) {
            a.text = answerText(r, a);
            if (a.text == null) return List.of(row("returnValue", 5));
        }
        r.requestId = d.requests.stream().mapToLong(x -> x.requestId).max().orElse(100) + 1;
        touch(r); r.createDate = r.modifiedDate; r.createTime = r.modifiedTime;
        r.requestNo = r.createDate.substring(0, 4) + r.requestId;
        d.requests.add(r);
        return qaRows(r, null);
    }

    /** Display text of one answer, or null if it does not fit the question. */
    private String answerText(Request r, AnswerIn a) {
        Question q = question(r, a.questionId);
        if (q == null) return null;
        if (q.generalTypeId == 1) {
            Address ad = d.addresses.stream().filter(x -> x.personalAddressId == a.answerId && x.userId == r.userId).findFirst().orElse(null);
            return ad == null ? null : ad.address + " " + ad.homeTel;
        }
        switch (q.quesTypeId) {
            case 2: case 3: case 9: case 14:
                return q.answers.stream().filter(x -> x.answerId == a.answerId).map(x -> x.answerTitle).findFirst().orElse(null);
            case 13: {
                String[] p = digits(a.answerText).trim().split("\\s+", 2);
                return jalali(p[0]) + (p.length > 1 ? " ساعت " + p[1] : "");
            }
            case 7: return jalali(digits(a.answerText).trim());
            default: return a.answerText == null ? "" : a.answerText.trim();
        }
    }

    private Question question(Request r, int questionId) {
        return questionSet(menuItem(r.serviceTypeId)).stream().filter(q -> q.id == questionId).findFirst().orElse(null);
    }

    private List<Question> questionSet(MenuItem leaf) {
        return leaf == null || leaf.questionSet == null ? List.of() : d.questionSets.getOrDefault(leaf.questionSet, List.of());
    }

    interface Extra { void add(Map<String, Object> m); }

    /** One Order row per answered question (multi-choice answers joined), in question order. */
    private List<Map<String, Object>> qaRows(Request r, Extra extra) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Question q : questionSet(menuItem(r.serviceTypeId))) {
            List<String> texts = r.answers.stream().filter(a -> a.questionId == q.id).map(a -> a.text).collect(Collectors.toList());
            if (texts.isEmpty()) continue;
            Map<String, Object> m = orderRow(r);
            m.putAll(row("questionId", q.id, "questionTitle", q.title, "answer", String.join("، ", texts),
                    "questionTypeId", q.quesTypeId, "generalTypeId", q.generalTypeId, "returnValue", 1));
            if (extra != null) extra.add(m);
            rows.add(m);
        }
        return rows;
    }

    private Map<String, Object> orderRow(Request r) {
        MenuItem leaf = menuItem(r.serviceTypeId);
        return row("requestId", r.requestId, "requestNo", r.requestNo, "price", price(r), "rootServiceType", rootServiceType(leaf),
                "title", leaf.title, "statusId", r.statusId, "statusTitle", d.statuses.getOrDefault(String.valueOf(r.statusId), ""),
                "suggestionQty", (int) r.offers.stream().filter(o -> !o.rejected).count(),
                "dateAndTime", r.createDate + "  " + r.createTime, "techLogo", img("status/" + r.statusId + ".svg"),
                "techId", r.techId, "isHc", r.isHc);
    }

    private int price(Request r) {
        if (r.invoice != null && (r.statusId == 5 || r.statusId == 6)) return r.invoice.finalPrice();
        if (r.suggestedCost > 0) return r.suggestedCost;
        return menuItem(r.serviceTypeId).price;
    }

    private String rootServiceType(MenuItem m) {
        List<String> titles = new ArrayList<>();
        for (; m != null; m = m.parentId == 0 ? null : menuItem(m.parentId)) titles.add(0, m.title);
        return String.join(" - ", titles);
    }

    private List<Map<String, Object>> calculateDiscount(long requestId, String code) {
        Request r = request(requestId);
        if (r == null || r.statusId != 1) return List.of(result(3, "سفارش معتبر نیست"));
        Discount dc = discount(code);
        if (dc == null) return List.of(result(1, "کد تخفیف معتبر نیست"));
        if (dc.usedBy.contains(r.userId)) return List.of(result(2, "این کد تخفیف قبلا استفاده شده است"));
        r.discountCode = dc.code;
        return List.of(result(0, "کد تخفیف پذیرفته شد: " + dc.percent + " درصد تا سقف " + dc.maxAmount + " تومان"));
    }

    private List<Map<String, Object>> finalRegistration(Form f) {
        Request r = request(f.l("requestid"));
        if (r == null) return List.of(result(3, "سفارش یافت نشد"));
        if (r.statusId != 1) return List.of(result(-1, "این سفارش قبلا ثبت شده است"));
        String code = f.s("discountcode").trim();
        r.discountCode = null;
        if (!code.isEmpty() && f.i("discountresult") == 0) {
            Discount dc = discount(code);
            if (dc == null || dc.usedBy.contains(r.userId)) return List.of(result(-1, "کد تخفیف معتبر نیست"));
            dc.usedBy.add(r.userId);
            r.discountCode = dc.code;
        }
        r.contactInfo = f.b("contactinfo");
        r.statusId = 2; touch(r);
        return List.of(result(1, r.requestNo));
    }

    /** The app's one orders list (ArchiveOrdersFragment sends tab 2) shows every order of the user, status 1-10. */
    private List<Map<String, Object>> searchOrder(long userId) {
        List<Map<String, Object>> rows = d.requests.stream().filter(r -> r.userId == userId)
                .map(this::orderRow).collect(Collectors.toList());
        Collections.reverse(rows);
        return rows;
    }

    private List<Map<String, Object>> requestDone(Request r) {
        if (r == null || r.statusId != 6) return List.of();
        Tech t = tech(r.techId);
        return qaRows(r, m -> m.putAll(row("suggestedCost", (float) price(r), "techName", t == null ? "_" : t.firstName + "_" + t.lastName,
                "technicianScore", t == null ? 0f : score(t), "techLogo", t == null ? "" : img(t.pic),
                "description", r.invoice == null ? null : r.invoice.technicianDescription,
                "modifiedDate", r.modifiedDate, "modifiedTime", r.modifiedTime)));
    }

    private List<Map<String, Object>> offers(Request r) {
        if (r == null) return List.of();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Offer o : r.offers) {
            Tech t = tech(o.techId);
            if (o.rejected || t == null) continue;
            rows.add(row("id", t.id, "technicianName", t.firstName + "_" + t.lastName, "technicianScore", score(t),
                    "proposedPrice", o.proposedPrice, "priceType", o.priceType, "techPic", img(t.pic),
                    "technicianDesc", o.description == null || o.description.isBlank() ? "---" : o.description,
                    "commentsQty", t.comments.size(), "mobile", t.mobile));
        }
        return rows;
    }

    private Map<String, Object> techRow(Tech t, int suggestedCost) {
        return row("id", t.id, "techName", t.firstName + "_" + t.lastName, "techPic", img(t.pic), "callIcon", img("call.svg"),
                "mobile", t.mobile, "proficiency", String.join(",", t.proficiency), "biography", t.biography == null ? "---" : t.biography,
                "suggestedCost", suggestedCost, "technicianScore", score(t), "successTaskQty", t.successTaskQty,
                "commentsQty", t.comments.size());
    }

    private List<Map<String, Object>> technicianProfile(int techId, Request r) {
        Tech t = tech(techId);
        if (t == null) return List.of();
        int cost = 0;
        if (r != null) {
            Offer o = r.offers.stream().filter(x -> x.techId == techId && !x.rejected).findFirst().orElse(null);
            cost = o != null ? o.proposedPrice : r.techId == techId ? r.suggestedCost : 0;
        }
        return List.of(techRow(t, cost));
    }

    private List<Map<String, Object>> waitingPayment(Request r) {
        if (r == null || r.invoice == null || tech(r.techId) == null) return List.of();
        User u = user(r.userId);
        Map<String, Object> m = techRow(tech(r.techId), r.invoice.finalPrice());
        m.put("userCreditAmount", u == null ? 0L : u.credit);
        m.put("inCompletePayment", u == null ? 0 : incomplete(u.userId).size());
        return List.of(m);
    }

    private List<Map<String, Object>> servicePrices(Request r, Tech t) {
        if (t == null) return List.of();
        List<Price> ps = t.prices.stream().filter(p -> r == null || p.serviceTypeId == r.serviceTypeId).collect(Collectors.toList());
        if (ps.isEmpty()) ps = t.prices;
        return ps.stream().map(p -> row("repairTitle", p.repairTitle, "price", p.price, "unitPrice", p.unitPrice,
                "description", p.description)).collect(Collectors.toList());
    }

    private List<Map<String, Object>> comments(Tech t) {
        List<Map<String, Object>> rows = t.comments.stream().map(c -> row("avatarLogo", img(c.avatar), "name", c.name,
                "description", c.description == null ? "" : c.description, "score", c.score)).collect(Collectors.toList());
        Collections.reverse(rows);
        return rows;
    }

    private float score(Tech t) {
        return t.comments.isEmpty() ? 80f : (float) t.comments.stream().mapToInt(c -> c.score).average().orElse(0);
    }

    /** result 1 = accept the technician's offer, 2 = reject it. */
    private List<Map<String, Object>> requestOperation(Request r, int techId, int result) {
        if (r == null) return List.of(result(3, ""));
        Offer o = r.offers.stream().filter(x -> x.techId == techId && !x.rejected).findFirst().orElse(null);
        if (r.statusId != 3 || o == null) return List.of(result(2, "وضعیت سفارش تغییر کرده است"));
        if (result == 1) {
            r.techId = techId; r.suggestedCost = o.proposedPrice; r.statusId = 4;
            r.offers.stream().filter(x -> x != o).forEach(x -> x.rejected = true);
        } else if (result == 2) {
            o.rejected = true;
            if (r.offers.stream().allMatch(x -> x.rejected)) r.statusId = 2;
        } else return List.of(result(4, ""));
        touch(r);
        return List.of(result(1, ""));
    }

    private List<Map<String, Object>> cancelOrder(Request r, String ids, long userId) {
        if (r == null) return List.of(result(3, ""));
        if (userId != 0 && userId != r.userId) return List.of(result(4, ""));
        if (!Set.of(1, 2, 3, 4, 9).contains(r.statusId)) return List.of(result(2, ""));
        r.cancelItemIds = Arrays.stream(ids.split(",")).map(String::trim)
                .filter(s -> d.cancelReasons.stream().anyMatch(c -> String.valueOf(c.id).equals(s))).collect(Collectors.joining(","));
        r.statusId = 7; r.offers.clear(); touch(r);
        return List.of(result(1, ""));
    }

    private List<Map<String, Object>> emergency(Form f) {
        User u = user(f.l("userid"));
        if (u == null) u = userByMobile(f.s("mobile"));
        if (u == null) return List.of(result(3, ""));
        long now = System.currentTimeMillis();
        Long last = lastEmergency.get(u.userId);
        if (last != null && now - last < 10 * 60 * 1000) return List.of(result(2, ""));
        lastEmergency.put(u.userId, now);
        return List.of(result(1, ""));
    }

    private List<Map<String, Object>> rate(Request r, float score, String comment) {
        if (r == null) return List.of(result(3, ""));
        if (r.statusId != 6) return List.of(result(4, ""));
        if (r.isHc) return List.of(result(0, ""));
        r.isHc = true; r.hcScore = Math.max(0, Math.min(100, Math.round(score))); r.hcComment = comment.trim();
        Tech t = tech(r.techId); User u = user(r.userId);
        if (t != null) {
            Comment c = new Comment();
            c.name = u == null ? "" : (u.firstName + " " + u.lastName).trim();
            c.avatar = u == null ? "avatar/1.svg" : avatarUrl(u).substring(baseUrl().length() + 4);
            c.description = r.hcComment; c.score = r.hcScore;
            t.comments.add(c);
        }
        return List.of(result(1, ""));
    }

    private List<Map<String, Object>> invoice(Request r) {
        if (r == null || r.invoice == null) return List.of();
        User u = user(r.userId); Tech t = tech(r.techId); Invoice i = r.invoice;
        String address = r.answers.stream().filter(a -> { Question q = question(r, a.questionId); return q != null && q.generalTypeId == 1; })
                .map(a -> a.text).findFirst().orElse(null);
        return List.of(row("consumerName", u == null ? "" : u.firstName + " " + u.lastName, "mobile", u == null ? "" : u.mobile,
                "addressTxt", address, "serviceGroupDetailTitle", rootServiceType(menuItem(r.serviceTypeId)), "requestNo", r.requestNo,
                "technicianName", t == null ? "" : t.firstName + " " + t.lastName, "requestDate", r.createDate + " " + r.createTime,
                "paymentType", i.paymentType, "createDate", i.createDate, "wage", i.wage, "consumablesPrice", i.consumablesPrice,
                "otherCost", i.otherCost, "technicianDescription", i.technicianDescription, "discountPrice", i.discountPrice,
                "finalPrice", i.finalPrice()));
    }

    /** paymentType 1 = cash, 2 = from wallet credit. */
    private List<Map<String, Object>> confirmAmount(Request r, int paymentType) {
        if (r == null) return List.of(row("returnValue", 3));
        Tech t = tech(r.techId);
        Map<String, Object> m = row("technicianScore", t == null ? 0f : score(t), "rootServiceType", rootServiceType(menuItem(r.serviceTypeId)),
                "techPic", t == null ? "" : img(t.pic), "requestNo", r.requestNo, "dateAndTime", r.createDate + "  " + r.createTime);
        if (r.statusId != 5 || r.invoice == null) { m.put("returnValue", 0); return List.of(m); }
        int amount = r.invoice.finalPrice();
        if (paymentType == 2) {
            User u = user(r.userId);
            if (u == null || u.credit < amount) { m.put("returnValue", 2); return List.of(m); }
            u.credit -= amount;
            txn(u, -amount, "پرداخت سفارش " + r.requestNo, "---");
            r.invoice.paymentType = "کیف پول";
        } else if (paymentType == 1) r.invoice.paymentType = "نقدی";
        else { m.put("returnValue", 4); return List.of(m); }
        r.statusId = 6; touch(r);
        if (t != null) t.successTaskQty++;
        m.put("returnValue", 1);
        return List.of(m);
    }

    // ------------------------------------------------------------------ wallet

    /** optype 1 create pending payment, 2 settle it (credit), 3 attach authority, 4 list incomplete ones. */
    private List<Map<String, Object>> payment(Form f) {
        int op = f.i("optype");
        Payment p = d.payments.stream().filter(x -> x.paymentId == f.l("paymentid")).findFirst().orElse(null);
        switch (op) {
            case 1: {
                User u = user(f.l("requestid"));
                if (u == null) u = userByMobile(f.s("mobile"));
                if (u == null) return List.of(paymentRow(null, 3));
                if (f.l("amount") < 1000) return List.of(paymentRow(null, 2));
                p = new Payment();
                p.paymentId = d.payments.stream().mapToLong(x -> x.paymentId).max().orElse(0) + 1;
                p.userId = u.userId; p.amount = f.l("amount"); p.paymentTime = String.join(" ", now());
                d.payments.add(p);
                return List.of(paymentRow(p, 1));
            }
            case 2: {
                if (p == null) { // the app may have lost its paymentId: latest pending one of this mobile and amount
                    User u = userByMobile(f.s("mobile"));
                    for (Payment x : d.payments)
                        if (u != null && x.userId == u.userId && x.status == 0 && x.amount == f.l("amount")) p = x;
                }
                if (p == null) return List.of(paymentRow(null, 0));
                if (p.status != 0) return List.of(paymentRow(null, 2));
                Map<String, Object> m = paymentRow(p, 1);
                m.put("paymentId", settle(p, f.s("transactionid")));
                return List.of(m);
            }
            case 3: {
                if (p == null || p.status != 0 || f.s("transactionid").isBlank()) return List.of(paymentRow(null, 0));
                p.authority = f.s("transactionid").trim();
                return List.of(paymentRow(p, 1));
            }
            case 4: return incomplete(f.l("requestid")).stream().map(x -> paymentRow(x, 1)).collect(Collectors.toList());
            default: return List.of(paymentRow(null, 0));
        }
    }

    /** Asks "the gateway" about a pending payment: 1 = it was paid (wallet credited), 0 = not paid / unknown. */
    private List<Map<String, Object>> inquiry(Form f) {
        Payment p = d.payments.stream().filter(x -> x.status == 0 && !x.authority.isEmpty() && x.authority.equals(f.s("authority").trim())
                && (f.l("userid") == 0 || x.userId == f.l("userid"))).findFirst().orElse(null);
        if (p == null) return List.of(paymentRow(null, 0));
        Map<String, Object> m = paymentRow(p, p.paidAtGateway ? 1 : 0);
        if (p.paidAtGateway) m.put("paymentId", settle(p, String.valueOf(10000000 + p.paymentId)));
        else { p.status = 2; User u = user(p.userId); m.put("paymentId", u == null ? 0L : u.credit); }
        return List.of(m);
    }

    /** Marks a payment paid and credits the wallet; returns the new balance. */
    private long settle(Payment p, String refNo) {
        User u = user(p.userId);
        p.status = 1; p.refNo = refNo == null || refNo.isBlank() ? "---" : refNo.trim();
        if (u == null) return 0;
        u.credit += p.amount;
        txn(u, p.amount, "افزایش اعتبار", p.refNo);
        return u.credit;
    }

    private Map<String, Object> paymentRow(Payment p, int rv) {
        return p == null ? row("returnValue", rv, "paymentId", 0L, "merchantId", d.merchantId, "paymentTime", "", "authority", "", "amount", 0L)
                : row("returnValue", rv, "paymentId", p.paymentId, "merchantId", d.merchantId, "paymentTime", p.paymentTime,
                "authority", p.authority, "amount", p.amount);
    }

    private List<Payment> incomplete(long userId) {
        return d.payments.stream().filter(p -> p.userId == userId && p.status == 0 && !p.authority.isEmpty()).collect(Collectors.toList());
    }

    private void txn(User u, long amount, String type, String refNo) {
        Txn t = new Txn(); t.userId = u.userId; t.amount = amount; t.remain = u.credit; t.type = type; t.refNo = refNo;
        t.date = String.join(" ", now());
        d.transactions.add(t);
    }

    private List<Map<String, Object>> transactions(long userId) {
        List<Map<String, Object>> rows = d.transactions.stream().filter(t -> t.userId == userId).map(t -> row("transactionAmount", t.amount,
                "transactionType", t.type, "transactionDate", t.date, "refrenceNo", t.refNo == null ? "---" : t.refNo,
                "remainAmount", t.remain)).collect(Collectors.toList());
        Collections.reverse(rows);
        return rows;
    }

    private List<Map<String, Object>> gift(long userId, String code, int cityId) {
        User u = user(userId);
        if (u == null) return List.of(result(3, ""));
        Gift g = d.giftCodes.stream().filter(x -> x.code.equalsIgnoreCase(digits(code).trim())).findFirst().orElse(null);
        int city = cityId != 0 ? cityId : u.cityId;
        if (g == null || g.usedBy.contains(userId) || (g.cityId != 0 && g.cityId != city)) return List.of(result(0, "0"));
        g.usedBy.add(userId);
        u.credit += g.amount;
        txn(u, g.amount, "کارت هدیه", g.code);
        return List.of(result(1, String.valueOf(g.amount)));
    }

    // ------------------------------------------------------------------ lookups and helpers

    private User user(long id) { return d.users.stream().filter(u -> u.userId == id && id != 0).findFirst().orElse(null); }
    private User userByMobile(String m) {
        return d.users.stream().filter(u -> u.mobile.equals(digits(m).trim())).findFirst().orElse(null);
    }
    private City city(int id) { return d.cities.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    private Parish parish(int id) { return d.parishes.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    private MenuItem menuItem(int id) { return d.menus.stream().filter(m -> m.id == id).findFirst().orElse(null); }
    private Tech tech(int id) { return d.technicians.stream().filter(t -> t.id == id).findFirst().orElse(null); }
    private Request request(long id) { return d.requests.stream().filter(r -> r.requestId == id).findFirst().orElse(null); }
    private Request requestByNo(String no) {
        return d.requests.stream().filter(r -> r.requestNo.equals(digits(no).trim())).findFirst().orElse(null);
    }
    private Discount discount(String code) {
        return d.discountCodes.stream().filter(x -> x.code.equalsIgnoreCase(digits(code).trim())).findFirst().orElse(null);
    }

    private String img(String name) { return baseUrl() + "img/" + name; }

    private static Map<String, Object> result(long rv, String s) { return row("returnValue", rv, "stringReturnValue", s); }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void touch(Request r) { String[] n = now(); r.modifiedDate = n[0]; r.modifiedTime = n[1]; }

    /** Persian/Arabic digits to Latin ones. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder(s == null ? "" : s);
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (c >= '۰' && c <= '۹') b.setCharAt(i, (char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') b.setCharAt(i, (char) ('0' + c - '٠'));
        }
        return b.toString();
    }

    /** Today's Persian date (yyyy/MM/dd) and time (HH:mm) in Tehran. */
    static String[] now() {
        ZonedDateTime t = ZonedDateTime.now(ZoneId.of("Asia/Tehran"));
        int[] j = g2j(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        return new String[]{String.format("%04d/%02d/%02d", j[0], j[1], j[2]), String.format("%02d:%02d", t.getHour(), t.getMinute())};
    }

    /** A Gregorian yyyy/MM/dd (or yyyy-MM-dd) date as Persian yyyy/MM/dd; other text unchanged. */
    static String jalali(String s) {
        Matcher m = Pattern.compile("(\\d{4})[/-](\\d{1,2})[/-](\\d{1,2})").matcher(s);
        if (!m.matches() || Integer.parseInt(m.group(1)) < 1700) return s;
        int[] j = g2j(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        return String.format("%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    static int[] g2j(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }

    private static Data loadData() throws IOException {
        InputStream in = Objects.requireNonNull(BackendServer.class.getResourceAsStream("/backend/data.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return Objects.requireNonNull(GSON.fromJson(r, Data.class)); }
    }

    // ------------------------------------------------------------------ placeholder images

    private void image(HttpExchange ex, String name) throws IOException {
        int hue = Math.floorMod(name.hashCode(), 360);
        Color c = Color.getHSBColor(hue / 360f, 0.55f, 0.85f);
        boolean banner = name.startsWith("banner");
        int w = banner ? 480 : 96, h = banner ? 200 : 96;
        if (name.toLowerCase().endsWith(".svg")) {
            String svg = String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"0 0 %d %d\">"
                    + "<rect width=\"%d\" height=\"%d\" rx=\"12\" fill=\"#%06x\"/><circle cx=\"%d\" cy=\"%d\" r=\"%d\" fill=\"#ffffff\" "
                    + "fill-opacity=\"0.8\"/></svg>", w, h, w, h, w, h, c.getRGB() & 0xffffff, w / 2, h / 2, h / 4);
            send(ex, 200, "image/svg+xml", svg.getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] png = pngCache.computeIfAbsent(name, k -> {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(c); g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE); g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(im, "png", out); } catch (IOException e) { throw new RuntimeException(e); }
            return out.toByteArray();
        });
        send(ex, 200, "image/png", png);
    }
}
