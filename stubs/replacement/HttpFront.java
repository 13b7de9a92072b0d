/*
 * Part of the replacement server: a stand-in for the app's back end, which can't be had here.
 * Written from the app's callers (CarWashInfoActivity, ZbCardPayActivity, CreateZbcardPwdDialogAtivity,
 * CarWasherClientDownloadService, the image URLs the server hands out).
 * Plain Java (com.sun.net.httpserver), no Android.
 *
 * HttpFront: one small HTTP server on loopback for what the app asks of www.carwash/shop/service:
 *   /index.php?m=Alipayapi&a=get_sign        -> {"sign": ...} signed with this server's key
 *   /index.php?m=Customer&a=recharge2        -> {"order_number": ...} a recharge order of a card
 *   /index.php?m=Alipayapi&a=update_pay_info -> the recharge is paid: the card is credited
 *   /index.php?m=CreateZBcard&a=create_for_Android -> 200 and the customer's card (password set)
 *   /index.php?m=CreateZBcard&a=zbcard_link  -> the card's page (what the card is, how it is used)
 *   /apk/Customer.apk                         -> the package of the current version
 *   /img/...                                  -> a stored photo, or a picture for the image URLs handed out
 * GET and POST are both taken; parameters come from the query string (and a form body, if any).
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallelor.carwasher.bean.CarWashNewsBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class HttpFront {

	private final State st;
	private final byte[] signKey = new byte[32];
	private HttpServer server;

	HttpFront(State st) {
		this.st = st;
		new SecureRandom().nextBytes(signKey);
	}

	/** Starts on a free loopback port and returns it. */
	int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-http");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		// HttpServer starts its dispatcher thread from the calling thread, whose daemon flag it takes.
		Thread starter = new Thread(server::start, "replacement-http-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/index.php") || path.equals("/")) {
				Map<String, String> p = params(ex);
				String call = p.get("m") + "/" + p.get("a");
				switch (call) {
				case "Alipayapi/get_sign":
					sign(ex, p);
					break;
				case "Customer/recharge2":
					recharge(ex, p);
					break;
				case "Alipayapi/update_pay_info":
					paid(ex, p);
					break;
				case "CreateZBcard/create_for_Android":
					createCard(ex, p);
					break;
				case "CreateZBcard/zbcard_link":
					cardPage(ex);
					break;
				default:
					send(ex, 404, "application/json", json("error", "unknown call " + call));
				}
			} else if (path.equals("/apk/Customer.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (path.startsWith("/img/")) {
				byte[] stored;
				synchronized (st) {
					stored = st.pictures.get(path);
				}
				if (stored != null) {
					send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", stored);
				} else if (path.endsWith(".png")) {
					send(ex, 200, "image/png", png(path.hashCode()));
				} else {
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			ReplacementServer.log("http: " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The order string's signature, an HMAC under this server's key. */
	private void sign(HttpExchange ex, Map<String, String> p) throws IOException {
		String tradeNo = p.get("out_trade_no");
		String fee = p.get("total_fee");
		if (tradeNo == null || tradeNo.isEmpty() || fee == null || State.number(fee, -1) <= 0) {
			send(ex, 400, "application/json", json("error", "out_trade_no and total_fee are needed"));
			return;
		}
		String data = "out_trade_no=" + tradeNo + "&subject=" + p.get("subject") + "&body=" + p.get("body")
				+ "&total_fee=" + fee;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
			String sign = Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
			send(ex, 200, "application/json", json("sign", sign));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A recharge order for the customer's card. */
	private void recharge(HttpExchange ex, Map<String, String> p) throws IOException {
		double amount = State.number(p.get("amount"), -1);
		String number;
		synchronized (st) {
			State.Card card = st.cards.get(p.get("zb_card_id"));
			State.Customer c = st.customer(p.get("customer_id"));
			if (card == null || c == null || card.customerId != c.id || amount <= 0) {
				number = null;
			} else {
				State.Recharge r = new State.Recharge();
				r.orderNumber = st.nextRechargeNumber();
				r.card = card.qrcode;
				r.customerId = c.id;
				r.amount = amount;
				st.recharges.put(r.orderNumber, r);
				number = r.orderNumber;
			}
		}
		if (number == null) {
			send(ex, 400, "application/json", json("error", "no such card of this customer, or no amount"));
		} else {
			send(ex, 200, "application/json", json("order_number", number));
		}
	}

	/** The recharge is paid; the card is credited once and the customer told. */
	private void paid(HttpExchange ex, Map<String, String> p) throws IOException {
		CarWashNewsBean news = null;
		Wire.Channel ch = null;
		synchronized (st) {
			State.Recharge r = st.recharges.get(p.get("out_trade_no"));
			if (r != null && !r.paid) {
				State.Card card = st.cards.get(r.card);
				card.balance += r.amount;
				r.paid = true;
				r.tradeNo = p.get("trade_no");
				State.Customer c = st.customer(r.customerId);
				news = Wire.copy(st.addNews(c.id, "充值成功",
						"您的众帮卡" + card.qrcode + "已充值" + r.amount + "元，余额" + card.balance + "元。", r.orderNumber));
				ch = st.washChannels.get(c.account);
			} else if (r == null) {
				send(ex, 404, "application/json", json("error", "no such recharge order"));
				return;
			}
		}
		if (ch != null && news != null) {
			ch.send(news);
		}
		send(ex, 200, "application/json", json("result", "1"));
	}

	/** The customer's card with its password; 200 means done. */
	private void createCard(HttpExchange ex, Map<String, String> p) throws IOException {
		String password = p.get("password");
		boolean ok;
		synchronized (st) {
			State.Customer c = st.customer(p.get("customer_id"));
			int companyId = (int) State.number(p.get("company_id"), 0);
			ok = c != null && password != null && !password.isEmpty() && (companyId == 0 || st.company(companyId) != null);
			if (ok) {
				State.Card card = null;
				for (State.Card k : st.cardsOf(c.id)) {
					if (k.companyId == companyId) {
						card = k;
					}
				}
				if (card == null) {
					card = new State.Card();
					card.qrcode = String.format("ZB%02d%08d", companyId, c.id);
					card.customerId = c.id;
					card.companyId = companyId;
					card.added = new Date();
					st.cards.put(card.qrcode, card);
				}
				card.password = password;
			}
		}
		if (ok) {
			send(ex, 200, "application/json", json("result", "1"));
		} else {
			send(ex, 400, "application/json", json("error", "unknown customer or company, or no password"));
		}
	}

	/** The card's page that ZbCardLinkActivity shows from the underlined 众帮卡 link. */
	private void cardPage(HttpExchange ex) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>什么是众帮卡？</title></head><body>"
				+ "<h1>什么是众帮卡？</h1>"
				+ "<p>众帮卡是您的会员卡：注册后设置 6-10 位字母或数字的众帮卡密码，即可开通。</p>"
				+ "<p>在“我的众帮卡”中查看卡号、二维码和余额；余额可用支付宝充值。</p>"
				+ "<p>下单洗车时选择“众帮卡支付”，洗车费用从卡内余额扣除；余额不足时请先充值。</p>"
				+ "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The package named by the version reply: a zip carrying the version it stands for. */
	private byte[] apk() throws IOException {
		String version;
		synchronized (st) {
			version = st.version;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** A small one-colour PNG, its colour taken from the seed. */
	static byte[] png(int seed) {
		int w = 48, h = 48;
		byte r = (byte) (seed >> 16), g = (byte) (seed >> 8), b = (byte) seed;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = r;
				raw[i++] = g;
				raw[i++] = b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] magic = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
		out.write(magic, 0, magic.length);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w);
		int32(ihdr, h);
		byte[] format = { 8, 2, 0, 0, 0 };
		ihdr.write(format, 0, format.length);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, t.length);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// ---- plumbing ----

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body, p);
			}
		}
		return p;
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(k), decode(v));
		}
	}

	/** URL-decodes; characters sent unencoded arrive as ISO-8859-1 chars of their UTF-8 bytes. */
	private static String decode(String s) {
		boolean latin = true;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xff) {
				latin = false;
			}
		}
		if (latin) {
			s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return s;
		}
	}

	private static byte[] json(String key, String value) {
		StringBuilder sb = new StringBuilder("{\"").append(key).append("\": \"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append("\"}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/json") ? "; charset=utf-8" : ""));
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
