/*
 * A stand-in for the operator's API server, http://www.operator.example/API/index.php, which can't be
 * had here. It answers every request the app's AppService makes, by mod and act, in the XML shapes
 * the app's ParserManager reads, computed from the request and from stubs/operator-data.xml: news
 * pages, tariffs, services, packets, info pages, the free-number dictionary and its search, balances,
 * setups and a plain stand-in for the operator's sign-in (the SMS and the call it would send are
 * printed). Setups and sign-ins change its state in memory only. It also serves the tariff and
 * service icons at /pictures/<iconpic>: each a solid square in a colour worked out from its name.
 *
 * The app reaches it through the JVM's proxy setting (http.proxyHost, http.proxyPort), so its URLs
 * stay as written: the request line holds the app's full URL.
 *
 * Run alone: java stubs/OperatorServer.java [port] [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class OperatorServer {

    /** Status codes, as the app's ToastUtils explains them. */
    private static final int OK = 0;
    private static final int WRONG_IMSI = 2;
    private static final int TARIFF_CLOSED = 3;
    private static final int WRONG_PARAMS = 6;
    private static final int CANNOT_ENABLE_IN_APP = 8;
    private static final int ALREADY_SO = 9;
    private static final int WRONG_NUMBER = 11;
    private static final int NO_CODE = 13;
    private static final int OTHER_DEVICE = 14;
    private static final int SAME_TARIFF = 18;
    private static final int UNKNOWN_SUBSCRIBER = 20;

    private static final String PICTURES = "/pictures/";
    private static final int ICON_SIZE = 48;

    private static final int NEWS_PAGE = 10;
    private static final int NUMBERS_PAGE = 50;

    private final HttpServer mServer;
    private final Element mData;
    private final Map<String, Subscriber> mByPhone = new HashMap<>();
    private final Map<String, Subscriber> mByImsi = new HashMap<>();
    /** Codes sent by SMS and not yet activated, and the code each phone was last activated with. */
    private final Map<String, String> mPendingCodes = new HashMap<>();
    private final Map<String, String> mCurrentCodes = new HashMap<>();
    private final List<FreeNumber> mPool = new ArrayList<>();
    private final Random mRandom = new Random();

    /**
     * Starts serving on the loopback address at port (0 picks a free one).
     */
    public OperatorServer(File dataFile, int port) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        mData = factory.newDocumentBuilder().parse(dataFile).getDocumentElement();
        for (Element element : children(mData, "subscriber")) {
            Subscriber subscriber = new Subscriber(element);
            mByPhone.put(subscriber.phone, subscriber);
            mByImsi.put(subscriber.imsi, subscriber);
        }
        makePool();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/operator-data.xml");
        OperatorServer server = new OperatorServer(data, port);
        System.out.println("Operator server stand-in on 127.0.0.1:" + server.getPort());
    }

    // ================== REQUESTS =======================

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(PICTURES)) {
            send(exchange, "image/png", picture(path.substring(PICTURES.length())));
            return;
        }
        String body;
        try {
            body = answer(path, query(exchange.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        send(exchange, "text/xml; charset=utf-8", body == null ? new byte[0]
                : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty body answers 404.
     */
    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The icon a tariff or service of the data file names as its iconpic: a PNG of ICON_SIZE
     * pixels square in one colour worked out from the name, made when asked. Empty for any other
     * name.
     */
    private byte[] picture(String name) throws IOException {
        NodeList all = mData.getElementsByTagName("*");
        for (int i = 0; i < all.getLength() && !name.isEmpty(); i++) {
            if (((Element) all.item(i)).getAttribute("iconpic").equals(name)) {
                int[] pixels = new int[ICON_SIZE * ICON_SIZE];
                Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
                BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, ICON_SIZE, ICON_SIZE, pixels, 0, ICON_SIZE);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        }
        return new byte[0];
    }

    /**
     * The XML answer to a request, or null for 404.
     */
    private String answer(String path, Map<String, String> q) {
        if (!path.endsWith("/API/index.php")) {
            return null;
        }
        String mod = q.getOrDefault("mod", "");
        String act = q.getOrDefault("act", "");
        switch (mod) {
            case "news":
                return act.equals("list") ? newsList(q) : act.equals("article") ? newsArticle(q) : null;
            case "tariff":
                return act.equals("list") ? tariffList(q) : act.equals("article") ? tariffArticle(q)
                        : act.equals("setup") ? tariffSetup(q) : null;
            case "srv":
                return act.equals("list") ? serviceList(q) : act.equals("article") ? serviceArticle(q)
                        : act.equals("setup") || act.equals("disable") ? serviceSwitch(q, act.equals("setup")) : null;
            case "srv_pocket":
                return act.equals("list") ? packetList(q, "internet_packets") : act.equals("setup")
                        ? packetSetup(q, "internet_packets") : null;
            case "sms_pocket":
                return act.equals("list") ? packetList(q, "sms_packets") : act.equals("setup")
                        ? packetSetup(q, "sms_packets") : null;
            case "balance":
                return balance(q);
            case "info":
                return info(q);
            case "freenumbers":
                return act.equals("article") ? freeNumbers(q) : dictionary(q);
            case "auth":
                return auth(act, q);
            default:
                return null;
        }
    }

    private String newsList(Map<String, String> q) {
        Element news = section(q, "news");
        if (news == null) {
            return null;
        }
        List<Element> articles = children(news, "article");
        articles.sort(Comparator.comparing((Element a) -> a.getAttribute("date")).reversed());
        int page = Math.max(1, intParam(q, "page", 1));
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "newscount", articles.size());
        for (Element a : articles.subList(Math.min(articles.size(), (page - 1) * NEWS_PAGE),
                Math.min(articles.size(), page * NEWS_PAGE))) {
            sb.append("<article>");
            tag(sb, "id", a.getAttribute("id"));
            tag(sb, "title", text(a, "title"));
            tag(sb, "anounce", text(a, "announce"));
            tag(sb, "date", a.getAttribute("date"));
            sb.append("</article>");
        }
        return sb.append("</response>").toString();
    }

    private String newsArticle(Map<String, String> q) {
        Element a = byId(section(q, "news"), "article", q.get("id"));
        if (a == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<response><article>");
        tag(sb, "id", a.getAttribute("id"));
        tag(sb, "title", text(a, "title"));
        tag(sb, "date", a.getAttribute("date"));
        tag(sb, "str", encodeHtml(text(a, "text")));
        return sb.append("</article></response>").toString();
    }

    private String tariffList(Map<String, String> q) {
        Element tariffs = section(q, "tariffs");
        if (tariffs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<response>");
        for (Element category : children(tariffs, "category")) {
            for (Element t : children(category, "tariff")) {
                sb.append("<tariff>");
                attributes(sb, t, "id", "name");
                tag(sb, "category", category.getAttribute("id"));
                tag(sb, "categoryname", category.getAttribute("name"));
                attributes(sb, t, "iconpic");
                sb.append("</tariff>");
            }
        }
        return sb.append("</response>").toString();
    }

    private String tariffArticle(Map<String, String> q) {
        Element t = inCategories(section(q, "tariffs"), "tariff", q.get("id"));
        if (t == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<response><tariff>");
        attributes(sb, t, "id", "name");
        tag(sb, "categoryname", ((Element) t.getParentNode()).getAttribute("name"));
        attributes(sb, t, "feetype", "feeprice", "setupfee", "can_setup");
        String[][] sections = {{"voice_calls", "voice"}, {"limit_calls", "limit"}, {"internet_calls", "internet"}};
        for (String[] names : sections) {
            Element section = children(t, names[0]).get(0);
            sb.append('<').append(names[0]).append('>');
            tag(sb, "name", section.getAttribute("name"));
            for (Element row : children(section, "row")) {
                sb.append('<').append(names[1]).append('>');
                attributes(sb, row, "name", "price", "footnote");
                sb.append("</").append(names[1]).append('>');
            }
            sb.append("</").append(names[0]).append('>');
        }
        tag(sb, "info", encodeHtml(text(t, "info")));
        return sb.append("</tariff></response>").toString();
    }

    private String tariffSetup(Map<String, String> q) {
        Subscriber subscriber = mByImsi.get(q.getOrDefault("imsi", ""));
        // Tariff ids are the same in every language.
        Element t = inCategories(language("ru", "tariffs"), "tariff", q.get("id"));
        int status;
        if (subscriber == null) {
            status = WRONG_IMSI;
        } else if (t == null) {
            status = WRONG_PARAMS;
        } else if (!t.getAttribute("can_setup").equals("1")) {
            status = TARIFF_CLOSED;
        } else if (subscriber.tariff.equals(t.getAttribute("id"))) {
            status = SAME_TARIFF;
        } else {
            subscriber.tariff = t.getAttribute("id");
            status = OK;
        }
        return setupResult(status);
    }

    private String serviceList(Map<String, String> q) {
        Element services = section(q, "services");
        if (services == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<response>");
        for (Element category : children(services, "category")) {
            for (Element s : children(category, "service")) {
                sb.append("<services>");
                attributes(sb, s, "id", "name");
                tag(sb, "categoryname", category.getAttribute("name"));
                attributes(sb, s, "iconpic");
                sb.append("</services>");
            }
        }
        return sb.append("</response>").toString();
    }

    private String serviceArticle(Map<String, String> q) {
        Element s = inCategories(section(q, "services"), "service", q.get("id"));
        if (s == null) {
            return null;
        }
        Subscriber subscriber = mByImsi.get(q.getOrDefault("imsi", ""));
        StringBuilder sb = new StringBuilder("<response><services>");
        attributes(sb, s, "id", "name");
        tag(sb, "categoryname", ((Element) s.getParentNode()).getAttribute("name"));
        tag(sb, "text", encodeHtml(text(s, "text")));
        if (!s.getAttribute("can_setup").equals("1")) {
            tag(sb, "setup", "0");
        } else if (subscriber != null && subscriber.services.contains(s.getAttribute("id"))) {
            tag(sb, "setup", "Service is already on");
        } else {
            sb.append("<setup>");
            tag(sb, "balance", subscriber == null ? "" : subscriber.balance);
            attributes(sb, s, "month_price", "setup_price");
            sb.append("</setup>");
        }
        return sb.append("</services></response>").toString();
    }

    private String serviceSwitch(Map<String, String> q, boolean on) {
        Subscriber subscriber = mByImsi.get(q.getOrDefault("imsi", ""));
        Element s = inCategories(language("ru", "services"), "service", q.get("id"));
        int status;
        if (subscriber == null) {
            status = WRONG_IMSI;
        } else if (s == null) {
            status = WRONG_PARAMS;
        } else if (!s.getAttribute("can_setup").equals("1")) {
            status = CANNOT_ENABLE_IN_APP;
        } else if (subscriber.services.contains(s.getAttribute("id")) == on) {
            status = ALREADY_SO;
        } else {
            if (on) {
                subscriber.services.add(s.getAttribute("id"));
            } else {
                subscriber.services.remove(s.getAttribute("id"));
            }
            status = OK;
        }
        return setupResult(status);
    }

    /**
     * kind: internet_packets or sms_packets.
     */
    private String packetList(Map<String, String> q, String kind) {
        Element packets = section(q, kind);
        if (packets == null) {
            return null;
        }
        Subscriber subscriber = mByImsi.get(q.getOrDefault("imsi", ""));
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "footnote", encodeHtml(text(packets, "footnote")));
        for (Element p : children(packets, "pocket")) {
            sb.append("<pocket>");
            attributes(sb, p, "id", "name", "limit_quantity", "price", "cmd_ussd", "cmd_sms");
            if (kind.equals("internet_packets")) {
                attributes(sb, p, "price_period", "can_setup");
                boolean active = subscriber != null && subscriber.packets(kind).contains(p.getAttribute("id"));
                tag(sb, "active", active ? 1 : 0);
            }
            sb.append("</pocket>");
        }
        return sb.append("</response>").toString();
    }

    private String packetSetup(Map<String, String> q, String kind) {
        Subscriber subscriber = mByImsi.get(q.getOrDefault("imsi", ""));
        Element p = byId(language("ru", kind), "pocket", q.get("id"));
        int status;
        if (subscriber == null) {
            status = WRONG_IMSI;
        } else if (p == null) {
            status = WRONG_PARAMS;
        } else if (!subscriber.packets(kind).add(p.getAttribute("id"))) {
            status = ALREADY_SO;
        } else {
            status = OK;
        }
        return setupResult(status);
    }

    private String balance(Map<String, String> q) {
        Subscriber s = mByImsi.get(q.getOrDefault("imsi", ""));
        String lang = q.getOrDefault("lang", "");
        if (s == null) {
            return "<response><status_code>" + UNKNOWN_SUBSCRIBER + "</status_code></response>";
        }
        if (language(lang, "tariffs") == null) {
            return null;
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        StringBuilder sb = new StringBuilder("<response>");
        switch (q.getOrDefault("id", "")) {
            case "1":
                tag(sb, "status_code", OK);
                tag(sb, "result", s.balance);
                tag(sb, "tariff_name", inCategories(language(lang, "tariffs"), "tariff", s.tariff).getAttribute("name"));
                tag(sb, "datetime", now);
                break;
            case "2":
                tag(sb, "status_code", OK);
                tag(sb, "result", s.element.getAttribute("dollar_rate"));
                tag(sb, "datetime", now);
                break;
            case "3":
                Element call = children(s.element, "last_call").get(0);
                tag(sb, "status_code", OK);
                attributes(sb, call, "calltype", "phone", "zone", "charged", "duration", "quantity", "date");
                break;
            case "4":
                Element pay = children(s.element, "last_pay").get(0);
                tag(sb, "status_code", OK);
                attributes(sb, pay, "amount_usd", "amount_sum", "paydate", "payfrom", "payrate");
                break;
            case "5":
                tag(sb, "status_code", OK);
                for (Element charge : children(s.element, "charge")) {
                    sb.append("<charge>");
                    tag(sb, "name", charge.getAttribute(lang));
                    // Only the values a charge has are sent.
                    for (String name : new String[]{"amount", "minut", "limit", "quantity", "data"}) {
                        if (charge.hasAttribute(name)) {
                            attributes(sb, charge, name);
                        }
                    }
                    sb.append("</charge>");
                }
                break;
            case "6":
                tag(sb, "status_code", OK);
                for (Element limit : children(s.element, "limit")) {
                    sb.append("<limit>");
                    tag(sb, "name", limit.getAttribute(lang));
                    attributes(sb, limit, "balance", "total");
                    sb.append("</limit>");
                }
                break;
            default:
                return null;
        }
        return sb.append("</response>").toString();
    }

    private String info(Map<String, String> q) {
        Element lang = language(q.getOrDefault("lang", ""), null);
        if (lang == null) {
            return null;
        }
        for (Element info : children(lang, "info")) {
            if (info.getAttribute("name").equals(q.get("act"))) {
                StringBuilder sb = new StringBuilder("<response>");
                tag(sb, "info", encodeHtml(info.getTextContent()));
                return sb.append("</response>").toString();
            }
        }
        return null;
    }

    private String dictionary(Map<String, String> q) {
        Element dictionary = section(q, "dictionary");
        if (dictionary == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<response><regions>");
        for (Element region : children(dictionary, "region")) {
            sb.append("<region>");
            tag(sb, "id", region.getAttribute("id"));
            tag(sb, "name", region.getAttribute("name"));
            sb.append("</region>");
        }
        sb.append("</regions><prefixes>");
        for (Element prefix : children(mData, "prefix")) {
            sb.append("<prefix>");
            tag(sb, "region", prefix.getAttribute("region"));
            tag(sb, "prefix_num", prefix.getAttribute("number"));
            sb.append("</prefix>");
        }
        sb.append("</prefixes><prices>");
        for (Element price : children(dictionary, "price")) {
            sb.append("<price>");
            tag(sb, "id", price.getAttribute("id"));
            tag(sb, "price_val", price.getAttribute("value"));
            sb.append("</price>");
        }
        sb.append("</prices><footnotes>");
        for (Element footnote : children(dictionary, "footnote")) {
            tag(sb, "footnote", footnote.getTextContent());
        }
        return sb.append("</footnotes></response>").toString();
    }

    /**
     * id=region,price,prefix,number: each filter that is not 0 must match; the number filter is a
     * part of the number.
     */
    private String freeNumbers(Map<String, String> q) {
        String[] filter = q.getOrDefault("id", "").split(",", -1);
        Element dictionary = language("ru", "dictionary");
        if (filter.length != 4) {
            return statusOnly(WRONG_PARAMS);
        }
        String region = filter[0], price = filter[1], prefix = filter[2], number = filter[3];
        if (!region.equals("0") && byId(dictionary, "region", region) == null
                || !price.equals("0") && byId(dictionary, "price", price) == null) {
            return statusOnly(WRONG_PARAMS);
        }
        List<FreeNumber> matches = new ArrayList<>();
        for (FreeNumber n : mPool) {
            if ((region.equals("0") || n.region.equals(region))
                    && (price.equals("0") || n.priceId.equals(price))
                    && (prefix.equals("0") || n.prefix.equals(prefix))
                    && (number.equals("0") || number.isEmpty() || n.number.contains(number))) {
                matches.add(n);
            }
        }
        int page = Math.max(1, intParam(q, "page", 1));
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "number_count", matches.size());
        for (FreeNumber n : matches.subList(Math.min(matches.size(), (page - 1) * NUMBERS_PAGE),
                Math.min(matches.size(), page * NUMBERS_PAGE))) {
            sb.append("<free_number>");
            tag(sb, "prefix", n.prefix);
            tag(sb, "number", n.number);
            tag(sb, "region", n.region);
            tag(sb, "price", byId(dictionary, "price", n.priceId).getAttribute("value"));
            tag(sb, "edate", n.edate);
            sb.append("</free_number>");
        }
        return sb.append("</response>").toString();
    }

    /**
     * The operator's sign-in, played plainly: a code is "sent" by printing it.
     */
    private String auth(String act, Map<String, String> q) {
        String phone = q.getOrDefault("phone", "");
        String code = q.getOrDefault("code", "");
        StringBuilder sb = new StringBuilder("<response>");
        switch (act) {
            case "setup":
                if (!mByPhone.containsKey(phone)) {
                    tag(sb, "status_code", WRONG_NUMBER);
                    tag(sb, "id", 0);
                    break;
                }
                String newCode = String.valueOf(1000 + mRandom.nextInt(9000));
                mPendingCodes.put(phone, newCode);
                System.out.println("[operator] SMS to " + phone + ": your code is " + newCode);
                tag(sb, "status_code", OK);
                tag(sb, "id", newCode);
                break;
            case "autocall":
                if (!mPendingCodes.containsKey(phone)) {
                    tag(sb, "status_code", NO_CODE);
                    break;
                }
                System.out.println("[operator] call to " + phone + ": your code is " + mPendingCodes.get(phone));
                tag(sb, "status_code", OK);
                break;
            case "activate":
                if (!code.equals(mPendingCodes.get(phone))) {
                    tag(sb, "status_code", WRONG_PARAMS);
                    break;
                }
                mPendingCodes.remove(phone);
                mCurrentCodes.put(phone, code);
                tag(sb, "status_code", OK);
                tag(sb, "imsi", mByPhone.get(phone).imsi);
                break;
            case "check":
                boolean other = mCurrentCodes.containsKey(phone) && !mCurrentCodes.get(phone).equals(code);
                tag(sb, "status_code", other ? OTHER_DEVICE : OK);
                break;
            default:
                return null;
        }
        return sb.append("</response>").toString();
    }

    // ================== DATA =======================

    private static class Subscriber {
        final Element element;
        final String phone;
        final String imsi;
        final String balance;
        String tariff;
        final Set<String> services;
        final Set<String> internetPackets;
        final Set<String> smsPackets;

        Subscriber(Element element) {
            this.element = element;
            phone = element.getAttribute("phone");
            imsi = element.getAttribute("imsi");
            balance = element.getAttribute("balance");
            tariff = element.getAttribute("tariff");
            services = ids(element.getAttribute("services"));
            internetPackets = ids(element.getAttribute("internet_packets"));
            smsPackets = ids(element.getAttribute("sms_packets"));
        }

        Set<String> packets(String kind) {
            return kind.equals("internet_packets") ? internetPackets : smsPackets;
        }

        private static Set<String> ids(String list) {
            Set<String> ids = new LinkedHashSet<>();
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
            return ids;
        }
    }

    private static class FreeNumber {
        String region;
        String prefix;
        String number;
        String priceId;
        String edate;
    }

    /**
     * For each prefix, count numbers from first in steps of step; the i-th costs price id
     * 1 + i % (number of prices).
     */
    private void makePool() {
        Element pool = children(mData, "pool").get(0);
        int first = Integer.parseInt(pool.getAttribute("first"));
        int step = Integer.parseInt(pool.getAttribute("step"));
        int count = Integer.parseInt(pool.getAttribute("count"));
        int prices = children(language("ru", "dictionary"), "price").size();
        for (Element prefix : children(mData, "prefix")) {
            for (int i = 0; i < count; i++) {
                FreeNumber n = new FreeNumber();
                n.region = prefix.getAttribute("region");
                n.prefix = prefix.getAttribute("number");
                n.number = String.format("%07d", first + i * step);
                n.priceId = String.valueOf(1 + i % prices);
                n.edate = pool.getAttribute("edate");
                mPool.add(n);
            }
        }
    }

    /**
     * The named part of a language's section, the section itself for a null part, or null for a
     * language the data doesn't have.
     */
    private Element language(String code, String part) {
        for (Element lang : children(mData, "lang")) {
            if (lang.getAttribute("code").equals(code)) {
                return part == null ? lang : children(lang, part).get(0);
            }
        }
        return null;
    }

    private Element section(Map<String, String> q, String part) {
        return language(q.getOrDefault("lang", ""), part);
    }

    /**
     * A tariff or service (tag) of a tariffs or services section, whichever category holds it.
     */
    private static Element inCategories(Element section, String tag, String id) {
        if (section != null) {
            for (Element category : children(section, "category")) {
                Element e = byId(category, tag, id);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static Element byId(Element parent, String tag, String id) {
        if (parent != null) {
            for (Element e : children(parent, tag)) {
                if (e.getAttribute("id").equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static String text(Element parent, String tag) {
        return children(parent, tag).get(0).getTextContent();
    }

    // ================== ANSWERS =======================

    private static String setupResult(int status) {
        StringBuilder sb = new StringBuilder("<response>");
        tag(sb, "status_code", status);
        if (status == OK) {
            tag(sb, "begin_date", LocalDate.now().toString());
        }
        return sb.append("</response>").toString();
    }

    private static String statusOnly(int status) {
        return "<response><status_code>" + status + "</status_code></response>";
    }

    /**
     * One element for each named attribute of e, under the same name.
     */
    private static void attributes(StringBuilder sb, Element e, String... names) {
        for (String name : names) {
            tag(sb, name, e.getAttribute(name));
        }
    }

    private static void tag(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>').append(escapeXml(String.valueOf(value)))
                .append("</").append(name).append('>');
    }

    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * HTML as the API sends it inside a text element: its markup escaped with @ (the app's
     * TranscrypterUtils turns it back).
     */
    private static String encodeHtml(String html) {
        return html.replace("&", "@;").replace("<", "@lt;").replace(">", "@gt;");
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
