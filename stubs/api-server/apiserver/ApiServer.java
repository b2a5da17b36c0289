/*
 * Stands in for the booking API server that the app calls at https://api.*.example/v2/... (the
 * agent, branches, routes, schedules, seats, payment channels and fees, vouchers, bookings) and
 * for the payment gateway's page. stubs/hosts points the hosts at this machine; it serves HTTPS
 * on 127.0.0.1:443. Every answer is computed from data.json beside it and the requests before it,
 * in the {"tiketux": {status, url, time, results|error}} envelope, after checking the request's
 * level-1 signature. The payment page answers unpaid: only a test marks a booking paid (setPaid).
 *
 * System properties: apiserver.data (default stubs/api-server/data.json; images/ beside it),
 * apiserver.keystore (default target/api-server/server.p12), apiserver.storepass (changeit).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Bookings, sessions, failures, the version and the clock are read and changed only inside methods
 * synchronized on the instance (the test hooks, api and page), so requests and test calls work on
 * them one at a time.
 */
public final class ApiServer {
    /**
     * Base of every image URL handed out; handle serves such paths by file name from the images
     * folder beside the data file.
     */
    private static final String IMAGES = "https://api.booking-service.example/images/";
    private static final String PAY_URL = "https://api.booking-service.example/bayar";
    /**
     * Format of every time in answers and on the payment page, rendered in the JVM's default zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String HEX = "0123456789ABCDEF";
    /**
     * The started server, or null after stop(); start and stop read and set it under the class
     * lock.
     */
    private static ApiServer running;

    private final HttpsServer server;
    private final Path dir;
    /**
     * data is the whole parsed data file; agen is its "agen" object, used both as the agent record
     * and for the ticketingDays, paymentMinutes and promoSessionMinutes settings.
     */
    private final Map<String, Object> data, agen;
    /**
     * Bookings in creation order; cancelled ones stay in the list flagged batal, so history and
     * cek still find them.
     */
    private final List<Booking> bookings = new ArrayList<>();
    /**
     * Promo holds by session code; each live entry counts as one used quota unit in sisa until
     * expire drops it or a booking made with its code removes it.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Forced ERROR messages keyed by the endpoint name after /v2/, as matched in answer.
     */
    private final Map<String, String> failures = new HashMap<>();
    private int version = 13;
    /**
     * clockOffset shifts now() and everything dated from it; lastId is the last value id() handed
     * out, and reset leaves it alone.
     */
    private long clockOffset, lastId;

    /**
     * One schedule on one date within a booking; book fills nama and tiket in the same index order
     * as kursi, so index i gives the passenger and ticket of seat i.
     */
    private static final class Leg {
        Map<String, Object> jadwal;
        LocalDate tanggal;
        List<String> kursi;
        final List<String> nama = new ArrayList<>(), tiket = new ArrayList<>();
        /**
         * Empty unless the leg used a quota promo; sisa sums promoKursi of the legs whose kuotaId
         * matches.
         */
        String kuotaId = "";
        /**
         * promoKursi counts the leg's seats that got the promo cut; harga is the leg's price after
         * that cut.
         */
        int promoKursi, harga;
    }

    /**
     * p keeps the booking request's parameters for history, cek and paymentData; times are shifted
     * milliseconds; waktuBayar 0 means unpaid, and batal frees the booking's seats and voucher.
     */
    private static final class Booking {
        final List<Leg> legs = new ArrayList<>();
        Map<String, String> p;
        Map<String, Object> channel;
        String kode, bayar, voucher, session;
        int harga, diskon, admin, total;
        long waktuPesan, batas, waktuBayar;
        boolean batal;

        /**
         * A parameter of the booking request, or "" when it was not sent, so comparisons never see
         * null.
         */
        String p(String key) {
            return p.getOrDefault(key, "");
        }
    }

    /**
     * A held promo unit: the schedule code and quota id it was taken for, valid until the
     * millisecond in until.
     */
    private static final class Session {
        final String jadwal, kuotaId;
        final long until;

        Session(String jadwal, String kuotaId, long until) {
            this.jadwal = jadwal;
            this.kuotaId = kuotaId;
            this.until = until;
        }
    }

