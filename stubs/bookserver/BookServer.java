/*
 * BookServer: a stand-in for the InfluenceReader book server, which can't be had. It follows the contract the app's
 * client code implies: every endpoint is a POST at "/<UrlInterface constant name>" with a
 * multipart/form-data body (or none), answered 200 with text/xml in exactly the shapes the callers read; files (covers,
 * images, book zips, trial epubs, pages) are served by GET under "/files/...", built from catalogue.xml on demand.
 * State (users, purchases, collections, reviews, likes, messages, coupon codes, feedback, pay orders) lives in memory.
 * Listens on 127.0.0.1 only. Plain JDK. Run alone: java bookserver.BookServer [port] (default 8686).
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class BookServer {
	static final java.nio.charset.Charset U8 = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;
	static final int[] PALETTE = {0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0xE1B12C, 0x2C3E50,
			0xE84393, 0x7F8C8D, 0x6AB04C, 0x30336B};

	static class Book { String id, name, author, desc, about, type, cat, date, ver, suit = "0"; double price, suitPrice;
		boolean trial; int n; Set<String> cols; List<String> text;
		boolean epub() { return "epub".equals(type); } }
	static class Group { String id, name, start, end; double price, oldPrice; List<String> books; }
	static class User { String id, name, nick, pass, openId; int loginType; }
	static class Review { int id, rating, likes; String book, user, nick, summary, title, date; Set<String> likers = new HashSet<>(); }
	static class Msg { int id; String title, content, time; boolean read; }
	static class Code { int id; String code, user, valid; double price; boolean used; }

	private HttpServer http;
	private ExecutorService pool;
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final List<String[]> cats = new ArrayList<>(), ads = new ArrayList<>(), shops = new ArrayList<>(), news = new ArrayList<>();
	private final Map<String, Group> suits = new LinkedHashMap<>(), acts = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, List<String>> bought = new HashMap<>(), collected = new HashMap<>();
	private final Set<String> boughtGroups = new HashSet<>();
	private final List<Review> reviews = new ArrayList<>();
	private final Map<String, List<Msg>> messages = new HashMap<>();
	private final Map<String, Code> codes = new LinkedHashMap<>();
	private final List<String[]> feedback = new ArrayList<>(), orders = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int nextUser = 10001, nextId = 1;
	private String privateKey;

	public static BookServer start(int port) throws IOException {
		BookServer s = new BookServer();
		s.load();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "bookserver"); t.setDaemon(true); return t; });
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	/** Creates an unbound coupon code worth {@code price}, valid until {@code validDate} (yyyy-MM-dd). */
	public synchronized String issueCode(double price, String validDate) {
		String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", c;
		do { StringBuilder b = new StringBuilder("EC"); for (int i = 0; i < 6; i++) b.append(abc.charAt(random.nextInt(abc.length()))); c = b.toString(); }
		while (codes.containsKey(c));
		Code k = new Code(); k.id = nextId++; k.code = c; k.price = price; k.valid = validDate;
		codes.put(c, k);
		return c;
	}

	public static void main(String[] args) throws Exception {
		BookServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
		System.out.println("BookServer listening on http://127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- catalogue

	private void load() throws IOException {
		try (InputStream in = BookServer.class.getResourceAsStream("catalogue.xml")) {
			if (in == null) throw new FileNotFoundException("catalogue.xml not on the class path next to BookServer");
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : els(root, "category")) cats.add(new String[]{e.getAttribute("id"), e.getAttribute("parent"), e.getAttribute("name")});
			for (Element e : els(root, "book")) {
				Book b = new Book();
				b.id = e.getAttribute("id"); b.name = e.getAttribute("name"); b.author = e.getAttribute("author");
				b.price = Double.parseDouble(e.getAttribute("price")); b.type = e.getAttribute("type"); b.cat = e.getAttribute("category");
				b.cols = new HashSet<>(Arrays.asList(e.getAttribute("columns").split("\\s+"))); b.trial = "true".equals(e.getAttribute("trial"));
				b.date = e.getAttribute("date"); b.ver = String.valueOf(1000 + Integer.parseInt(b.id)); b.n = books.size();
				b.desc = text(e, "description"); b.about = text(e, "about");
				b.text = Arrays.stream(text(e, "text").split("\n")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
				books.put(b.id, b);
			}
			for (String kind : new String[]{"suit", "activity"}) for (Element e : els(root, kind)) {
				Group g = new Group();
				g.id = e.getAttribute("id"); g.name = e.getAttribute("name"); g.start = e.getAttribute("start"); g.end = e.getAttribute("end");
				g.price = Double.parseDouble(e.getAttribute("price")); g.oldPrice = e.hasAttribute("oldPrice") ? Double.parseDouble(e.getAttribute("oldPrice")) : 0;
				g.books = Arrays.asList(e.getAttribute("books").trim().split("\\s+"));
				if (kind.equals("suit")) { suits.put(g.id, g); for (String id : g.books) { books.get(id).suit = g.id; books.get(id).suitPrice = g.price; } }
				else acts.put(g.id, g);
			}
			for (Element e : els(root, "ad")) ads.add(new String[]{e.getAttribute("type"), e.hasAttribute("link") ? e.getAttribute("link") : e.getAttribute("book")});
			for (Element e : els(root, "shop")) shops.add(new String[]{e.getAttribute("name"), e.getAttribute("link")});
			for (Element e : els(root, "news")) news.add(new String[]{e.getAttribute("book"), e.getAttribute("title"), e.getTextContent().trim(), e.getAttribute("time")});
			for (Element e : els(root, "review")) {
				Review r = new Review(); r.id = nextId++; r.book = e.getAttribute("book"); r.nick = e.getAttribute("nickName");
				r.rating = Integer.parseInt(e.getAttribute("rating")); r.likes = Integer.parseInt(e.getAttribute("likes"));
				r.date = e.getAttribute("date"); r.summary = e.getTextContent().trim(); r.title = books.get(r.book).name;
				reviews.add(r);
			}
		} catch (IOException e) { throw e; } catch (Exception e) { throw new IOException("bad catalogue.xml", e); }
	}

	private static List<Element> els(Element root, String tag) {
		NodeList l = root.getElementsByTagName(tag); List<Element> r = new ArrayList<>();
		for (int i = 0; i < l.getLength(); i++) r.add((Element) l.item(i));
		return r;
	}

	private static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/files/")) { serveFile(x, path.substring(6)); return; }
			String server = "http://" + Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + getPort());
			String xml;
			try {
				Map<String, String> p = params(x);
				synchronized (this) { xml = api(path.substring(1), p, server); }
			} catch (Exception e) { e.printStackTrace(); xml = result(0); }
			byte[] b = xml.getBytes(U8);
			x.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
		} finally { x.close(); }
	}

	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		urlEncoded(x.getRequestURI().getRawQuery(), p);
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = Optional.ofNullable(x.getRequestHeaders().getFirst("Content-Type")).orElse("");
		Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ct);
		if (ct.toLowerCase().startsWith("multipart/") && m.find()) {
			Pattern name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
			for (String part : new String(body, L1).split(Pattern.quote("--" + m.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = h < 0 ? null : name.matcher(part.substring(0, h));
				if (n == null || !n.find()) continue;
				String v = part.substring(h + 4);
				if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
				p.put(n.group(1), new String(v.getBytes(L1), U8));
			}
		} else if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) urlEncoded(new String(body, U8), p);
		return p;
	}

	private static void urlEncoded(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), U8), URLDecoder.decode(kv.substring(i + 1), U8));
		}
	}

	private void serveFile(HttpExchange x, String path) throws IOException {
		byte[] d = files.get(path);
		if (d == null) { d = build(path); if (d != null) files.put(path, d); }
		if (d == null) { x.sendResponseHeaders(404, -1); return; }
		String ext = path.substring(path.lastIndexOf('.') + 1);
		x.getResponseHeaders().set("Content-Type", Map.of("png", "image/png", "zip", "application/zip", "epub", "application/epub+zip")
				.getOrDefault(ext, "text/html; charset=UTF-8"));
		long from = 0, to = d.length - 1;
		int code = 200;
		String range = x.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) from = Math.max(0, d.length - Long.parseLong(m.group(2)));
			else { from = Long.parseLong(m.group(1)); if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2))); }
			if (from >= d.length || from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + d.length);
				x.sendResponseHeaders(416, -1); return;
			}
			code = 206;
			x.getResponseHeaders().set("Accept-Ranges", "bytes");
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
		}
		long len = to - from + 1;
		if (x.getRequestMethod().equals("HEAD")) { x.getResponseHeaders().set("Content-Length", String.valueOf(len)); x.sendResponseHeaders(code, -1); return; }
		x.sendResponseHeaders(code, len);
		x.getResponseBody().write(d, (int) from, (int) len);
	}

	// ---------------------------------------------------------------- endpoints

	private String api(String name, Map<String, String> p, String server) throws Exception {
		User u = users.get(p.getOrDefault("userId", ""));
		String uid = u == null ? "" : u.id;
		Book book = books.get(p.getOrDefault("bookId", ""));
		switch (name) {
			case "Search": {
				String k = p.getOrDefault("key", "").trim().toLowerCase();
				return bookList(k.isEmpty() ? List.of() : filter(b -> (b.name + "\n" + b.author + "\n" + b.desc).toLowerCase().contains(k)), p);
			}
			case "getFreeBooks": return bookList(filter(b -> b.price == 0 && inCat(b, p.getOrDefault("cataId", "0"))), p);
			case "CatagoryBookList": return bookList(filter(b -> inCat(b, p.getOrDefault("cataId", ""))), p);
			case "Collect": case "getMoreRead": case "NewestBooks": case "HotSelling": {
				String col = p.getOrDefault("columnId", name.equals("NewestBooks") ? "251" : name.equals("HotSelling") ? "47" : "46");
				return bookList(filter(b -> b.cols.contains(col)), p);
			}
			case "RecentlyRead": return bookList(filter(b -> b.cols.contains("251")), Map.of("pageSize", "5"));
			case "getBooksByActId": return bookList(groupBooks(acts.get(p.getOrDefault("actId", ""))), p);
			case "getSuitBooks": return bookList(groupBooks(suits.get(p.getOrDefault("suitId", ""))), p);
			case "getBuyBooks": case "selectCollectBooks": {
				List<String> ids = (name.equals("getBuyBooks") ? bought : collected).getOrDefault(uid, List.of());
				return bookList(ids.stream().map(books::get).collect(Collectors.toList()), p);
			}
			case "BookInfo": return book == null ? result(0) : bookXml(new StringBuilder(), book).toString();
			case "share": return "<SHARE>" + t("URL", server + "/files/page/share.html?bookId=") + "</SHARE>";
			case "HomeAd": case "OnlineShopping": {
				StringBuilder s = new StringBuilder("<IMAGES>");
				List<String[]> l = name.equals("HomeAd") ? ads : shops;
				for (int i = 0; i < l.size(); i++) {
					String[] a = l.get(i);
					s.append("<IMAGE>").append(t("URL", "/img/" + (name.equals("HomeAd") ? "ad" : "shop") + (i + 1) + ".png"))
							.append(t("TYPE", name.equals("HomeAd") ? a[0] : "1")).append(t("BOOKID", a[1].replace("{server}", server)))
							.append(t("colName", name.equals("HomeAd") ? null : a[0])).append(t("seq", i + 1)).append("</IMAGE>");
				}
				return s.append("</IMAGES>").toString();
			}
			case "MenuCatagory": case "CatagoryHome": case "CatagoryHeader": {
				StringBuilder s = new StringBuilder("<IMAGES>");
				for (String[] c : cats) if (c[1].isEmpty())
					s.append("<IMAGE>").append(t("BOOKID", c[0])).append(t("URL", "/img/" + (name.equals("CatagoryHeader") ? "head" : "cat") + c[0] + ".png"))
							.append(t("colName", c[2])).append("</IMAGE>");
				return s.append("</IMAGES>").toString();
			}
			case "CatagoryList": {
				StringBuilder s = new StringBuilder("<CATAGORYS>");
				for (String[] c : cats) if (c[1].isEmpty() || "true".equals(p.get("twoLevel")))
					s.append("<CATAGORY>").append(t("CATAGORYCODE", c[0])).append(t("CATAGORYNAME", c[2])).append(t("CATAGORYPARENTID", c[1].isEmpty() ? "0" : c[1]))
							.append(t("SUM", filter(b -> inCat(b, c[0])).size())).append(t("CATICON", "/img/cat" + c[0] + ".png")).append("</CATAGORY>");
				return s.append("</CATAGORYS>").toString();
			}
			case "getBookNews": {
				StringBuilder s = new StringBuilder("<BOOKNEWSLIST>").append(t("SUM", news.size())).append("<BOOKNEWS>");
				for (String[] n : page(news, num(p, "start", 0), num(p, "pageSize", 10))) newsXml(s, n);
				return s.append("</BOOKNEWS></BOOKNEWSLIST>").toString();
			}
			case "getBookNewsDetails": {
				for (String[] n : news) if (n[0].equals(p.get("newId"))) return newsXml(new StringBuilder(), n).toString();
				return result(0);
			}
			case "getActivityList": {
				StringBuilder s = new StringBuilder("<LIST>");
				for (Group g : page(new ArrayList<>(acts.values()), num(p, "startIndex", 0), num(p, "maxResults", 10)))
					s.append("<ACTIVITY>").append(t("actId", g.id)).append(t("actName", g.name)).append(t("startDate", g.start)).append(t("endDate", g.end))
							.append(t("icon", "/img/act" + g.id + ".png")).append(t("price", g.price)).append(t("oldPrice", g.oldPrice)).append("</ACTIVITY>");
				return s.append("</LIST>").toString();
			}
			case "getActivityIsBuy": case "isBuySuitBooks": {
				Group g = name.equals("isBuySuitBooks") ? suits.get(p.getOrDefault("suitId", "")) : acts.get(p.getOrDefault("actId", ""));
				boolean all = u != null && g != null && (boughtGroups.contains(uid + "/" + g.id) || bought.getOrDefault(uid, List.of()).containsAll(g.books));
				return t("result", all ? 1 : 0);
			}
			case "isBuyBooks": return t("result", book != null && bought.getOrDefault(uid, List.of()).contains(book.id) ? 1 : 0);
			case "purchase": {
				Book b = books.values().stream().filter(x -> x.ver.equals(p.get("verId"))).findFirst().orElse(null);
				if (u == null) return result(4);
				if (!p.getOrDefault("bookShelfId", "2").equals("2")) return result(3);
				if (b == null) return result(2);
				if (bought.getOrDefault(uid, List.of()).contains(b.id)) return result(5);
				buy(uid, List.of(b.id));
				return result(1);
			}
			case "suitPurchase": case "activityPurchase": {
				Group g = name.equals("suitPurchase") ? suits.get(p.getOrDefault("suitId", "")) : acts.get(p.getOrDefault("actId", ""));
				if (u == null) return result(4);
				if (!p.getOrDefault("bookShelfId", "2").equals("2")) return result(3);
				if (g == null) return result(2);
				boughtGroups.add(uid + "/" + g.id);
				buy(uid, g.books);
				return result(1);
			}
			case "collectBooks": case "isCollectBooks": case "deleteCollectBook": {
				List<String> l = collected.getOrDefault(uid, new ArrayList<>());
				boolean has = book != null && l.contains(book.id);
				if (name.equals("isCollectBooks")) return result(has ? 1 : 0);
				if (name.equals("deleteCollectBook")) return result(has && l.remove(book.id) ? 1 : 0);
				if (u == null) return result(2);
				if (!p.getOrDefault("bookShelfId", "2").equals("2")) return result(3);
				if (book == null) return result(0);
				if (has) return result(4);
				collected.computeIfAbsent(uid, k -> l).add(0, book.id);
				return result(1);
			}
			case "HotReviews": case "BookDetailComment": case "BookReviews": {
				boolean hot = name.equals("HotReviews");
				List<Review> l = reviews.stream().filter(r -> hot || r.book.equals(p.get("bookId")))
						.sorted(Comparator.comparingInt((Review r) -> -r.likes).thenComparing(r -> -r.id)).collect(Collectors.toList());
				StringBuilder s = new StringBuilder("<REVIEWS>").append(t("TOTALRESULTS", l.size())).append("<LIST>");
				for (Review r : page(l, num(p, "startIndex", 0), num(p, "maxResults", 10))) reviewXml(s, r, hot ? "ENTRY" : "REVIEW");
				return s.append("</LIST></REVIEWS>").toString();
			}
			case "addReview": {
				Book b = books.get(p.getOrDefault("id", ""));
				String summary = p.getOrDefault("summary", "").trim();
				if (u == null || b == null || summary.isEmpty()) return result(2);
				if (reviews.stream().anyMatch(r -> uid.equals(r.user) && r.book.equals(b.id))) return result(0);
				Review r = new Review(); r.id = nextId++; r.book = b.id; r.user = uid; r.nick = u.nick; r.summary = summary;
				r.title = p.getOrDefault("title", b.name); r.rating = Math.max(1, Math.min(5, num(p, "rating", 5))); r.date = LocalDate.now().toString();
				reviews.add(r);
				return reviewXml(new StringBuilder(), r, "REVIEW").toString();
			}
			case "BookDetailsAddPraise": {
				Review r = reviews.stream().filter(x -> String.valueOf(x.id).equals(p.get("reviewId"))).findFirst().orElse(null);
				if (u == null) return result(0);
				if (r == null) return result(2);
				if (!r.likers.add(uid)) return result(3);
				r.likes++;
				return result(1);
			}
			case "getMessage": {
				List<Msg> l = messages.getOrDefault(uid, List.of()).stream().filter(m -> !m.read).collect(Collectors.toList());
				StringBuilder s = new StringBuilder("<MESSAGELIST>").append(t("SUM", l.size())).append("<MESSAGES>");
				for (Msg m : l) s.append("<MESSAGE>").append(t("ID", m.id)).append(t("TITLE", m.title)).append(t("CONTENT", m.content))
						.append(t("TIME", m.time)).append(t("status", 0)).append(t("SHELFID", 2)).append("</MESSAGE>");
				return s.append("</MESSAGES></MESSAGELIST>").toString();
			}
			case "readMessage": case "deleteMessage": {
				List<Msg> l = messages.getOrDefault(uid, new ArrayList<>());
				Msg m = l.stream().filter(x -> String.valueOf(x.id).equals(p.get("messageId"))).findFirst().orElse(null);
				if (m == null) return t("status", 0);
				boolean wasRead = m.read;
				if (name.equals("readMessage")) m.read = true; else l.remove(m);
				return t("status", wasRead ? 2 : 1);
			}
			case "addCode": {
				Code c = codes.get(p.getOrDefault("code", "").trim().toUpperCase());
				if (u == null) return result(4);
				if (c == null) return result(3);
				if (c.used) return result(0);
				if (c.user != null) return result(2);
				c.user = uid;
				return result(1);
			}
			case "getCode": {
				List<Code> l = codes.values().stream().filter(c -> uid.equals(c.user)).collect(Collectors.toList());
				StringBuilder s = new StringBuilder("<CODELIST>").append(t("SUM", l.size())).append("<ELECODES>");
				for (Code c : l) s.append("<ELECODE>").append(t("ID", c.id)).append(t("CODE", c.code)).append(t("PRICE", c.price))
						.append(t("CODESTATE", c.used ? 2 : 1)).append(t("LOCATION", 0)).append(t("VALIDDATE", c.valid))
						.append(t("USERNICKNAME", u.nick)).append(t("USERID", uid)).append("</ELECODE>");
				return s.append("</ELECODES></CODELIST>").toString();
			}
			case "useEleCode": {
				Code c = codes.get(p.getOrDefault("code", ""));
				if (u == null || c == null || !uid.equals(c.user)) return result(0);
				if (c.used) return result(2);
				if (c.valid.compareTo(LocalDate.now().toString()) < 0) return result(4);
				if (c.price + 1e-9 < dbl(p, "price")) return result(3);
				c.used = true;
				return result(1);
			}
			case "addFeedBack":
				feedback.add(new String[]{uid, p.getOrDefault("content", ""), p.getOrDefault("type", "")});
				return result(1);
			case "Register": {
				String un = p.getOrDefault("userName", "").trim();
				if (un.isEmpty()) return t("STATUS", 4);
				if (users.values().stream().anyMatch(x -> un.equals(x.name))) return t("STATUS", 1);
				User n = newUser(un, p.getOrDefault("nickName", un), 4);
				n.pass = p.getOrDefault("password", "");
				return userXml(n);
			}
			case "Login": {
				User n = users.values().stream().filter(x -> p.getOrDefault("userName", "").trim().equals(x.name)).findFirst().orElse(null);
				if (n == null) return t("STATUS", 2);
				return n.pass.equals(p.getOrDefault("password", "")) ? userXml(n) : t("STATUS", 3);
			}
			case "threeLogin": {
				String open = p.getOrDefault("openId", ""), type = p.getOrDefault("loginType", "0");
				if (open.isEmpty()) return "<USER>" + t("userStatus", 0) + "</USER>";
				User n = users.values().stream().filter(x -> (type + ":" + open).equals(x.openId)).findFirst().orElse(null);
				if (n == null) { n = newUser(null, p.getOrDefault("nickName", "读者"), num(p, "loginType", 0)); n.openId = type + ":" + open; }
				return userXml(n);
			}
			case "updateCustomer": {
				User n = users.get(p.getOrDefault("id", ""));
				if (n == null) return t("STATUS", 4);
				if (n.pass != null && !n.pass.equals(p.getOrDefault("oldPassword", ""))) return t("STATUS", 2);
				if (p.containsKey("password")) {
					if (!p.get("password").equals(p.getOrDefault("repeatPassword", ""))) return t("STATUS", 3);
					n.pass = p.get("password");
				}
				if (p.containsKey("nickName")) n.nick = p.get("nickName");
				return t("STATUS", 1) + userXml(n);
			}
			case "updateCustomerPassword": {
				String un = p.getOrDefault("userName", "").trim();
				return t("status", users.values().stream().anyMatch(x -> un.equals(x.name)) ? 1 : 0);
			}
			case "requestPayWeiXin": case "requestPayZfb": return payOrder(name.equals("requestPayWeiXin"), u, p, server);
			case "updateVersion": return "<VERSION>" + t("VERSIONCODE", 1) + t("VERSIONNAME", "1.0") + "</VERSION>";
			default: return result(0);
		}
	}

	private String payOrder(boolean wx, User u, Map<String, String> p, String server) throws Exception {
		String type = p.getOrDefault("type", "0"), id = p.getOrDefault("bookId", ""), item;
		if (type.equals("1")) item = suits.containsKey(id) ? suits.get(id).name : null;
		else if (type.equals("2")) item = acts.containsKey(id) ? acts.get(id).name : null;
		else item = books.containsKey(id) ? books.get(id).name : null;
		if (u == null || item == null) return result(0);
		String no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (nextId++);
		orders.add(new String[]{no, wx ? "weixin" : "zfb", u.id, type, id, p.getOrDefault("price", "0")});
		if (wx) {
			String nonce = hex(MessageDigest.getInstance("MD5").digest((no + random.nextLong()).getBytes(U8)));
			String ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + no;
			return "<WeiXinTrade>" + t("APPID", "wxinfluencereader") + t("PARTNERID", "1900000109") + t("PREPAYID", prepay) + t("PACKAGE", "Sign=WXPay")
					+ t("NONCESTR", nonce) + t("TIMESTAMP", ts) + t("SIGN", hex(MessageDigest.getInstance("MD5").digest((prepay + nonce + ts).getBytes(U8))).toUpperCase())
					+ "</WeiXinTrade>";
		}
		if (privateKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(1024);
			privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		return "<ZhiFuBaoTrade>" + t("PARTNERID", "2088000000000001") + t("SELLERID", "seller@influencereader.local") + t("TRADENO", no)
				+ t("PRODUCTNAME", item) + t("PRODUCTDESCRIPTION", item) + t("AMOUNT", Math.max(0.01, dbl(p, "price")))
				+ t("NOTIFYURL", server + "/payNotify") + t("PRIVATEKEY", privateKey) + "</ZhiFuBaoTrade>";
	}

	// ---------------------------------------------------------------- helpers

	private User newUser(String name, String nick, int loginType) {
		User n = new User(); n.id = String.valueOf(nextUser++); n.name = name; n.nick = nick; n.loginType = loginType;
		users.put(n.id, n);
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		List<Msg> l = new ArrayList<>();
		String[][] seed = {{"欢迎加入", "欢迎使用书城，祝你阅读愉快。"}, {"六月读书节", "读书节活动进行中，整套优惠购买。"}, {"免费好书", "《山间来信》《晚风集》可以免费阅读。"}};
		for (String[] s : seed) { Msg m = new Msg(); m.id = nextId++; m.title = s[0]; m.content = s[1]; m.time = now; l.add(m); }
		messages.put(n.id, l);
		return n;
	}

	private void buy(String uid, List<String> ids) {
		List<String> l = bought.computeIfAbsent(uid, k -> new ArrayList<>());
		for (String id : ids) if (!l.contains(id)) l.add(0, id);
	}

	private List<Book> filter(java.util.function.Predicate<Book> f) { return books.values().stream().filter(f).collect(Collectors.toList()); }

	private List<Book> groupBooks(Group g) { return g == null ? List.of() : g.books.stream().map(books::get).collect(Collectors.toList()); }

	private boolean inCat(Book b, String cat) {
		if (cat.equals("0") || b.cat.equals(cat)) return true;
		for (String[] c : cats) if (c[0].equals(b.cat) && c[1].equals(cat)) return true;
		return false;
	}

	private String bookList(List<Book> l, Map<String, String> p) {
		StringBuilder s = new StringBuilder("<BOOKLIST>").append(t("BOOKSUM", l.size())).append("<BOOKS>");
		for (Book b : page(l, num(p, "start", 0), num(p, "pageSize", 10))) bookXml(s, b);
		return s.append("</BOOKS></BOOKLIST>").toString();
	}

	private StringBuilder bookXml(StringBuilder s, Book b) {
		String cover = "/cover/" + b.id + ".png", cat = cats.stream().filter(c -> c[0].equals(b.cat)).map(c -> c[2]).findFirst().orElse("");
		String shots = b.trial && !b.epub() ? "/img/shot" + b.id + "_1.png,/img/shot" + b.id + "_2.png" : null;
		return s.append("<BOOK>").append(t("BOOKID", b.id)).append(t("BOOKNAME", b.name)).append(t("VERID", b.ver)).append(t("VERSION", "1.0"))
				.append(t("bookType", b.epub() ? "12" : "11")).append(t("resourceType", b.type)).append(t("CATEGORYID", b.cat)).append(t("CATANAME", cat))
				.append(t("BOOKAUTHORS", b.author)).append(t("DESCRIPTION", b.desc)).append(t("AUTHORSSUMMARY", b.about))
				.append(t("PUBLISHDT", b.date)).append(t("SHELFDATE", b.date)).append(t("PRICE", b.price)).append(t("FREE", b.price == 0 ? 1 : 0))
				.append(t("suitId", b.suit)).append(t("suitPrice", b.suitPrice)).append(t("COVERURL", cover)).append(t("BOOKURL", "/book/" + b.id + ".zip"))
				.append(t("COMMENTSUM", reviews.stream().filter(r -> r.book.equals(b.id)).count()))
				.append("<PLATFORMFILELIST><PLATFORMFILE>").append(t("platformId", 2)).append(t("resourceType", b.type))
				.append(t("bookURL", "/book/" + b.id + ".zip")).append(t("bookPartURL", b.trial && b.epub() ? "/part/" + b.id + ".epub" : null))
				.append(t("coverUrl", cover)).append(t("screenshotFileList", shots)).append(t("width", 0)).append(t("height", 0))
				.append("</PLATFORMFILE></PLATFORMFILELIST></BOOK>");
	}

	private StringBuilder reviewXml(StringBuilder s, Review r, String tag) {
		Book b = books.get(r.book);
		return s.append('<').append(tag).append('>').append(t("ID", r.id)).append(t("TITLE", r.title)).append(t("SUMMARY", r.summary))
				.append(t("RATING", r.rating)).append(t("BOOKID", b.id)).append(t("USERID", r.user)).append(t("SHELFID", 2))
				.append(t("BOOKNAME", b.name)).append(t("COVERURL", "/cover/" + b.id + ".png")).append(t("BOOKSUMMARY", r.summary))
				.append(t("BOOKAUTHOR", b.author)).append(t("COLLECTNUM", r.likes)).append(t("REPLYNUM", 0)).append(t("UPDATED", r.date))
				.append("<CUSTOMER>").append(t("id", r.user)).append(t("nickName", r.nick)).append("</CUSTOMER></").append(tag).append('>');
	}

	private StringBuilder newsXml(StringBuilder s, String[] n) {
		return s.append("<BOOKNEW>").append(t("ID", n[0])).append(t("TITLE", n[1])).append(t("CONTENT", n[2])).append(t("TIME", n[3]))
				.append(t("IMAGEURL", "/img/news" + (news.indexOf(n) + 1) + ".png")).append("</BOOKNEW>");
	}

	private static String userXml(User u) {
		return "<USER>" + t("USERID", u.id) + t("USERNAME", u.name) + t("USERNICKNAME", u.nick) + t("loginType", u.loginType) + t("userStatus", 1) + "</USER>";
	}

	private static String result(int status) { return "<result>" + t("status", status) + "</result>"; }

	/** One element with escaped text; nothing for a null value. */
	static String t(String name, Object v) {
		if (v == null) return "";
		String s = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + s + "</" + name + ">";
	}

	static <T> List<T> page(List<T> l, int start, int size) {
		int a = Math.max(0, Math.min(start, l.size()));
		return l.subList(a, Math.min(l.size(), a + Math.max(0, size)));
	}

	private static int num(Map<String, String> p, String k, int def) {
		try { return (int) Double.parseDouble(p.get(k)); } catch (Exception e) { return def; }
	}

	private static double dbl(Map<String, String> p, String k) {
		try { return Double.parseDouble(p.get(k)); } catch (Exception e) { return 0; }
	}

	private static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }

	// ---------------------------------------------------------------- files

	private byte[] build(String path) throws IOException {
		Matcher m = Pattern.compile("/(cover|book|part|img|page)/([\\w-]+)\\.(png|zip|epub|html)").matcher(path);
		if (!m.matches()) return null;
		String dir = m.group(1), id = m.group(2), ext = m.group(3);
		Book b = books.get(id);
		switch (dir + "." + ext) {
			case "cover.png": return b == null ? null : png(150, 200, PALETTE[b.n % PALETTE.length]);
			case "img.png": {
				boolean wide = id.startsWith("ad") || id.startsWith("head");
				return png(wide ? 480 : id.startsWith("shot") ? 240 : 96, id.startsWith("shot") ? 360 : wide ? 200 : 96, PALETTE[Math.floorMod(id.hashCode(), PALETTE.length)]);
			}
			case "part.epub": return b != null && b.epub() && b.trial ? epub(b, true) : null;
			// the epub zip has no directory entries, as many zips; the HTML5 package has them
			case "book.zip": return b == null ? null : b.epub() ? zip("book/book.epub", epub(b, false)) : html5(b);
			case "page.html": return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + id + "</title></head><body><h1>InfluenceReader</h1><p>"
					+ id + "</p></body></html>").getBytes(U8);
			default: return null;
		}
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + 3 * w];
		for (int i = 0; i < w; i++) { row[1 + 3 * i] = (byte) (rgb >> 16); row[2 + 3 * i] = (byte) (rgb >> 8); row[3 + 3 * i] = (byte) rgb; }
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) { for (int y = 0; y < h; y++) z.write(row); }
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w); i.writeInt(h); i.write(new byte[]{8, 2, 0, 0, 0});
		chunk(o, "IHDR", ihdr.toByteArray()); chunk(o, "IDAT", raw.toByteArray()); chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] d) throws IOException {
		byte[] t = type.getBytes(L1);
		CRC32 c = new CRC32(); c.update(t); c.update(d);
		o.writeInt(d.length); o.write(t); o.write(d); o.writeInt((int) c.getValue());
	}

	/** A zip of name/content pairs; a null content is a directory entry; "mimetype" is stored uncompressed. */
	static byte[] zip(Object... e) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo, U8)) {
			for (int k = 0; k < e.length; k += 2) {
				ZipEntry ze = new ZipEntry((String) e[k]);
				byte[] d = e[k + 1] instanceof String ? ((String) e[k + 1]).getBytes(U8) : (byte[]) e[k + 1];
				if (e[k].equals("mimetype")) {
					CRC32 c = new CRC32(); c.update(d);
					ze.setMethod(ZipEntry.STORED); ze.setSize(d.length); ze.setCompressedSize(d.length); ze.setCrc(c.getValue());
				}
				z.putNextEntry(ze);
				if (d != null) z.write(d);
				z.closeEntry();
			}
		}
		return bo.toByteArray();
	}

	private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	/** A minimal EPUB 2 (mimetype, container, OPF, NCX, one XHTML chapter); the trial holds the first paragraph only. */
	static byte[] epub(Book b, boolean trial) throws IOException {
		String title = esc(b.name + (trial ? "（试读）" : "")), uid = "urn:influencereader:book:" + b.id + (trial ? ":part" : ""), x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		StringBuilder body = new StringBuilder();
		for (String para : trial ? b.text.subList(0, 1) : b.text) body.append("<p>").append(esc(para)).append("</p>");
		if (trial) body.append("<p>（试读结束，购买后阅读全书）</p>");
		return zip("mimetype", "application/epub+zip",
				"META-INF/container.xml", x + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
				"OEBPS/content.opf", x + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
						+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + esc(b.author)
						+ "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"uid\">" + uid + "</dc:identifier></metadata>"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
						+ "<item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>",
				"OEBPS/toc.ncx", x + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + uid
						+ "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>"
						+ title + "</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>",
				"OEBPS/chapter1.xhtml", x + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h1>" + title
						+ "</h1><p>" + esc(b.author) + "</p>" + body + "</body></html>");
	}

	/** The HTML5 package (server-api.md §5.2): book/ first, one .html with a HYPE shim, one menu .xml, ≥2 snapshot thumbnails. */
	private byte[] html5(Book b) throws IOException {
		String doc = "book" + b.id, title = esc(b.name);
		StringBuilder scenes = new StringBuilder(), snaps = new StringBuilder();
		List<Object> e = new ArrayList<>(Arrays.asList("book/", null, "book/thumbs/", null));
		for (int i = 0; i <= b.text.size(); i++) {
			String label = i == 0 ? title : "第" + i + "页";
			scenes.append("<div class=\"scene\" id=\"scene").append(i + 1).append("\">").append(i == 0 ? "<h1>" + title + "</h1><p>" + esc(b.author) + "</p>"
					: "<p>" + esc(b.text.get(i - 1)) + "</p>").append("</div>");
			snaps.append("<Snapshot><SnapshotId>thumbs/p").append(i + 1).append(".png</SnapshotId><PageId>scene").append(i + 1)
					.append("</PageId><PageTitle>").append(label).append("</PageTitle></Snapshot>");
			e.add("book/thumbs/p" + (i + 1) + ".png"); e.add(png(64, 48, PALETTE[(b.n + i) % PALETTE.length]));
		}
		e.add("book/index.html");
		e.add("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><style>.scene{display:none;padding:24px;font-size:24px}</style>"
				+ "</head><body>" + scenes + "<script>var HYPE={documents:{}};HYPE.documents['" + doc + "']={kSceneTransitionPushLeftToRight:1,"
				+ "kSceneTransitionPushRightToLeft:2,showSceneNamed:function(id,t){var s=document.querySelectorAll('.scene');"
				+ "for(var i=0;i<s.length;i++)s[i].style.display=s[i].id==id?'block':'none';}};HYPE.documents['" + doc + "'].showSceneNamed('scene1');"
				+ "</script></body></html>");
		e.add("book/menu.xml");
		e.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Book><BookInfo><ID>" + b.id + "</ID><name>" + doc + "</name><BookType>html5</BookType>"
				+ "<IsFree>" + (b.price == 0) + "</IsFree></BookInfo><Snapshots>" + snaps + "</Snapshots></Book>");
		return zip(e.toArray());
	}
}
