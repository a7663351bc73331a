/*
 * 后台替身 (stand-in): replaces the app's backend, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's /beauty/v1.2/interface/<endpoint> calls, the picture
 * upload (/beauty/interface/picture/upload) and the picture URLs StorageUtil.getPid2Url builds, with its
 * state in memory and its catalogue and a few users with diaries from stubs/backend/seed.json.
 * It binds 127.0.0.1 on a free port; the app reaches it through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port(); for https URLs https.proxyHost=127.0.0.1,
 * https.proxyPort=tlsProxyPort(), where each CONNECT tunnel leads to the same handler over TLS, with a
 * certificate for the app's hosts made at start that trustStore() holds), so the hosts in the app's URLs
 * stay as written and requests are dispatched on the path alone. The verify code of login/getcode is printed to stdout
 * (it stands in for the SMS) and readable with codeFor(mobile).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {

	public static final int SUCCESS = 100000;
	public static final int BAD_REQUEST = 100001;
	public static final int NOT_LOGIN = 100002;
	public static final int BAD_CODE = 100003;
	public static final int NOT_FOUND = 100004;

	private static final String API = "/beauty/v1.2/interface/";
	private static final String SEED = "stubs/backend/seed.json";
	private static final int COUNT = 10;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final List<String> LOGIN_ONLY = Arrays.asList("account/profile/update", "statuses/update",
			"statuses/destroy", "comments/update", "likes/update", "likes/destroy", "likes/object/list",
			"friendships/create", "friendships/destroy", "messages/list");

	private static class User {
		String uid, mobile, name, avatar = "", weibo = "", wechat = "", qq = "";
		int gender;
		boolean isNew;
	}

	private static class Status {
		String id, uid, text, areaId, hospitalId, doctorId, score, certificate;
		JSONArray pics;
		long time;
	}

	/** 喜欢、关注、评论、消息共用：from 发出者，to 对方（日记作者、被关注者、消息接收者），sid 日记 */
	private static class Item {
		String id, from, to, sid, text;
		int type;
		long time;
	}

	/** The hosts the app's https URLs name; the certificate made at start is for them. */
	private static final String HOSTS = "dns:api.example,dns:www.api-host.example,dns:www.app-host.example,"
			+ "dns:www.app.example,dns:uppic.app.example,dns:www.app-server.example,dns:uppic.app-server.example,"
			+ "dns:www.diaryapp.example,dns:uppic.diaryapp.example,dns:www.service.example,dns:www.beautydiary.example";
	private static final String PASSWORD = "backend";

	private HttpServer server;
	private HttpsServer tls;
	private ServerSocket tunnel;
	private File trustStore;
	private final JSONObject seed;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Status> statuses = new LinkedHashMap<String, Status>();
	private final List<Item> likes = new ArrayList<Item>();
	private final List<Item> follows = new ArrayList<Item>();
	private final List<Item> comments = new ArrayList<Item>();
	private final List<Item> messages = new ArrayList<Item>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final List<String> plainCalls = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1000;

	/** 读入种子数据，在 127.0.0.1 的空闲端口上启动 */
	public static BackendServer start() {
		try {
			BackendServer backend = new BackendServer(new JSONObject(readSeed()));
			backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			backend.server.createContext("/", backend);
			backend.server.start();
			backend.startTls();
			return backend;
		} catch (Exception e) {
			throw new RuntimeException("backend stand-in failed to start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The proxy port for https URLs: it answers CONNECT and tunnels to this server over TLS. */
	public int tlsProxyPort() {
		return tunnel.getLocalPort();
	}

	/** A PKCS12 store (password "backend") holding the certificate the TLS side shows. */
	public File trustStore() {
		return trustStore;
	}

	/** Makes a key and certificate for HOSTS with the JDK's keytool, then starts the TLS side and the tunnel. */
	private void startTls() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("backend").toFile();
		File keys = new File(dir, "keys.p12");
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=backend",
				"-ext", "SAN=" + HOSTS, "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD)
				.redirectErrorStream(true).start();
		readAll(keytool.getInputStream());
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("backend", keyStore.getCertificate("backend"));
		trustStore = new File(dir, "trust.p12");
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trusted.store(out, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// JSSE sets up its key exchange groups once: here, before the host puts a provider of its own first
		SSLEngine hello = ssl.createSSLEngine();
		hello.setUseClientMode(true);
		hello.wrap(java.nio.ByteBuffer.allocate(0), java.nio.ByteBuffer.allocate(hello.getSession().getPacketBufferSize()));
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tls.createContext("/", this);
		tls.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true) {
				Socket client = tunnel.accept();
				daemon(() -> connect(client));
			}
		});
	}

	/** One CONNECT: reads the request head, answers 200 and pipes the bytes both ways to the TLS side. */
	private void connect(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		for (int last = 0, c; last != 0x0d0a0d0a; last = (last << 8) | c) {
			if ((c = in.read()) < 0) {
				client.close();
				return;
			}
		}
		Socket server = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN1));
		daemon(() -> pipe(server.getInputStream(), client));
		pipe(in, server);
	}

	private static void pipe(InputStream in, Socket to) throws IOException {
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) > 0;) {
				to.getOutputStream().write(buffer, 0, n);
			}
		} finally {
			to.close();
		}
	}

	private interface Work {
		void run() throws Exception;
	}

	private static void daemon(Work work) {
		Thread thread = new Thread(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// a closed tunnel ends its threads
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// ---- 测试读取的状态 ----

	/** 最近一次为该手机号生成、还没用过的验证码（代替短信），没有则为 null */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	/** 不经 TLS（http 代理端口）收到的接口和上传路径，按收到的顺序 */
	public synchronized List<String> plainCalls() {
		return new ArrayList<String>(plainCalls);
	}

	/** 收到的意见反馈内容，按收到的顺序 */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** 日记存下的字段（uid、text、area_id、hospital_id、doctor_id、score、certificate、pics），已删除或不存在为 null */
	public synchronized JSONObject statusRecord(String id) {
		Status s = statuses.get(id);
		try {
			return s == null ? null : new JSONObject().put("id", s.id).put("uid", s.uid).put("text", s.text)
					.put("area_id", s.areaId).put("hospital_id", s.hospitalId).put("doctor_id", s.doctorId)
					.put("score", s.score).put("certificate", s.certificate).put("pics", new JSONArray(s.pics.toString()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- 种子 ----

	/** stubs/backend/seed.json：从 user.dir 往上找，找不到再从类路径读 */
	private static String readSeed() throws IOException {
		for (File dir = new File(System.getProperty("user.dir")); dir != null; dir = dir.getParentFile()) {
			File file = new File(dir, SEED);
			if (file.isFile()) {
				return new String(java.nio.file.Files.readAllBytes(file.toPath()), UTF8);
			}
		}
		InputStream in = BackendServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException(SEED + " not found");
		}
		return new String(readAll(in), UTF8);
	}

	private BackendServer(JSONObject seed) throws JSONException, ParseException {
		this.seed = seed;
		JSONArray array = seed.getJSONArray("users");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			User u = new User();
			u.uid = o.getString("uid");
			u.mobile = o.getString("mobile");
			u.name = o.getString("name");
			u.gender = o.optInt("gender");
			u.avatar = o.optString("avatar");
			users.put(u.uid, u);
		}
		array = seed.getJSONArray("statuses");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Status s = new Status();
			s.id = o.getString("id");
			s.uid = o.getString("uid");
			s.text = o.getString("text");
			s.time = dateFormat().parse(o.getString("created_at")).getTime();
			s.pics = o.getJSONArray("pics");
			s.areaId = o.optString("area_id");
			s.hospitalId = o.optString("hospital_id");
			s.doctorId = o.optString("doctor_id");
			s.score = o.optString("score");
			s.certificate = o.optString("certificate");
			statuses.put(s.id, s);
		}
		// 种子里的关注、喜欢、评论走与请求相同的代码，计数和消息随之生成
		array = seed.getJSONArray("follows");
		for (int i = 0; i < array.length(); i++) {
			toggle(follows, item(array.getJSONArray(i).getString(0), array.getJSONArray(i).getString(1), "", "", 3), true);
		}
		array = seed.getJSONArray("likes");
		for (int i = 0; i < array.length(); i++) {
			Status s = statuses.get(array.getJSONArray(i).getString(1));
			toggle(likes, item(array.getJSONArray(i).getString(0), s.uid, s.id, "", 1), true);
		}
		array = seed.getJSONArray("comments");
		for (int i = 0; i < array.length(); i++) {
			comment(array.getJSONArray(i).getString(1), statuses.get(array.getJSONArray(i).getString(0)),
					array.getJSONArray(i).getString(2));
		}
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			Map<String, String> q = parseQuery(uri.getRawQuery());
			if (!(ex instanceof HttpsExchange) && (path.endsWith("/picture/upload") || path.startsWith(API))) {
				synchronized (this) {
					plainCalls.add(path);
				}
			}
			if (path.endsWith("/picture/upload")) {
				body = upload(q, readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type")).toString().getBytes(UTF8);
			} else if (path.startsWith(API)) {
				body = api(path.substring(API.length()).replaceAll("/$", ""), q).toString().getBytes(UTF8);
			} else {
				// 图片地址（picture/show?pid=…，或第三方头像之类的别的地址）
				body = picture(q.containsKey("pid") ? q.get("pid") : path, "large".equals(q.get("size")));
				type = body[0] == (byte) 0xff ? "image/jpeg" : body[0] == 'G' ? "image/gif" : "image/png";
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = fail(BAD_REQUEST, "请求错误").toString().getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject api(String endpoint, Map<String, String> q) throws JSONException {
		User viewer = viewer(q);
		if (viewer == null && LOGIN_ONLY.contains(endpoint)) {
			return fail(NOT_LOGIN, "请先登录");
		}
		String uid = p(q, "uid").isEmpty() && viewer != null ? viewer.uid : p(q, "uid");
		Status status = statuses.get(p(q, endpoint.startsWith("likes/") ? "object_id" : "status_id"));
		switch (endpoint) {
		case "login/getcode":
			return getCode(q, viewer);
		case "login":
			return login(q);
		case "account/profile/update":
			return updateProfile(q, viewer);
		case "account/show":
			return accountShow(q, viewer, users.get(uid));
		case "statuses/update":
			return release(q, viewer);
		case "statuses/destroy":
			return destroy(viewer, status);
		case "statuses/timeline/home":
			return feeds(q, viewer, statusesWhere(null, null, null, 0), true);
		case "category/status":
			return feeds(q, viewer, statusesWhere(null, null, p(q, "category_id"), pi(q, "level", 0)), false);
		case "statuses/search":
			boolean none = p(q, "keyword").trim().isEmpty() && p(q, "category_id").isEmpty();
			return succ(statusPage(q, viewer, none ? new ArrayList<Status>()
					: statusesWhere(null, p(q, "keyword").trim(), p(q, "category_id"), 0)));
		case "likes/object/list":
			List<Status> liked = new ArrayList<Status>();
			for (Item like : newest(where(likes, viewer.uid, null, null))) {
				liked.add(statuses.get(like.sid));
			}
			return succ(statusPage(q, viewer, liked));
		case "pages/status":
			// 已删除或不存在的日记：data 为空，页面显示“已删除”
			return succ(status == null ? new JSONObject() : commentPage(q, viewer, status).put("status", statusJson(status, viewer)));
		case "comments/list":
			return status == null ? fail(NOT_FOUND, "日记不存在") : succ(commentPage(q, viewer, status));
		case "comments/update":
			if (status == null) {
				return fail(NOT_FOUND, "日记不存在");
			} else if (p(q, "content").trim().isEmpty()) {
				return fail(BAD_REQUEST, "评论内容不能为空");
			}
			Item c = comment(viewer.uid, status, p(q, "content"));
			return succ(new JSONObject().put("perform", 1).put("id", c.id).put("comment", commentJson(c, viewer)));
		case "likes/update":
		case "likes/destroy":
			if (status == null) {
				return fail(NOT_FOUND, "日记不存在");
			}
			boolean liking = toggle(likes, item(viewer.uid, status.uid, status.id, "", 1), endpoint.equals("likes/update"));
			return succ(new JSONObject().put("perform", liking ? 1 : 0).put("like_count", where(likes, null, null, status.id).size()));
		case "friendships/create":
		case "friendships/destroy":
			if (!users.containsKey(uid)) {
				return fail(NOT_FOUND, "用户不存在");
			}
			// 不能关注自己
			boolean following = !uid.equals(viewer.uid)
					&& toggle(follows, item(viewer.uid, uid, "", "", 3), endpoint.equals("friendships/create"));
			return succ(new JSONObject().put("perform", following ? 1 : 0));
		case "friendships/friends":
		case "friendships/followers":
			return users.containsKey(uid) ? userList(q, viewer, uid, endpoint.endsWith("friends")) : fail(NOT_FOUND, "用户不存在");
		case "messages/list":
			return messageList(q, viewer);
		case "suggestions/top":
			return suggest(p(q, "keyword").trim());
		case "suggestions/hot/tags/searched":
			// cates 是一级分类，每个都带 sub（子分类）
			return succ(new JSONObject().put("hottags", seed.getJSONArray("hottags")).put("cates", seed.getJSONArray("categories")));
		case "category/all":
			return succ(new JSONObject().put("list", seed.getJSONArray("categories")));
		case "area/recommend":
			return succ(seed.getJSONObject("cities"));
		case "area/hospital":
			List<JSONObject> hospitals = new ArrayList<JSONObject>();
			JSONArray all = seed.getJSONArray("hospitals");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("area_id").equals(p(q, "area_id"))) {
					hospitals.add(all.getJSONObject(i));
				}
			}
			JSONObject data = new JSONObject();
			return succ(data.put("list", new JSONArray(page(hospitals, q, COUNT, data))));
		case "hospital/doctor":
			return succ(new JSONObject().put("list", doctorsOf(p(q, "hospital_id"))));
		case "hospital/show":
			return hospitalShow(q, viewer, find("hospitals", p(q, "hospital_id")));
		case "feedbacks/update":
			if (p(q, "content").trim().isEmpty()) {
				return fail(BAD_REQUEST, "请输入反馈内容");
			}
			feedbacks.add(p(q, "content").trim());
			System.out.println("[BackendServer] 意见反馈 " + (viewer == null ? "" : viewer.uid) + ": " + p(q, "content").trim());
			return succ(new JSONObject().put("perform", 1));
		}
		return fail(BAD_REQUEST, "未知接口");
	}

	// ---- 登录与资料 ----

	private JSONObject getCode(Map<String, String> q, User viewer) throws JSONException {
		String mobile = p(q, "mobile");
		if (!mobile.matches("1\\d{10}")) {
			return fail(BAD_REQUEST, "手机号格式错误");
		}
		String code = String.format(Locale.US, "%04d", random.nextInt(10000));
		codes.put(mobile, code);
		System.out.println("[BackendServer] 短信验证码 " + mobile + ": " + code);
		// 修改手机号（type 非 0）时，号码已属于别的帐号即为已绑定
		User owner = userWhere(mobile, null);
		boolean changing = !p(q, "type").isEmpty() && !p(q, "type").equals("0");
		return succ(new JSONObject().put("binded", changing && owner != null && owner != viewer));
	}

	/** 验证码对了就按手机号（或第三方帐号）找到或新建用户，发 token */
	private JSONObject login(Map<String, String> q) throws JSONException {
		String mobile = p(q, "mobile");
		if (p(q, "code").isEmpty() || !p(q, "code").equals(codes.get(mobile))) {
			return fail(BAD_CODE, "验证码错误");
		}
		codes.remove(mobile);
		User u = userWhere(mobile, null);
		for (Iterator<User> it = users.values().iterator(); u == null && it.hasNext();) {
			User other = it.next();
			if ((!p(q, "weibo").isEmpty() && p(q, "weibo").equals(other.weibo))
					|| (!p(q, "wechat").isEmpty() && p(q, "wechat").equals(other.wechat))
					|| (!p(q, "qq").isEmpty() && p(q, "qq").equals(other.qq))) {
				u = other;
			}
		}
		if (u == null) {
			u = new User();
			u.uid = newId();
			u.name = p(q, "name").isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : p(q, "name");
			u.gender = pi(q, "gender", 0);
			u.avatar = p(q, "avatar_url");
			u.weibo = p(q, "weibo");
			u.wechat = p(q, "wechat");
			u.qq = p(q, "qq");
			u.isNew = true;
			users.put(u.uid, u);
		}
		u.mobile = mobile;
		String secret = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(secret, u.uid);
		String plain = "u=" + u.uid + "&m=" + mobile + "&t=" + System.currentTimeMillis() / 1000 + "&i=&s=" + secret;
		return succ(userJson(u, u).put("token", Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(UTF8))));
	}

	/** token 参数：URL 安全 base64 的 "u=..&m=..&t=..&i=..&s=.."（也接受明文）；s 是登录时发出的密钥 */
	private User viewer(Map<String, String> q) {
		String plain = p(q, "token").replaceAll("\\s", "");
		try {
			if (!plain.contains("u=")) {
				plain = new String(Base64.getUrlDecoder().decode(plain.replace('+', '-').replace('/', '_').replace("=", "")), UTF8);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		Map<String, String> map = parseQuery(plain);
		String uid = map.get("u");
		return uid != null && uid.equals(sessions.get(map.get("s"))) ? users.get(uid) : null;
	}

	/** 昵称被别人用了：duplicate_name 并建议一个新昵称；否则改昵称、性别、头像和第三方帐号 */
	private JSONObject updateProfile(Map<String, String> q, User viewer) throws JSONException {
		String name = p(q, "name");
		if (!name.isEmpty() && userWhere(null, name) != null && userWhere(null, name) != viewer) {
			String suggested = name;
			while (userWhere(null, suggested) != null) {
				suggested = name + (10 + random.nextInt(90));
			}
			return succ(new JSONObject().put("duplicate_name", true).put("suggested_name", suggested).put("avatar", viewer.avatar));
		}
		viewer.name = name.isEmpty() ? viewer.name : name;
		viewer.gender = pi(q, "gender", 0) == 1 || pi(q, "gender", 0) == 2 ? pi(q, "gender", 0) : viewer.gender;
		viewer.avatar = p(q, "avatar_pid").isEmpty() ? viewer.avatar : p(q, "avatar_pid");
		viewer.weibo = p(q, "weibo").isEmpty() ? viewer.weibo : p(q, "weibo");
		viewer.wechat = p(q, "weixin").isEmpty() ? viewer.wechat : p(q, "weixin");
		viewer.qq = p(q, "qq").isEmpty() ? viewer.qq : p(q, "qq");
		viewer.isNew = false;
		return succ(new JSONObject().put("duplicate_name", false).put("suggested_name", "").put("avatar", viewer.avatar));
	}

	// ---- 图片 ----

	private synchronized JSONObject upload(Map<String, String> q, byte[] body, String contentType) throws JSONException {
		if (viewer(q) == null) {
			return fail(NOT_LOGIN, "请先登录");
		}
		byte[] data = filePart(body, contentType);
		if (data.length == 0) {
			return fail(BAD_REQUEST, "没有图片");
		}
		String pid;
		do {
			pid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		} while (pictures.containsKey(pid));
		pictures.put(pid, data);
		return succ(new JSONObject().put("pid", pid));
	}

	/** multipart 里名为 picture 的部分（或第一个文件部分）；不是 multipart 时就是整个请求体 */
	private static byte[] filePart(byte[] body, String contentType) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return body;
		}
		String first = null;
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
		for (String part : new String(body, LATIN1).split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			if (part.substring(0, head).contains("name=\"picture\"")) {
				return data.getBytes(LATIN1);
			}
			first = first == null && part.substring(0, head).contains("filename=") ? data : first;
		}
		return first == null ? new byte[0] : first.getBytes(LATIN1);
	}

	/** 上传过的图片原样返回；其余是一张纯色 PNG，颜色随 pid 变化 */
	private synchronized byte[] picture(String pid, boolean large) throws IOException {
		if (pictures.containsKey(pid)) {
			return pictures.get(pid);
		}
		int size = large ? 96 : 48;
		int hash = pid.hashCode();
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < size * size; i++) {
			image.setRGB(i % size, i / size, 0x606060 + (hash & 0x7f7f7f));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- 日记 ----

	/** 照片只在 tags 的键里（pid → 标签数组或 0），按键的顺序（org.json 保持顺序） */
	private JSONObject release(Map<String, String> q, User viewer) throws JSONException {
		JSONObject tags = new JSONObject(p(q, "tags").isEmpty() ? "{}" : p(q, "tags"));
		JSONArray pics = new JSONArray();
		for (Iterator<String> it = tags.keys(); it.hasNext();) {
			String pid = it.next();
			pics.put(new JSONObject().put("pid", pid).put("tags", tags.optJSONArray(pid) == null ? new JSONArray() : tags.optJSONArray(pid)));
		}
		if (pics.length() == 0) {
			return fail(BAD_REQUEST, "请添加照片");
		} else if (!p(q, "hospital_id").isEmpty() && find("hospitals", p(q, "hospital_id")) == null) {
			return fail(NOT_FOUND, "医院不存在");
		}
		Status s = new Status();
		s.id = newId();
		s.uid = viewer.uid;
		s.text = p(q, "status");
		s.areaId = p(q, "area_id");
		s.hospitalId = p(q, "hospital_id");
		s.doctorId = p(q, "doctor_id");
		s.score = p(q, "score");
		s.certificate = p(q, "certificate");
		s.pics = pics;
		s.time = System.currentTimeMillis();
		statuses.put(s.id, s);
		return succ(new JSONObject().put("status_id", s.id));
	}

	/** 只能删除自己的日记；它的喜欢、评论和消息一起去掉 */
	private JSONObject destroy(User viewer, Status s) throws JSONException {
		if (s == null) {
			return fail(NOT_FOUND, "日记不存在");
		} else if (!s.uid.equals(viewer.uid)) {
			return fail(BAD_REQUEST, "只能删除自己的日记");
		}
		statuses.remove(s.id);
		for (List<Item> list : Arrays.asList(likes, comments, messages)) {
			list.removeAll(where(list, null, null, s.id));
		}
		return succ(new JSONObject().put("perform", 1));
	}

	/** home 与 category/status 的形状：feeds[{card_type:2, card_content}]；home 第一页带 banner 和 scroll_pics */
	private JSONObject feeds(Map<String, String> q, User viewer, List<Status> all, boolean home) throws JSONException {
		JSONObject data = new JSONObject();
		if (home && offset(q, COUNT) == 0) {
			data.put("banner", new JSONObject().put("card_content", seed.getJSONArray("banners")));
			data.put("scroll_pics", new JSONObject().put("card_content", seed.getJSONArray("scroll_pics")));
		}
		JSONArray feeds = new JSONArray();
		for (Status s : page(all, q, COUNT, data)) {
			feeds.put(new JSONObject().put("card_type", 2).put("card_content", statusJson(s, viewer)));
		}
		return succ(data.put("feeds", feeds));
	}

	/** statuses/search 与 likes/object/list 的形状：data.statuses.list */
	private JSONObject statusPage(Map<String, String> q, User viewer, List<Status> all) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray list = statusArray(page(all, q, pi(q, "count", COUNT), data), viewer);
		return data.put("statuses", new JSONObject().put("list", list).put("total", all.size()));
	}

	/** data.comments：评论最新在前，按 cursor 分页 */
	private JSONObject commentPage(Map<String, String> q, User viewer, Status s) throws JSONException {
		JSONObject page = new JSONObject();
		JSONArray list = new JSONArray();
		for (Item c : page(newest(where(comments, null, null, s.id)), q, pi(q, "count", COUNT), page)) {
			list.put(commentJson(c, viewer));
		}
		return new JSONObject().put("comments", page.put("list", list));
	}

	private Item comment(String from, Status s, String text) {
		Item c = item(from, s.uid, s.id, text, 2);
		comments.add(c);
		message(c);
		return c;
	}

	/** 喜欢、关注的开关；状态变了才返回 true，新的一条给对方发消息 */
	private boolean toggle(List<Item> list, Item edge, boolean on) {
		List<Item> old = where(list, edge.from, edge.to, edge.sid);
		if (on == old.isEmpty()) {
			if (on) {
				list.add(edge);
				message(edge);
			} else {
				list.removeAll(old);
			}
			return true;
		}
		return false;
	}

	private void message(Item cause) {
		if (!cause.from.equals(cause.to)) {
			messages.add(item(cause.from, cause.to, cause.sid, cause.text, cause.type));
		}
	}

	// ---- 用户 ----

	/** data.userinfo（只在第一页）与 data.feed：该用户的日记；不存在的用户 data 为空，页面显示“已删除” */
	private JSONObject accountShow(Map<String, String> q, User viewer, User u) throws JSONException {
		if (u == null) {
			return succ(new JSONObject());
		}
		JSONObject feed = new JSONObject();
		int count = pi(q, "count", COUNT);
		feed.put("list", statusArray(page(statusesWhere(u.uid, null, null, 0), q, count, feed), viewer));
		JSONObject data = new JSONObject().put("feed", feed);
		return succ(offset(q, count) == 0 ? data.put("userinfo", userJson(u, viewer)) : data);
	}

	/** uid 关注的人（friends）或 uid 的粉丝（followers），新的在前；分页信息在 data 里也在顶层 */
	private JSONObject userList(Map<String, String> q, User viewer, String uid, boolean friends) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray list = new JSONArray();
		List<Item> all = newest(friends ? where(follows, uid, null, null) : where(follows, null, uid, null));
		for (Item e : page(all, q, pi(q, "count", COUNT), data)) {
			list.put(userJson(users.get(friends ? e.to : e.from), viewer));
		}
		return succ(data.put("list", list)).put("cursor", data.get("cursor")).put("total", all.size());
	}

	/** 发给查看者的消息，新的在前：1 喜欢，2 评论，3 新粉丝 */
	private JSONObject messageList(Map<String, String> q, User viewer) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray result = new JSONArray();
		List<Item> all = newest(where(messages, null, viewer.uid, null));
		for (Item m : page(all, q, COUNT, data)) {
			Status s = statuses.get(m.sid);
			result.put(new JSONObject().put("id", m.id).put("type", m.type).put("sender", userJson(users.get(m.from), viewer))
					.put("text", m.text).put("created_at", format(m.time)).put("status_id", m.sid).put("uid", m.to)
					.put("pid", s == null ? "" : s.pics.getJSONObject(0).optString("pid")));
		}
		return succ(data.put("result", result)).put("cursor", data.get("cursor")).put("total", all.size());
	}

	// ---- 目录 ----

	private JSONArray doctorsOf(String hospitalId) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray all = seed.getJSONArray("doctors");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("hospital_id").equals(hospitalId)) {
				list.put(all.getJSONObject(i));
			}
		}
		return list;
	}

	/** 第一页带 hospital（score 是该医院日记评分的平均，0-10）和 doctor；feeds 是该医院的日记 */
	private JSONObject hospitalShow(Map<String, String> q, User viewer, JSONObject hospital) throws JSONException {
		if (hospital == null) {
			return succ(new JSONObject());
		}
		List<Status> all = new ArrayList<Status>();
		float sum = 0;
		int rated = 0;
		for (Status s : statusesWhere(null, null, null, 0)) {
			if (s.hospitalId.equals(hospital.getString("id"))) {
				all.add(s);
				try {
					sum += Float.parseFloat(s.score);
					rated++;
				} catch (NumberFormatException e) {
					// 没有评分
				}
			}
		}
		JSONObject feeds = new JSONObject();
		int count = pi(q, "count", COUNT);
		JSONObject data = new JSONObject().put("feeds", feeds.put("list", statusArray(page(all, q, count, feeds), viewer)));
		if (offset(q, count) == 0) {
			String score = rated == 0 ? "0" : String.format(Locale.US, "%.1f", sum / rated);
			data.put("hospital", new JSONObject(hospital.toString()).put("score", score));
			data.put("doctor", doctorsOf(hospital.getString("id")));
		}
		return succ(data);
	}

	/** 名字含关键字的分类（带 id，按分类搜）和医院（id 为空，按关键字搜），最多 10 条 */
	private JSONObject suggest(String keyword) throws JSONException {
		List<JSONObject> nodes = new ArrayList<JSONObject>();
		JSONArray list = new JSONArray();
		addNodes(seed.getJSONArray("categories"), nodes);
		for (int i = 0; i < seed.getJSONArray("hospitals").length(); i++) {
			nodes.add(new JSONObject().put("id", "").put("name", seed.getJSONArray("hospitals").getJSONObject(i).getString("name")));
		}
		for (JSONObject node : nodes) {
			if (!keyword.isEmpty() && node.getString("name").contains(keyword) && list.length() < COUNT) {
				list.put(new JSONObject().put("id", node.getString("id")).put("name", node.getString("name")));
			}
		}
		return succ(new JSONObject().put("list", list));
	}

	private static void addNodes(JSONArray tree, List<JSONObject> out) throws JSONException {
		for (int i = 0; tree != null && i < tree.length(); i++) {
			out.add(tree.getJSONObject(i));
			addNodes(tree.getJSONObject(i).optJSONArray("sub"), out);
		}
	}

	private JSONObject find(String array, String id) throws JSONException {
		JSONArray list = seed.getJSONArray(array);
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("id").equals(id)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- 查询 ----

	/**
	 * 日记，新的在前。uid：作者；keyword：正文、标签名、一级分类名或医院名包含它；category：标签的
	 * parent1（level 1）或 parent2（level 2），level 0 两者皆可。
	 */
	private List<Status> statusesWhere(String uid, String keyword, String category, int level) throws JSONException {
		List<Status> list = new ArrayList<Status>();
		for (Status s : statuses.values()) {
			StringBuilder words = new StringBuilder(s.text);
			boolean inCategory = false;
			for (int i = 0; i < s.pics.length(); i++) {
				JSONArray tags = s.pics.getJSONObject(i).optJSONArray("tags");
				for (int j = 0; tags != null && j < tags.length(); j++) {
					JSONObject tag = tags.getJSONObject(j);
					words.append('\n').append(tag.optString("name")).append('\n').append(tag.optString("parent1_name"));
					inCategory |= (level != 2 && tag.optString("parent1").equals(category))
							|| (level != 1 && tag.optString("parent2").equals(category));
				}
			}
			JSONObject hospital = find("hospitals", s.hospitalId);
			words.append('\n').append(hospital == null ? "" : hospital.getString("name"));
			if ((uid == null || s.uid.equals(uid)) && (keyword == null || words.toString().contains(keyword))
					&& (category == null || category.isEmpty() || inCategory)) {
				list.add(s);
			}
		}
		Collections.sort(list, new Comparator<Status>() {
			@Override
			public int compare(Status a, Status b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
			}
		});
		return list;
	}

	/** list 里 from、to、sid 相符的条目（null 为任意），原顺序 */
	private static List<Item> where(List<Item> list, String from, String to, String sid) {
		List<Item> found = new ArrayList<Item>();
		for (Item i : list) {
			if ((from == null || i.from.equals(from)) && (to == null || i.to.equals(to)) && (sid == null || i.sid.equals(sid))) {
				found.add(i);
			}
		}
		return found;
	}

	private static <T> List<T> newest(List<T> list) {
		Collections.reverse(list);
		return list;
	}

	private User userWhere(String mobile, String name) {
		for (User u : users.values()) {
			if ((mobile != null && mobile.equals(u.mobile)) || (name != null && name.equals(u.name))) {
				return u;
			}
		}
		return null;
	}

	private Item item(String from, String to, String sid, String text, int type) {
		Item i = new Item();
		i.id = newId();
		i.from = from;
		i.to = to;
		i.sid = sid;
		i.text = text;
		i.type = type;
		i.time = System.currentTimeMillis();
		return i;
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	// ---- JSON ----

	/** 用户对象：两种读法的计数键都给；followed/together 相对于查看者，mobile 只给本人 */
	private JSONObject userJson(User u, User viewer) throws JSONException {
		int fans = where(follows, null, u.uid, null).size();
		int friends = where(follows, u.uid, null, null).size();
		int liked = where(likes, u.uid, null, null).size();
		boolean followed = viewer != null && !where(follows, viewer.uid, u.uid, null).isEmpty();
		int together = followed ? (where(follows, u.uid, viewer.uid, null).isEmpty() ? 1 : 2) : 0;
		JSONObject o = new JSONObject().put("uid", u.uid).put("id", u.uid).put("name", u.name).put("gender", u.gender)
				.put("avatar", u.avatar).put("is_verified", 0).put("is_new", u.isNew).put("followed", followed)
				.put("together", together).put("followers_count", fans).put("friends_count", friends)
				.put("like_count", liked).put("fans_num", fans).put("follow_num", friends).put("like_num", liked);
		return viewer == u ? o.put("mobile", u.mobile) : o;
	}

	/** 日记对象；评分放在 rating（HospitalInfoParser 跳过带 score 的条目）；likers 最多 5 个，新的在后 */
	private JSONObject statusJson(Status s, User viewer) throws JSONException {
		List<Item> liked = where(likes, null, null, s.id);
		JSONArray likers = new JSONArray();
		for (Item like : liked.subList(Math.max(0, liked.size() - 5), liked.size())) {
			likers.put(userJson(users.get(like.from), viewer));
		}
		JSONObject o = new JSONObject().put("id", s.id).put("user", userJson(users.get(s.uid), viewer)).put("text", s.text)
				.put("created_at", format(s.time)).put("pics", s.pics).put("like_count", liked.size())
				.put("liked", viewer != null && !where(liked, viewer.uid, null, null).isEmpty()).put("likers", likers)
				.put("comment_count", where(comments, null, null, s.id).size())
				.put("is_true", s.certificate.isEmpty() ? 0 : 1).put("rating", s.score).put("area_id", s.areaId);
		JSONObject hospital = find("hospitals", s.hospitalId);
		if (hospital != null) {
			JSONObject h = new JSONObject().put("id", hospital.getString("id")).put("name", hospital.getString("name"))
					.put("area_id", hospital.optString("area_id")).put("address", hospital.optString("address"))
					.put("avatar", hospital.optString("avatar"));
			JSONObject doctor = find("doctors", s.doctorId);
			o.put("hospital", doctor == null ? h : h.put("doctor", doctor));
		}
		return o;
	}

	private JSONArray statusArray(List<Status> list, User viewer) throws JSONException {
		JSONArray array = new JSONArray();
		for (Status s : list) {
			array.put(statusJson(s, viewer));
		}
		return array;
	}

	private JSONObject commentJson(Item c, User viewer) throws JSONException {
		return new JSONObject().put("id", c.id).put("user", userJson(users.get(c.from), viewer)).put("text", c.text)
				.put("created_at", format(c.time));
	}

	private static JSONObject succ(JSONObject data) throws JSONException {
		return new JSONObject().put("code", SUCCESS).put("msg", "succ").put("data", data);
	}

	private static JSONObject fail(int code, String msg) {
		try {
			return new JSONObject().put("code", code).put("msg", msg);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- 分页与参数 ----

	/** 起点：cursor 是 ≥0 的整数时用它，否则 (page-1)*count */
	private static int offset(Map<String, String> q, int count) {
		int cursor = pi(q, "cursor", -1);
		return cursor >= 0 ? cursor : Math.max(0, (pi(q, "page", 1) - 1) * count);
	}

	/** 这一页的条目；把下一页的 cursor 和 total 写进 target */
	private static <T> List<T> page(List<T> all, Map<String, String> q, int count, JSONObject target) throws JSONException {
		int off = Math.min(all.size(), offset(q, count));
		int end = Math.min(all.size(), off + count);
		target.put("cursor", String.valueOf(end)).put("total", all.size());
		return new ArrayList<T>(all.subList(off, end));
	}

	/** 参数值；缺少或 "null" 都当作空串 */
	private static String p(Map<String, String> q, String key) {
		String value = q.get(key);
		return value == null || value.equals("null") ? "" : value;
	}

	private static int pi(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(p(q, key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 宽松解析：值可能未编码；token 里的 '+' 保留 */
	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			String key = i < 0 ? kv : kv.substring(0, i);
			String value = i < 0 ? "" : kv.substring(i + 1);
			try {
				value = URLDecoder.decode(key.equals("token") ? value.replace("+", "%2B") : value, "UTF-8");
			} catch (Exception e) {
				// 未编码的 '%' 之类：保留原值
			}
			if (!key.isEmpty() && !q.containsKey(key)) {
				q.put(key, value);
			}
		}
		return q;
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}

	private static String format(long time) {
		return dateFormat().format(new java.util.Date(time));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
