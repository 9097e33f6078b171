// Stands in for the app's backend (portal/p2pm HTTP pages, message server, talk relay) on loopback, in memory.
package com.solratia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Type;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubBackend {

	public static final String FILE_URL = "http://www.p2pm.example/wego/file/";
	public static final String WX_APP_ID = "wx00ykyg0000000000", WX_PARTNER_ID = "1900000109";
	private static final String HOLDER = "StubBackend-holder";
	private static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	private static StubBackend instance;

	/** Same field names as com.solratia.p2pm.jdo.Message (the ones the server fills). */
	public static class Msg {
		public long id, fromId, toId;
		public String uuid, content, thumbnail, original, fromName;
		public int type, flag, audioTimeSecond;
		public Date createTime;
	}

	public static class User {
		public long id;
		public String name, icon, latitude, longitude, city, addr;
	}

	static class Qun { long id; String name; List<Long> members = new ArrayList<Long>(); }
	static class Ad { long id; String name; }
	static class Seed { List<User> users; List<Qun> quns; long customerService; List<Ad> ads; }
	static class Upload { String filename; byte[] data; }

	static class Conn {
		final Socket socket; final OutputStream out; volatile long user; volatile long motorcade;
		Conn(Socket s) throws IOException { socket = s; out = s.getOutputStream(); }
	}

	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
	private final AtomicLong ids = new AtomicLong(), orders = new AtomicLong();
	private final KeyPair aliKey;
	/**
	 * wxKey is random for each instance, so the sign that wxOrder builds with it matches only this
	 * backend's key. WeChat checks that sign against the merchant's own API key and would refuse
	 * an order signed this way.
	 */
	private final String wxKey = hex(16);
	private HttpServer http;
	private ServerSocket messageServer, talkServer;
	private Thread holder;
	private volatile boolean stopped;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-backend");
		t.setDaemon(true);
		return t;
	});

	// state (guarded by this)
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<Long, Qun> quns = new LinkedHashMap<Long, Qun>();
	private final Map<Long, Ad> ads = new LinkedHashMap<Long, Ad>();
	private final Map<Long, byte[]> adImages = new HashMap<Long, byte[]>();
	private long customerService;
	private final List<Msg> messages = new ArrayList<Msg>();
	private final Map<String, byte[]> files = new TreeMap<String, byte[]>();
	private final Map<String, Integer> unread = new HashMap<String, Integer>();
	private final Map<Long, List<Map<String, String>>> sent = new HashMap<Long, List<Map<String, String>>>();
	private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
	private final List<String> actions = new ArrayList<String>();
	private final Map<Long, Conn> online = new ConcurrentHashMap<Long, Conn>();
	private final Set<Conn> talkers = ConcurrentHashMap.newKeySet();

	private StubBackend() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		// The RSA key pair is generated fresh on every start and is kept only in this object, so a
		// signature from aliAppPaySign.html verifies only through verifyAliSign on this same
		// instance. Alipay checks signatures against the public key the merchant has registered,
		// so it would reject these.
		aliKey = g.generateKeyPair();
		loadSeed();
	}

	/** Starts the backend once (per JVM: a backend started by another class loader is stopped first). */
	public static synchronized StubBackend start() {
		if (instance != null) return instance;
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (HOLDER.equals(t.getName()) && t.isAlive()) {
					t.interrupt();
					t.join(5000);
				}
			}
			StubBackend b = new StubBackend();
			try {
				b.open();
			} catch (IOException e) {
				b.stop();
				throw e;
			}
			instance = b;
			return b;
		} catch (Exception e) {
			throw new IllegalStateException("stub backend failed to start", e);
		}
	}

	private static int port(String name, int def) {
		return Integer.parseInt(System.getProperty(name, String.valueOf(def)));
	}

	private void open() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, port("http.proxyPort", 18080)), 0);
		http.createContext("/", this::handleHttp);
		http.setExecutor(pool);
		http.start();
		messageServer = new ServerSocket(port("message.port", 18350), 50, lo);
		talkServer = new ServerSocket(port("talk.port", 18360), 50, lo);
		pool.execute(() -> accept(messageServer, false));
		pool.execute(() -> accept(talkServer, true));
		holder = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// interrupted (from any class loader): stop
			}
			stop();
		}, HOLDER);
		holder.setDaemon(true);
		holder.start();
	}

	public void stop() {
		synchronized (StubBackend.class) {
			if (stopped) return;
			stopped = true;
			if (instance == this) instance = null;
		}
		if (http != null) http.stop(0);
		close(messageServer);
		close(talkServer);
		for (Conn c : online.values()) close(c.socket);
		for (Conn c : talkers) close(c.socket);
		pool.shutdownNow();
		if (holder != null && Thread.currentThread() != holder) holder.interrupt();
	}

	private static void close(Closeable c) {
		try {
			if (c != null) c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private synchronized void loadSeed() throws IOException {
		InputStream in = StubBackend.class.getResourceAsStream("seed.json");
		if (in == null) in = new FileInputStream("stubs/server/com/solratia/stub/seed.json");
		Seed seed;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = gson.fromJson(r, Seed.class);
		}
		users.clear();
		quns.clear();
		ads.clear();
		for (User u : seed.users) {
			users.put(u.id, u);
			if (u.icon != null && u.icon.startsWith(FILE_URL)) files.put(u.icon.substring(FILE_URL.length()), jpeg(picture(64, 64, u.id)));
		}
		for (Qun q : seed.quns) quns.put(q.id, q);
		for (Ad a : seed.ads) {
			ads.put(a.id, a);
			adImages.put(a.id, jpeg(picture(320, 480, a.id)));
		}
		customerService = seed.customerService;
	}

	// ---------------------------------------------------------------- HTTP

	private void handleHttp(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, Upload> up = new LinkedHashMap<String, Upload>();
			parseForm(uri.getRawQuery(), p);
			readBody(ex, p, up);
			if (!path.startsWith("/wego/")) {
				reply(ex, 404, "text/plain", bytes("not found"));
				return;
			}
			String page = path.substring(6);
			Map<String, String> rec = new LinkedHashMap<String, String>(p);
			for (Map.Entry<String, Upload> e : up.entrySet()) rec.put(e.getKey(), e.getValue().filename);
			synchronized (this) {
				lastParams.put(page, rec);
			}
			if (page.startsWith("file/")) {
				byte[] data;
				synchronized (this) {
					data = files.get(page.substring(5));
				}
				if (data == null) reply(ex, 404, "text/plain", bytes("no file"));
				else reply(ex, 200, page.endsWith(".jpg") || page.endsWith(".jpeg") ? "image/jpeg" : page.endsWith(".png") ? "image/png" : "application/octet-stream", data);
			} else if (page.equals("appStartUpAdQuery.html")) {
				json(ex, adQuery());
			} else if (page.equals("appStartUpAdDownload.html")) {
				byte[] data;
				synchronized (this) {
					data = adImages.get(num(p.get("id")));
				}
				if (data == null) reply(ex, 404, "text/plain", bytes("no ad"));
				else reply(ex, 200, "image/jpeg", data);
			} else if (page.equals("userInfo.html")) {
				json(ex, userInfo(num(p.containsKey("userId") ? p.get("userId") : p.get("wegoUserId"))));
			} else if (page.equals("qunInfo.html")) {
				json(ex, qunInfo(num(p.containsKey("qunId") ? p.get("qunId") : p.get("toId"))));
			} else if (page.equals("uploadPhoto.html") || page.equals("uploadAudio.html")) {
				json(ex, upload(page.equals("uploadPhoto.html"), p, up.get("file")));
			} else if (page.equals("uploadTempFile.html")) {
				synchronized (this) {
					for (Upload u : up.values()) files.put(safe(u.filename), u.data);
				}
				reply(ex, 200, "text/plain", bytes(up.isEmpty() ? "0" : "1"));
			} else if (page.equals("aliAppPaySign.html")) {
				Matcher fee = Pattern.compile("total_fee=\"([0-9.]+)\"").matcher(String.valueOf(p.get("orderInfo")));
				if (!fee.find() || !(Double.parseDouble(fee.group(1)) >= 0.01)) {
					reply(ex, 400, "text/plain", bytes("total_fee must be at least 0.01"));
					return;
				}
				Signature s = Signature.getInstance("SHA1withRSA");
				s.initSign(aliKey.getPrivate());
				s.update(bytes(p.get("orderInfo")));
				reply(ex, 200, "text/plain", bytes(Base64.getEncoder().encodeToString(s.sign())));
			} else if (page.equals("weixinAppPayOrder.html")) {
				json(ex, wxOrder());
			} else if (page.endsWith(".html")) {
				String q = uri.getRawQuery();
				synchronized (this) {
					actions.add(q == null ? page : page + "?" + q);
				}
				reply(ex, 200, "text/plain", bytes("1"));
			} else {
				reply(ex, 404, "text/plain", bytes("not found"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", bytes(String.valueOf(e)));
		}
	}

	private synchronized Map<String, String> adQuery() {
		StringBuilder idList = new StringBuilder(), nameList = new StringBuilder();
		for (Ad a : ads.values()) {
			idList.append(idList.length() > 0 ? "," : "").append(a.id);
			nameList.append(nameList.length() > 0 ? "," : "").append(a.name);
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("result", ads.isEmpty() ? "0" : "1");
		m.put("ids", idList.toString());
		m.put("names", nameList.toString());
		return m;
	}

	private synchronized Map<String, Object> userInfo(long id) {
		User u = users.get(id);
		Map<String, Object> m = result(u != null, "用户不存在");
		if (u != null) {
			m.put("id", u.id);
			m.put("name", u.name);
			m.put("icon", u.icon);
		}
		return m;
	}

	/** The group with its members and their last positions (QunInfo JSON). */
	private synchronized Map<String, Object> qunInfo(long id) {
		Qun q = quns.get(id);
		Map<String, Object> m = result(q != null, "群不存在");
		if (q != null) {
			List<User> list = new ArrayList<User>();
			for (Long uid : q.members) if (users.containsKey(uid)) list.add(users.get(uid));
			m.put("id", q.id);
			m.put("name", q.name);
			m.put("users", list);
		}
		return m;
	}

	private static Map<String, Object> result(boolean ok, String error) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("isOK", ok);
		m.put("errorMsg", ok ? "" : error);
		return m;
	}

	/** uploadPhoto (original uuid1, thumbnail uuid2) or uploadAudio (uuid.pcm): store, deliver, answer. */
	private Map<String, String> upload(boolean photo, Map<String, String> p, Upload file) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (file == null || file.data == null) {
			m.put("resultCode", "0");
			return m;
		}
		String uuid = p.get("uuid");
		Msg msg;
		if (photo) {
			String orig = safe(p.get("uuid1")) + ext(file.filename, ".jpg"), thumb = safe(p.get("uuid2")) + ".jpg";
			byte[] small = thumbnail(file.data, 160);
			synchronized (this) {
				files.put(orig, file.data);
				files.put(thumb, small);
			}
			msg = post(num(p.get("id")), (int) num(p.get("flag")), num(p.get("to")), 2, uuid, null, FILE_URL + thumb, FILE_URL + orig, 0);
		} else {
			String name = safe(uuid) + ext(file.filename, ".pcm");
			synchronized (this) {
				files.put(name, file.data);
			}
			msg = post(num(p.get("id")), (int) num(p.get("flag")), num(p.get("to")), 3, uuid, null, FILE_URL + name, null, (int) num(p.get("audioTimeSecond")));
		}
		m.put("resultCode", "1");
		m.put("uuid", uuid);
		m.put("time", time(msg.createTime));
		return m;
	}

	private Map<String, String> wxOrder() throws Exception {
		Map<String, String> m = new TreeMap<String, String>();
		m.put("appid", WX_APP_ID);
		m.put("partnerid", WX_PARTNER_ID);
		// The prepay id is built here from the current clock and a counter. A real prepay id is
		// issued by WeChat's order API, and WeChat does not accept ids it did not issue.
		m.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orders.incrementAndGet());
		m.put("noncestr", hex(16));
		m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		sb.append("key=").append(wxKey);
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes(sb.toString()))) sign.append(String.format("%02X", b));
		m.put("sign", sign.toString());
		return m;
	}

	private void json(HttpExchange ex, Object o) throws IOException {
		reply(ex, 200, "application/json", bytes(gson.toJson(o)));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type.startsWith("image") || type.endsWith("stream") ? type : type + ";charset=UTF-8");
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, Upload> up) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0) return;
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, up);
		else parseForm(new String(body, StandardCharsets.UTF_8), p);
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> up) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0) break;
			if (headEnd >= 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
				if (n.find()) {
					if (f.find()) {
						Upload u = new Upload();
						u.filename = f.group(1);
						u.data = data;
						up.put(n.group(1), u);
					} else {
						p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- message server

	private void accept(ServerSocket server, boolean talk) {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				pool.execute(() -> {
					try {
						if (talk) talk(s);
						else messages(s);
					} catch (Exception e) {
						// connection ended
					} finally {
						close(s);
					}
				});
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void messages(Socket s) throws IOException {
		Conn c = new Conn(s);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().isEmpty()) continue;
				try {
					command(c, gson.fromJson(line, MAP));
				} catch (Exception e) {
					System.err.println("stub backend: bad command " + line + ": " + e);
				}
			}
		} finally {
			online.remove(c.user, c);
		}
	}

	private void command(Conn c, Map<String, String> m) throws IOException {
		String type = m.get("type");
		if ("login".equals(type)) {
			c.user = num(m.get("id"));
			online.put(c.user, c);
			return;
		}
		if (c.user == 0 || type == null) return;
		Map<String, String> r = new LinkedHashMap<String, String>();
		if (type.equals("syncCustomerService")) {
			r.put("type", type);
			r.put("messages", gson.toJson(customerServiceList(m.containsKey("id") ? num(m.get("id")) : c.user)));
		} else if (type.equals("syncMessage")) {
			r.put("type", type);
			r.put("messages", gson.toJson(page((int) num(m.get("flag")), num(m.get("toId")), m.containsKey("myId") ? num(m.get("myId")) : c.user, num(m.get("lastMessageId")))));
		} else if (type.equals("clearUnReadMessage")) {
			synchronized (this) {
				unread.remove(key(m.containsKey("myId") ? num(m.get("myId")) : c.user, (int) num(m.get("flag")), num(m.get("toId"))));
			}
		} else if (type.equals("text") || type.equals("location")) {
			Msg msg = post(c.user, (int) num(m.get("flag")), num(m.get("to")), type.equals("text") ? 1 : 5, m.get("uuid"), m.get("content"), null, null, 0);
			r.put("type", "sendMessageSuccess");
			r.put("uuid", msg.uuid);
			r.put("time", time(msg.createTime));
		} else if (type.equals("motorcade")) {
			r.put("type", "updateMotorcade");
			r.put("qun", gson.toJson(qunInfo(num(m.get("motorcade")))));
		} else if (type.equals("position")) {
			synchronized (this) {
				User u = users.get(c.user);
				if (u != null) {
					u.latitude = m.get("latitude");
					u.longitude = m.get("longitude");
					u.city = m.get("city");
					u.addr = m.get("addr");
				}
			}
		}
		if (!r.isEmpty()) send(c, r);
	}

	/** Latest message per customer-service conversation of id, oldest first; fromId/fromName/thumbnail name the peer. */
	private synchronized List<Msg> customerServiceList(long id) {
		Map<Long, Msg> last = new HashMap<Long, Msg>();
		for (Msg m : messages) {
			if (m.flag == 3 && (m.fromId == id || m.toId == id)) last.put(m.fromId == id ? m.toId : m.fromId, m);
		}
		List<Msg> list = new ArrayList<Msg>();
		for (Map.Entry<Long, Msg> e : last.entrySet()) {
			Msg m = gson.fromJson(gson.toJson(e.getValue()), Msg.class);
			User peer = users.get(e.getKey());
			m.fromId = e.getKey();
			m.fromName = peer == null ? String.valueOf(e.getKey()) : peer.name;
			m.thumbnail = peer == null ? null : peer.icon;
			list.add(m);
		}
		list.sort((a, b) -> Long.compare(a.id, b.id));
		return list;
	}

	/** Up to 10 messages of the conversation older than lastId (0 = latest), newest first. */
	private synchronized List<Msg> page(int flag, long toId, long me, long lastId) {
		List<Msg> list = new ArrayList<Msg>();
		for (int i = messages.size() - 1; i >= 0 && list.size() < 10; i--) {
			Msg m = messages.get(i);
			if (m.flag != flag || (lastId > 0 && m.id >= lastId)) continue;
			boolean mine = flag == 2 ? m.toId == toId : (m.fromId == me && m.toId == toId) || (m.fromId == toId && m.toId == me);
			if (mine) list.add(m);
		}
		return list;
	}

	/** Stores a message and delivers it as newMessage to the recipient(s): user to (flag 1, 3) or the other members of qun to (flag 2). */
	private Msg post(long from, int flag, long to, int type, String uuid, String content, String thumb, String orig, int seconds) throws IOException {
		Msg m = new Msg();
		List<Long> recipients = new ArrayList<Long>();
		synchronized (this) {
			m.id = ids.incrementAndGet();
			m.uuid = uuid == null ? UUID.randomUUID().toString() : uuid;
			m.type = type;
			m.flag = flag;
			m.fromId = from;
			m.toId = to;
			m.content = content;
			m.thumbnail = thumb;
			m.original = orig;
			m.audioTimeSecond = seconds;
			m.createTime = new Date(System.currentTimeMillis() / 1000 * 1000);
			User u = users.get(from);
			m.fromName = u == null ? String.valueOf(from) : u.name;
			messages.add(m);
			if (flag == 2) {
				if (quns.containsKey(to)) recipients.addAll(quns.get(to).members);
			} else {
				recipients.add(to);
			}
			recipients.remove(from);
			for (Long id : recipients) unread.merge(key(id, flag, flag == 2 ? to : from), 1, Integer::sum);
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("type", "newMessage");
		r.put("message", gson.toJson(m));
		for (Long id : recipients) {
			Conn c = online.get(id);
			if (c != null) send(c, r);
		}
		return m;
	}

	private void send(Conn c, Map<String, String> m) throws IOException {
		synchronized (c) {
			c.out.write(bytes(gson.toJson(m) + "\n"));
			c.out.flush();
		}
		synchronized (this) {
			sent.computeIfAbsent(c.user, k -> new ArrayList<Map<String, String>>()).add(m);
		}
	}

	// ---------------------------------------------------------------- talk relay

	/** Handshake: one JSON object {id, motorcade} (no line end); then every chunk goes to the other members of that motorcade. */
	private void talk(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		ByteArrayOutputStream hs = new ByteArrayOutputStream();
		int depth = 0;
		boolean str = false, esc = false;
		for (int b; ; ) {
			if ((b = in.read()) < 0 || hs.size() > 4096) return;
			if (depth == 0 && b != '{') continue;
			hs.write(b);
			if (str) {
				if (esc) esc = false;
				else if (b == '\\') esc = true;
				else if (b == '"') str = false;
			} else if (b == '"') {
				str = true;
			} else if (b == '{') {
				depth++;
			} else if (b == '}' && --depth == 0) {
				break;
			}
		}
		Map<String, String> h = gson.fromJson(hs.toString(StandardCharsets.UTF_8), MAP);
		Conn c = new Conn(s);
		c.user = num(h.get("id"));
		c.motorcade = num(h.get("motorcade"));
		talkers.add(c);
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				for (Conn o : talkers) {
					if (o == c || o.motorcade != c.motorcade || o.user == c.user) continue;
					try {
						synchronized (o) {
							o.out.write(buf, 0, n);
							o.out.flush();
						}
					} catch (IOException e) {
						talkers.remove(o);
						close(o.socket);
					}
				}
			}
		} finally {
			talkers.remove(c);
		}
	}

	// ---------------------------------------------------------------- helpers for tests

	/** Sends map (e.g. type newNotification, confirmDialag, confirmDialags) to the user's message connection. */
	public boolean push(String userId, Map<String, String> map) throws IOException {
		Conn c = online.get(num(userId));
		if (c == null) return false;
		send(c, new LinkedHashMap<String, String>(map));
		return true;
	}

	/** As if user from sent a text message (flag 1 private, 2 group, 3 customer service) to to. */
	public Msg sendText(long from, int flag, long to, String content) throws IOException {
		return post(from, flag, to, 1, null, content, null, null, 0);
	}

	public boolean isOnline(long userId) {
		return online.containsKey(userId);
	}

	/** Everything the message server wrote to this user, oldest first. */
	public synchronized List<Map<String, String>> sent(long userId) {
		return new ArrayList<Map<String, String>>(sent.getOrDefault(userId, Collections.<Map<String, String>>emptyList()));
	}

	public synchronized List<Msg> messages() {
		return new ArrayList<Msg>(messages);
	}

	/** Stored files (uploads, temp files, icons) by name, as served under FILE_URL. */
	public synchronized Map<String, byte[]> files() {
		return new TreeMap<String, byte[]>(files);
	}

	/** Confirm actions posted, as "page.html?query". */
	public synchronized List<String> actions() {
		return new ArrayList<String>(actions);
	}

	/** Parameters of the last request to a page (e.g. "aliAppPaySign.html"); file fields give the file name. */
	public synchronized Map<String, String> lastParams(String page) {
		return lastParams.get(page);
	}

	public synchronized int unread(long userId, int flag, long peer) {
		return unread.getOrDefault(key(userId, flag, peer), 0);
	}

	public synchronized User user(long id) {
		return users.get(id);
	}

	public List<Long> talkMembers(long motorcade) {
		List<Long> list = new ArrayList<Long>();
		for (Conn c : talkers) if (c.motorcade == motorcade) list.add(c.user);
		return list;
	}

	public boolean verifyAliSign(String orderInfo, String sign) throws GeneralSecurityException {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(aliKey.getPublic());
		s.update(bytes(orderInfo));
		return s.verify(Base64.getDecoder().decode(sign));
	}

	public long customerServiceId() {
		return customerService;
	}

	/** Replaces the current start-up ads, id -> name in order (names as given, unchecked); reset() restores the seed's. */
	public synchronized void setAds(Map<Long, String> list) throws IOException {
		ads.clear();
		for (Map.Entry<Long, String> e : list.entrySet()) {
			Ad a = new Ad();
			a.id = e.getKey();
			a.name = e.getValue();
			ads.put(a.id, a);
			if (!adImages.containsKey(a.id)) adImages.put(a.id, jpeg(picture(320, 480, a.id)));
		}
	}

	/** Back to the seed: messages, files, logs and positions cleared; connections stay. */
	public synchronized void reset() throws IOException {
		messages.clear();
		files.clear();
		unread.clear();
		sent.clear();
		lastParams.clear();
		actions.clear();
		loadSeed();
	}

	// ---------------------------------------------------------------- small things

	private static String key(long user, int flag, long peer) {
		return user + ":" + flag + ":" + peer;
	}

	private static long num(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	private static byte[] bytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
	}

	private static String safe(String s) {
		return s == null || s.isEmpty() ? UUID.randomUUID().toString() : s.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "_");
	}

	private static String ext(String filename, String def) {
		int i = filename == null ? -1 : filename.lastIndexOf('.');
		return i < 0 || i == filename.length() - 1 ? def : "." + safe(filename.substring(i + 1));
	}

	private static String hex(int n) {
		byte[] b = new byte[n];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** A plain checkered picture, coloured by seed. */
	private static BufferedImage picture(int w, int h, long seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int base = (int) (seed * 2654435761L) & 0xffffff;
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, ((x / 16 + y / 16) % 2 == 0) ? base : base ^ 0x404040);
		return img;
	}

	private static byte[] jpeg(BufferedImage img) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bo);
		return bo.toByteArray();
	}

	/** The picture scaled to at most max px a side (JPEG); the bytes as given when they are no picture. */
	private static byte[] thumbnail(byte[] data, int max) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (src == null) return data;
		double scale = Math.max(1.0, Math.max(src.getWidth(), src.getHeight()) / (double) max);
		int w = Math.max(1, (int) (src.getWidth() / scale)), h = Math.max(1, (int) (src.getHeight() / scale));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) dst.setRGB(x, y, src.getRGB((int) (x * scale), (int) (y * scale)));
		return jpeg(dst);
	}
}