    /**
     * Reads the data file and a PKCS12 keystore whose password also unlocks its key, then binds
     * HTTPS on the loopback address and starts at once; any failure is passed on to start().
     */
    private ApiServer() throws Exception {
        Path file = Paths.get(System.getProperty("apiserver.data", "stubs/api-server/data.json"));
        dir = file.toAbsolutePath().getParent();
        data = obj(Json.parse(Files.readString(file)));
        agen = obj(data.get("agen"));
        char[] pass = System.getProperty("apiserver.storepass", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("apiserver.keystore", "target/api-server/server.p12")))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context for every path; handle dispatches by path itself.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once and returns the running instance. */
    public static synchronized ApiServer start() {
        // If construction throws, running stays null, so a later start() tries again.
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException("API stand-in did not start", e);
            }
        }
        return running;
    }

    /**
     * stop(0) does not wait for open exchanges; clearing running lets the next start() build a
     * fresh instance that reads the data file again.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Forgets bookings, promo sessions, forced errors, the version and the clock shift. */
    public synchronized void reset() {
        // The parsed data and lastId are kept, so booking codes stay unique after a reset.
        bookings.clear();
        sessions.clear();
        failures.clear();
        version = 13;
        clockOffset = 0;
    }

    /** Marks an unpaid, uncancelled booking paid, as the gateway would; false if there is none. */
    public synchronized boolean setPaid(String kodeBooking) {
        // Expiry runs first, so a booking already past its deadline is cancelled and gives false;
        // paying twice keeps the first payment time and still gives true.
        expire();
        Booking b = booking(kodeBooking);
        if (b == null || b.batal) return false;
        if (b.waktuBayar == 0) b.waktuBayar = now();
        return true;
    }

    /** The version number of apps/version.json and update.json (13 at start). */
    public synchronized void setVersion(int number) {
        version = number;
    }

    /** Makes an endpoint such as "agen.json" answer ERROR with this message; null ends it. */
    public synchronized void fail(String endpoint, String message) {
        // The name is the path after /v2/; it is checked after the signature, so an unsigned
        // request still gets the signature error.
        if (message == null) failures.remove(endpoint);
        else failures.put(endpoint, message);
    }

    /** Moves the server's clock forward, e.g. past a payment deadline. */
    public synchronized void advanceClock(long millis) {
        // This moves now(), today(), expiry, the bookable window and voucher expiry, but not id(),
        // which reads the real clock.
        clockOffset += millis;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in serving https://127.0.0.1:443");
        // Blocks forever while the server's own thread answers requests.
        Thread.currentThread().join();
    }

    /**
     * Runs without the instance lock; only api and page touch shared state. Any exception is
     * printed and the exchange is closed with whatever was already sent.
     */
    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            // A POST body is read as ISO-8859-1 so each byte becomes one char; decode writes those
            // chars back as bytes before reading them as UTF-8.
            Map<String, String> p = params(ex.getRequestMethod().equals("POST")
                    ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
                    : ex.getRequestURI().getRawQuery());
            // Only the last path segment names the file, so /images/a/b.png serves images/b.png; a
            // missing file falls through to 404.
            Path image = dir.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/images/") && Files.isRegularFile(image)) {
                send(ex, 200, "image/png", Files.readAllBytes(image));
            } else if (path.equals("/bayar")) {
                send(ex, 200, "text/html; charset=utf-8", page(p.get("kode_booking")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v2/")) {
                // The ":443" suffix is dropped so the rebuilt URL matches one signed without the
                // default port; a missing Host header gives the text "null".
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":443$", "");
                // For /v2/agen/cabang.json the endpoint name is agen/cabang.json; the URL used for
                // the signature leaves out the query.
                String reply = api(ex.getRequestMethod(), "https://" + host + path, path.substring(4), p);
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers carry the exact body length; handle's try-with-resources closes the exchange
     * afterwards.
     */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** An answer is a Map (OK, the results), a String (ERROR, the message) or null (ZERO_RESULTS). */
    private synchronized String api(String method, String url, String name, Map<String, String> p) {
        Object answer;
        try {
            // Cancels overdue bookings and drops stale holds before every answer, so deadlines
            // take effect at the next request.
            expire();
            if (!signed(method, url, p)) answer = "Tanda tangan permintaan tidak valid.";
            else if (failures.containsKey(name)) answer = failures.get(name);
            else answer = answer(name, p);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while answering becomes a generic ERROR reply instead of a broken
            // connection.
            answer = "Terjadi kesalahan pada server.";
        }
        // The status follows the answer's type; time is the shifted clock.
        Map<String, Object> env = map("status", answer == null ? "ZERO_RESULTS" : answer instanceof String ? "ERROR" : "OK",
                "url", url, "time", time(now()));
        if (answer != null) env.put(answer instanceof String ? "error" : "results", answer);
        return Json.write(map("tiketux", env));
    }

    private Object answer(String name, Map<String, String> p) {
        String kodeAgen = str(agen, "kode");
        // Any request carrying agen or kode_agen must name the data file's agent; agen/ endpoints
        // must also send it as kode.
        for (String key : new String[] {"agen", "kode_agen"}) {
            if (p.containsKey(key) && !kodeAgen.equals(p.get(key))) return "Agen tidak ditemukan.";
        }
        if (name.startsWith("agen/") && !kodeAgen.equals(p.get("kode"))) return "Agen tidak ditemukan.";
        switch (name) {
            case "agen.json": return map("agen", List.of(agen()));
            case "agen/cabang.json": {
                // Copies before sorting by city so the list in data keeps its order.
                List<Map<String, Object>> cabang = new ArrayList<>(list("cabang"));
                cabang.sort(Comparator.comparing(c -> str(c, "kota")));
                return map("cabang", cabang);
            }
            case "agen/jurusan.json": return jurusan();
            case "jadwal.json": return jadwal(p);
            case "jadwal/promosession.json": return promoSession(p);
            case "reservasi/kursi.json": {
                LocalDate d = date(p.get("tanggal"));
                if (find("jadwal", "kode", p.get("jadwal")) == null || d == null) return "Jadwal tidak ditemukan.";
                List<Object> kursi = new ArrayList<>();
                for (String no : taken(p.get("jadwal"), d)) kursi.add(map("nomorKursi", no));
                // No taken seats gives ZERO_RESULTS rather than an empty list.
                return kursi.isEmpty() ? null : map("kursi", kursi);
            }
            case "kursi/layout.json": {
                Map<String, Object> layout = find("layout", "kode", p.get("kode"));
                if (layout == null) return "Layout kursi tidak ditemukan.";
                return map("layout", map("cols", layout.get("cols"), "kursi", cells(layout)));
            }
            case "payment/channel.json": {
                List<Object> channel = new ArrayList<>();
                for (Map<String, Object> c : list("channel")) {
                    channel.add(map("kode", c.get("kode"), "nama", c.get("nama"), "group", c.get("group"),
                            "terms", c.get("terms"), "images", map("android", IMAGES + c.get("image"))));
                }
                return channel.isEmpty() ? null : map("channel", channel);
            }
            case "payment/admin.json": {
                Map<String, Object> c = find("channel", "kode", p.get("kode"));
                if (c == null) return "Metode pembayaran tidak ditemukan.";
                return map("agen", kodeAgen, "channel", c.get("kode"), "admin", c.get("admin"),
                        "percent", c.get("percent"), "pertiket", c.get("pertiket"));
            }
            case "voucher/validate.json": {
                Object v = voucher(p.get("kode"));
                // A found voucher comes back as a copy of its data entry; an expired, used or
                // unknown one comes back as its error message.
                return v instanceof Map ? new LinkedHashMap<>(obj(v)) : v;
            }
            case "shuttle/reservasi/book.json": return book(p, false);
            case "shuttle/reservasi/book2w.json": return book(p, true);
            case "reservasi/history.json": return history(p);
            case "reservasi/cek.json": return cek(p);
            case "apps/version.json": {
                Map<String, Object> versi = obj(data.get("versi"));
                return map("version", map("number", version, "title", versi.get("title"),
                        "message", versi.get("message"), "images", versi.get("images")));
            }
            case "update.json": {
                // update.json answers only for code xtrans; apps/version.json has no such check.
                if (!"xtrans".equals(p.get("code"))) return "Aplikasi tidak dikenal.";
                Map<String, Object> versi = obj(data.get("versi"));
                return map("version", version, "message", versi.get("message"), "url", versi.get("url"));
            }
            default: return "Layanan tidak ditemukan.";
        }
    }

    private Map<String, Object> agen() {
        Map<String, Object> a = new LinkedHashMap<>(agen);
        // These settings drive the server itself and are not sent as part of the agent record.
        a.keySet().removeAll(List.of("ticketingDays", "paymentMinutes", "promoSessionMinutes"));
        a.put("logo", logos());
        LocalDate today = today();
        // Both limits are local midnight in epoch milliseconds, today and today plus
        // ticketingDays, the same window bookable uses.
        a.put("ticketingLimit", map("minDate", millis(today),
                "maxDate", millis(today.plusDays(num(agen, "ticketingDays")))));
        List<Object> payment = new ArrayList<>();
        for (Map<String, Object> c : list("channel")) {
            payment.add(map("kode", c.get("kode"), "nama", c.get("nama"), "admin", c.get("admin"),
                    "pertiket", c.get("pertiket"), "client", "android"));
        }
        a.put("payment", payment);
        return a;
    }

    private Map<String, Object> logos() {
        String logo = IMAGES + agen.get("logo");
        return map("big", logo, "medium", logo, "small", logo);
    }

    private Map<String, Object> jurusan() {
        // The lowest fixed admin fee over all channels; with no channels it stays
        // Integer.MAX_VALUE.
        int admin = Integer.MAX_VALUE;
        for (Map<String, Object> c : list("channel")) admin = Math.min(admin, num(c, "admin"));
        List<Object> jurusan = new ArrayList<>();
        for (Map<String, Object> r : list("jurusan")) {
            Map<String, Object> asal = find("cabang", "nama", r.get("asal"));
            Map<String, Object> tujuan = find("cabang", "nama", r.get("tujuan"));
            List<String> jam = new ArrayList<>();
            // The route's lowest schedule price and its departure times in time order; a route
            // with no schedules gets MAX_VALUE and an empty jadwal string.
            int harga = Integer.MAX_VALUE;
            for (Map<String, Object> j : schedules(r)) {
                jam.add(str(j, "jam"));
                harga = Math.min(harga, num(j, "harga"));
            }
            jurusan.add(map("id", r.get("id"), "kode", r.get("kode"), "kotaAsal", asal.get("kota"),
                    "kotaTujuan", tujuan.get("kota"), "cabangAsal", r.get("asal"), "cabangTujuan", r.get("tujuan"),
                    "alamatAsal", asal.get("alamat"), "alamatTujuan", tujuan.get("alamat"),
                    "jadwal", String.join(", ", jam), "hargaTiket", harga, "biayaAdmin", admin));
        }
        return map("jurusan", jurusan);
    }

    /** One leg's schedules: the route's own, or its reverse's when balik is 1. */
    private Object jadwal(Map<String, String> p) {
        Map<String, Object> route = find("jurusan", "id", p.get("jurusan"));
        if (route == null) return "Jurusan tidak ditemukan.";
        // balik=1 switches to the route named by this route's balik id, used for the return leg.
        if ("1".equals(p.get("balik"))) route = find("jurusan", "id", route.get("balik"));
        LocalDate d = date(p.get("tanggal"));
        if (d == null) return "Tanggal tidak valid.";
        // A valid date outside the bookable window gives ZERO_RESULTS, while an unparsable one is
        // an error.
        if (!bookable(d)) return null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> j : schedules(route)) {
            Map<String, Object> layout = find("layout", "kode", j.get("layout"));
            List<Object> promo = new ArrayList<>(), promopp = new ArrayList<>();
            for (Object kode : (List<?>) j.get("promo")) {
                Map<String, Object> pr = find("promo", "kode", kode);
                // Promos whose mulai..akhir range excludes this day are left out.
                if (!valid(pr, d)) continue;
                // Quota promos report units left from sisa, others their fixed kuota; pp promos go
                // to promopp, which is sent only when the request has ispp=1, and an empty list is
                // sent as "".
                boolean kuota = !str(pr, "kuota_id").isEmpty();
                (num(pr, "pp") == 1 ? promopp : promo).add(map("kode", pr.get("kode"), "nama", pr.get("nama"),
                        "tipe", pr.get("tipe"), "ispp", pr.get("pp"), "kursi", pr.get("kursi"), "kuota_id", pr.get("kuota_id"),
                        "kuota", kuota ? sisa(pr) : pr.get("kuota"), "prioritas", pr.get("prioritas"), "potongan", pr.get("potongan")));
            }
            rows.add(map("kode", j.get("kode"), "jam_berangkat", j.get("jam"), "layout_kursi", j.get("layout"),
                    "jumlah_kursi", seats(layout).size(), "jumlah_booking", taken(str(j, "kode"), d).size(),
                    "harga_tiket", j.get("harga"), "layout_id", layout.get("id"), "promo", promo.isEmpty() ? "" : promo,
                    "promopp", promopp.isEmpty() || !"1".equals(p.get("ispp")) ? "" : promopp));
        }
        return rows.isEmpty() ? null : map("jadwal", rows);
    }

    /** Holds one unit of a quota promo for a while; booking with the session uses it up. */
    private Object promoSession(Map<String, String> p) {
        Map<String, Object> j = find("jadwal", "kode", p.get("kode_jadwal"));
        if (j == null) return "Jadwal tidak ditemukan.";
        Map<String, Object> pr = null;
        for (Object kode : (List<?>) j.get("promo")) {
            Map<String, Object> x = find("promo", "kode", kode);
            // Picks the schedule's promo with this kuota_id; if several match, the last one listed
            // wins.
            if (!str(x, "kuota_id").isEmpty() && str(x, "kuota_id").equals(p.get("kuota_id"))) pr = x;
        }
        if (pr == null) return "Promo tidak ditemukan.";
        // Held units count in sisa, so each session lowers what others can take until it expires
        // or is booked.
        if (sisa(pr) < 1) return "Kuota promo sudah habis.";
        String code = "PS" + Long.toString(id(), 36).toUpperCase();
        // The hold lasts promoSessionMinutes on the shifted clock; expire drops it after that.
        Session s = new Session(str(j, "kode"), str(pr, "kuota_id"), now() + num(agen, "promoSessionMinutes") * 60000L);
        sessions.put(code, s);
        return map("messages", "Kuota " + pr.get("nama") + " ditahan sampai " + time(s.until), "session_code", code);
    }

    private Object book(Map<String, String> p, boolean pp) {
        Map<String, Object> channel = find("channel", "kode", p.get("payment"));
        if (channel == null) return "Metode pembayaran tidak ditemukan.";
        Booking b = new Booking();
        // Checks run in order: channel, outbound leg, return leg and pairing, passenger count,
        // voucher; nothing is stored before all pass, so a refused request changes no state.
        String error = leg(b, p.get("kode_jadwal"), p.get("tanggal_berangkat"), p.get("nomor_kursi"), p.get("promo"), p, pp);
        if (error == null && pp) {
            error = leg(b, p.get("kode_jadwal_pulang"), p.get("tanggal_pulang"), p.get("nomor_kursi_pulang"), p.get("promo_pulang"), p, pp);
            // The return schedule must belong to the outbound route's balik route and leave no
            // earlier than the outbound date.
            if (error == null && (!str(route(b.legs.get(0)), "balik").equals(str(b.legs.get(1).jadwal, "jurusan"))
                    || b.legs.get(1).tanggal.isBefore(b.legs.get(0).tanggal))) {
                error = "Jadwal pulang tidak sesuai dengan jadwal berangkat.";
            }
        }
        if (error != null) return error;
        // Names are comma-separated and must match the seat count over both legs; they are
        // assigned outbound seats first.
        String[] nama = p.getOrDefault("nama_penumpang", "").split(",");
        int kursi = 0;
        for (Leg l : b.legs) kursi += l.kursi.size();
        if (nama.length != kursi) return "Jumlah penumpang tidak sesuai dengan jumlah kursi.";
        Object voucher = has(p.get("voucher")) ? voucher(p.get("voucher")) : null;
        if (voucher instanceof String) return voucher;

        // The prices as the app shows them: the voucher and a percent fee count on the outbound
        // leg's price; a voucher above it makes the fee 0.
        int harga = b.legs.get(0).harga, nominal = voucher == null ? 0 : num(obj(voucher), "nominal");
        double percent = ((Number) channel.get("percent")).doubleValue();
        b.harga = pp ? harga + b.legs.get(1).harga : harga;
        b.diskon = Math.min(nominal, harga);
        b.admin = nominal > harga ? 0 : percent != 0 ? (int) (harga * percent / 100) : num(channel, "admin");
        b.total = b.harga - b.diskon + b.admin;
        b.voucher = voucher == null ? null : str(obj(voucher), "code");
        b.p = p;
        b.channel = channel;
        long id = id();
        // The code is id() in base 36, so no two bookings share one within a run.
        b.kode = "XTR" + Long.toString(id, 36).toUpperCase();
        // The payment code is the channel prefix plus the id's last ten digits, zero-padded: id
        // 1700000000123 gives the prefix followed by 0000000123.
        b.bayar = str(channel, "prefix") + String.format("%010d", id % 10000000000L);
        List<String> tiket = new ArrayList<>();
        // n runs across both legs, so with two seats each way the tickets are kode-1 to kode-4 and
        // names are taken in the same order.
        int n = 0;
        for (Leg l : b.legs) {
            for (int i = 0; i < l.kursi.size(); i++) {
                l.nama.add(nama[n++]);
                l.tiket.add(b.kode + "-" + n);
            }
            tiket.addAll(l.tiket);
        }
        b.waktuPesan = now();
        // Still unpaid after this deadline, the booking is cancelled by expire.
        b.batas = b.waktuPesan + num(agen, "paymentMinutes") * 60000L;
        // Releases the hold now that the booking's promo seats count in sisa instead; without a
        // quota promo session is null and nothing is removed.
        sessions.remove(b.session);
        bookings.add(b);
        return map("noTiket", tiket, "kodeBooking", b.kode, "kodePembayaran", b.bayar,
                "batasPembayaran", time(b.batas), "paymentUrl", PAY_URL, "paymentData", paymentData(b));
    }

    /** Checks one leg of a booking and adds it with its price; returns the error, if any. */
    private String leg(Booking b, String kode, String tanggal, String kursi, String promo, Map<String, String> p, boolean pp) {
        Map<String, Object> j = find("jadwal", "kode", kode);
        if (j == null) return "Jadwal tidak ditemukan.";
        LocalDate d = date(tanggal);
        // Missing, unparsable and out-of-window dates all get the same message.
        if (d == null || !bookable(d)) return "Tanggal keberangkatan " + tanggal + " tidak tersedia.";
        Leg leg = new Leg();
        leg.jadwal = j;
        leg.tanggal = d;
        // An empty or missing seat list is refused.
        leg.kursi = has(kursi) ? Arrays.asList(kursi.split(",")) : List.of();
        if (leg.kursi.isEmpty()) return "Kursi belum dipilih.";
        Set<String> taken = taken(kode, d), seats = seats(find("layout", "kode", j.get("layout")));
        // Taken seats are checked before the layout; removing from a fresh layout set also refuses
        // a seat named twice, so "3,3" passes once and then fails with "tidak tersedia".
        for (String no : leg.kursi) {
            if (taken.contains(no)) return "Kursi " + no + " sudah dipesan.";
            if (!seats.remove(no)) return "Kursi " + no + " tidak tersedia.";
        }
        int potongan = 0;
        if (has(promo)) {
            // The promo must be listed on this schedule and valid on this date, and a pp promo is
            // allowed only in a round-trip booking.
            Map<String, Object> pr = ((List<?>) j.get("promo")).contains(promo) ? find("promo", "kode", promo) : null;
            if (pr == null || !valid(pr, d) || num(pr, "pp") == 1 && !pp) return "Promo " + promo + " tidak berlaku.";
            if (!str(pr, "kuota_id").isEmpty()) {
                // A quota promo needs a live session for this schedule and quota id, sent as
                // kuota_session.
                Session s = sessions.get(p.get("kuota_session"));
                if (s == null || !s.jadwal.equals(kode) || !s.kuotaId.equals(str(pr, "kuota_id"))) {
                    return "Sesi promo sudah berakhir, silakan pilih jadwal kembali.";
                }
                // The +1 adds back this session's own held unit: with kuota 3 and only this hold,
                // sisa is 2 and up to 3 seats pass.
                if (sisa(pr) + 1 < leg.kursi.size()) return "Kuota promo sudah habis.";
                leg.kuotaId = s.kuotaId;
                b.session = p.get("kuota_session");
            }
            // A promo with no kursi list discounts every seat; otherwise only the listed seats
            // count.
            List<String> promoKursi = str(pr, "kursi").isEmpty() ? leg.kursi : Arrays.asList(str(pr, "kursi").split(","));
            for (String no : leg.kursi) if (promoKursi.contains(no)) leg.promoKursi++;
            potongan = num(pr, "potongan");
        }
        // Seats 3,4 at 100000 with a 20000 promo on seat 3 only give 2*100000 - 1*20000 = 180000.
        leg.harga = leg.kursi.size() * num(j, "harga") - leg.promoKursi * potongan;
        b.legs.add(leg);
        return null;
    }

    private Object voucher(String code) {
        for (Map<String, Object> v : list("voucher")) {
            // Codes match ignoring case; bookings keep the code as spelled in data.
            if (!str(v, "code").equalsIgnoreCase(code)) continue;
            // A voucher is still good on its expired date and refused from the next day.
            if (today().isAfter(LocalDate.parse(str(v, "expired")))) return "Voucher " + v.get("code") + " sudah kedaluwarsa.";
            for (Booking b : bookings) {
                // Only uncancelled bookings hold a voucher, so one freed by an expired booking can
                // be used again.
                if (!b.batal && str(v, "code").equals(b.voucher)) return "Voucher " + v.get("code") + " sudah dipakai.";
            }
            return v;
        }
        return "Kode voucher tidak ditemukan.";
    }

    /** The booker's bookings, matched by e-mail or phone, newest first. */
    private Object history(Map<String, String> p) {
        List<Object> history = new ArrayList<>();
        // Walking from the end gives newest first, since bookings are appended.
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            // has() keeps an empty parameter from matching bookings stored without that field,
            // which read as "".
            if (has(p.get("email")) && p.get("email").equalsIgnoreCase(b.p("email_pemesan"))
                    || has(p.get("no_telp")) && p.get("no_telp").equals(b.p("telp_pemesan"))) {
                Leg l = b.legs.get(0);
                Map<String, Object> r = route(l);
                // A round trip is listed by its outbound leg only.
                history.add(map("kodeBooking", b.kode, "kodePembayaran", b.bayar,
                        "status", b.batal ? "Cancel" : b.waktuBayar > 0 ? "Lunas" : "Pending",
                        "cabangAsal", r.get("asal"), "cabangTujuan", r.get("tujuan"),
                        "tanggalBerangkat", l.tanggal.toString(), "jamBerangkat", l.jadwal.get("jam")));
            }
        }
        return history.isEmpty() ? null : map("history", history);
    }

    /** One booking by its code and the booker's e-mail. */
    private Object cek(Map<String, String> p) {
        Booking b = booking(p.get("kode"));
        // An unknown code and a wrong or missing e-mail both give ZERO_RESULTS, not an error.
        if (b == null || !b.p("email_pemesan").equalsIgnoreCase(p.get("email"))) return null;
        Leg l = b.legs.get(0);
        Map<String, Object> r = route(l), asal = find("cabang", "nama", r.get("asal")), tujuan = find("cabang", "nama", r.get("tujuan"));
        List<Object> penumpang = new ArrayList<>();
        for (Leg leg : b.legs) {
            for (int i = 0; i < leg.kursi.size(); i++) {
                penumpang.add(map("nama", leg.nama.get(i), "nomorKursi", leg.kursi.get(i), "nomorTiket", leg.tiket.get(i)));
            }
        }
        Map<String, Object> c = b.channel;
        // infopp is "" for one-way bookings, otherwise both legs' branches, time and date;
        // penumpang lists the passengers of every leg in seat order.
        return map("kodeBooking", b.kode, "kodeAgen", agen.get("kode"), "agen", agen.get("nama"), "agenImages", logos(),
                "biayaAdmin", b.admin, "diskon", b.diskon, "hargaTiket", b.harga, "totalHarga", b.total,
                "cabangAsal", r.get("asal"), "cabangTujuan", r.get("tujuan"), "kotaAsal", asal.get("kota"), "kotaTujuan", tujuan.get("kota"),
                "tanggalBerangkat", l.tanggal.toString(), "jamBerangkat", l.jadwal.get("jam"), "waktuPesan", time(b.waktuPesan),
                "namaPemesan", b.p("nama_pemesan"), "alamatPemesan", b.p("alamat_pemesan"),
                "emailPemesan", b.p("email_pemesan"), "telpPemesan", b.p("telp_pemesan"),
                "waktuPembayaran", b.waktuBayar > 0 ? time(b.waktuBayar) : "", "jenisPembayaran", c.get("nama"),
                "statusPembayaran", b.waktuBayar > 0 ? 1 : 0, "termsPembayaran", c.get("terms"),
                "paymentImages", map("android", IMAGES + c.get("image")), "kodePembayaran", b.bayar,
                "batasPembayaran", time(b.batas), "flagBatal", b.batal ? 1 : 0,
                "infopp", b.legs.size() > 1 ? map("pergi", info(l), "pulang", info(b.legs.get(1))) : "",
                "penumpang", penumpang, "paymentChannel", c.get("kode"), "paymentUrl", PAY_URL, "paymentData", paymentData(b));
    }

    private Map<String, Object> info(Leg l) {
        Map<String, Object> r = route(l);
        return map("cabangAsal", r.get("asal"), "cabangTujuan", r.get("tujuan"),
                "jamBerangkat", l.jadwal.get("jam"), "tglBerangkat", l.tanggal.toString());
    }

    private static Map<String, Object> paymentData(Booking b) {
        // The same block goes into book's and cek's answers; jumlah is the total as text.
        return map("kode_booking", b.kode, "kode_pembayaran", b.bayar, "jumlah", String.valueOf(b.total), "email", b.p("email_pemesan"));
    }

    /** The gateway's page: it shows the booking's state and never takes a payment. */
    private synchronized String page(String kode) {
        expire();
        Booking b = booking(kode);
        // The total uses Indonesian digit grouping, so 335000 shows as 335.000.
        String body = b == null ? "<p>Pemesanan tidak ditemukan.</p>"
                : "<h3>" + b.channel.get("nama") + "</h3><p>Kode booking: " + b.kode + "<br>Kode pembayaran: " + b.bayar
                + "<br>Total: Rp " + String.format(new Locale("id", "ID"), "%,d", b.total) + "<br>Status: "
                + (b.batal ? "Batal" : b.waktuBayar > 0 ? "Lunas" : "Menunggu pembayaran sampai " + time(b.batas)) + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pembayaran</title></head><body>" + body + "</body></html>";
    }

    /** Cancels unpaid bookings past their deadline (freeing their seats) and drops old sessions. */
    private void expire() {
        long now = now();
        for (Booking b : bookings) {
            // Only strictly past batas; a paid booking is never cancelled here.
            if (!b.batal && b.waktuBayar == 0 && now > b.batas) b.batal = true;
        }
        sessions.values().removeIf(s -> s.until < now);
    }

    private Booking booking(String kode) {
        for (Booking b : bookings) if (b.kode.equals(kode)) return b;
        return null;
    }

    private Set<String> taken(String kode, LocalDate d) {
        // Seat numbers, sorted as text, held by uncancelled bookings on this schedule and date
        // over all their legs.
        Set<String> taken = new TreeSet<>();
        for (Booking b : bookings) {
            if (b.batal) continue;
            for (Leg l : b.legs) if (str(l.jadwal, "kode").equals(kode) && l.tanggal.equals(d)) taken.addAll(l.kursi);
        }
        return taken;
    }

    /** A quota promo's units left: its quota less live bookings' promo seats and held sessions. */
    private int sisa(Map<String, Object> pr) {
        String id = str(pr, "kuota_id");
        int used = 0;
        for (Booking b : bookings) {
            if (b.batal) continue;
            for (Leg l : b.legs) if (l.kuotaId.equals(id)) used += l.promoKursi;
        }
        // With kuota 5, one live booking with 2 promo seats and one held session leave 2.
        for (Session s : sessions.values()) if (s.kuotaId.equals(id)) used++;
        return num(pr, "kuota") - used;
    }

    /** Layout rows are space-separated cells: "S" driver, "K" empty, anything else a seat number. */
    private static List<Object> cells(Map<String, Object> layout) {
        List<Object> cells = new ArrayList<>();
        List<?> rows = (List<?>) layout.get("rows");
        for (int r = 0; r < rows.size(); r++) {
            // A row "S K 1 2" gives cells S and K, then seats 1 and 2 in columns 2 and 3 of that
            // row.
            String[] cell = String.valueOf(rows.get(r)).split(" ");
            for (int c = 0; c < cell.length; c++) {
                boolean seat = !cell[c].equals("S") && !cell[c].equals("K");
                cells.add(map("no", seat ? cell[c] : "", "col", c, "row", r, "type", seat ? "N" : cell[c]));
            }
        }
        return cells;
    }

    private static Set<String> seats(Map<String, Object> layout) {
        // A new insertion-ordered set on each call, so leg can remove seats from it.
        Set<String> seats = new LinkedHashSet<>();
        for (Object cell : cells(layout)) if ("N".equals(obj(cell).get("type"))) seats.add(str(obj(cell), "no"));
        return seats;
    }

    private List<Map<String, Object>> schedules(Map<String, Object> route) {
        List<Map<String, Object>> jadwal = new ArrayList<>();
        for (Map<String, Object> j : list("jadwal")) if (str(j, "jurusan").equals(str(route, "id"))) jadwal.add(j);
        // Sorting by the jam text gives time order for zero-padded times.
        jadwal.sort(Comparator.comparing(j -> str(j, "jam")));
        return jadwal;
    }

    private Map<String, Object> route(Leg l) {
        return find("jurusan", "id", l.jadwal.get("jurusan"));
    }

    private static boolean valid(Map<String, Object> pr, LocalDate d) {
        return !d.isBefore(LocalDate.parse(str(pr, "mulai"))) && !d.isAfter(LocalDate.parse(str(pr, "akhir")));
    }

    private boolean bookable(LocalDate d) {
        return !d.isBefore(today()) && !d.isAfter(today().plusDays(num(agen, "ticketingDays")));
    }

    private static LocalDate date(String text) {
        // Accepts either day order; null or unparsable text gives null because the parse exception
        // is caught.
        for (String pattern : new String[] {"yyyy-MM-dd", "dd-MM-yyyy"}) {
            try {
                return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
            } catch (Exception e) {
                // try the next pattern
            }
        }
        return null;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** Increasing real milliseconds, so codes made from it stay unique across restarts. */
    private long id() {
        // Strictly increasing even when called twice in one millisecond: lastId 1000 at clock 1000
        // gives 1001.
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }

    // Request parameters and the level-1 signature, as networks/TiketuxSignedUrl computes it.

    /** Splits on '&' and the first '='; percent-decodes as UTF-8 and keeps '+' as it is. */
    static Map<String, String> params(String raw) {
        // A TreeMap keeps keys sorted, the order signed() needs; putIfAbsent keeps the first of
        // repeated keys, and a pair without '=' gets the value "".
        Map<String, String> p = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return p;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '%' not followed by two hex digits stays literal, so "%zz" is kept as is.
            int hex = c == '%' && i + 2 < s.length() ? hexValue(s, i + 1) : -1;
            if (hex >= 0) {
                out.write(hex);
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hexValue(String s, int i) {
        int hi = HEX.indexOf(Character.toUpperCase(s.charAt(i))), lo = HEX.indexOf(Character.toUpperCase(s.charAt(i + 1)));
        return hi < 0 || lo < 0 ? -1 : hi * 16 + lo;
    }

    /**
     * Rebuilds the signed text: the parameters but auth_signature in key order, each value encoded
     * as the app's EncodeUtil does, then METHOD&url&query each encoded as its URIUtil does (OAuth).
     */
    static boolean signed(String method, String url, Map<String, String> p) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("auth_signature")) continue;
            // Keys go unencoded and values take the value encoding; the whole query is then
            // encoded again inside the base string.
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(percent(e.getValue(), true));
        }
        String base = method + "&" + percent(url, false) + "&" + percent(query.toString(), false);
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded client id and secret joined by '&'.
        String key = percent("YOUR_CLIENT_ID", false) + "&" + percent("YOUR_CLIENT_SECRET", false);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        // The request must name the same client id; a space in the received signature is read as
        // '+' before comparing.
        return "YOUR_CLIENT_ID".equals(p.get("auth_client_id"))
                && expected.equals(String.valueOf(p.get("auth_signature")).replace(' ', '+'));
    }

    /** Value encoding of EncodeUtil (value true) or the OAuth encoding of URIUtil (value false). */
    private static String percent(String s, boolean value) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // Value mode escapes the listed reserved characters and code points above 128; OAuth
            // mode keeps only ASCII letters, digits and -._~. A space becomes %20 in both.
            boolean keep = value ? c <= 128 && " !*'();:@&=+$,/?%#[]".indexOf(c) < 0
                    : c < 128 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0);
            if (keep) {
                sb.append(c);
            } else {
                // Each UTF-8 byte is escaped, so é becomes %C3%A9; masking with 15 handles
                // negative bytes.
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8)) {
                    sb.append('%').append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
                }
            }
        }
        return sb.toString();
    }

    // Reading the data file.

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> find(String list, String key, Object value) {
        // Compares the field's text form with the value's, so numbers and strings match by
        // spelling; the first match wins, and none gives null.
        for (Map<String, Object> m : list(list)) if (str(m, key).equals(String.valueOf(value))) return m;
        return null;
    }

    private static String str(Map<String, Object> m, String key) {
        // A missing key reads as the text "null", not as empty.
        return String.valueOf(m.get(key));
    }

    private static int num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).intValue();
    }

    private static boolean has(String s) {
        return s != null && !s.isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Takes alternating keys and values; the insertion order is kept, so JSON fields appear in
        // the order given.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
