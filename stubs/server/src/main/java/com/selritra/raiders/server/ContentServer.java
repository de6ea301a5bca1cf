// Stand-in for the content hosts app.strategy.example, app.arena.example and api.portal.example (one loopback HTTP server, data in content-server.json).
package com.selritra.raiders.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;

/**
 * Answers the app's requests to the three content hosts at the paths its DALs call. Reached through
 * {@link #useAsProxy()} (absolute request URIs name the host) or directly on 127.0.0.1:port.
 */
public class ContentServer implements HttpHandler {
	private static final String TAG = "ContentServer";

	private static final String HOST_STRATEGY = "app.strategy.example";
	private static final String HOST_ARENA = "app.arena.example";
	private static final String HOST_PORTAL = "api.portal.example";

	private static final String TYPE_XML = "text/xml; charset=utf-8";
	private static final String TYPE_JSON = "application/json; charset=utf-8";
	private static final String TYPE_HTML = "text/html; charset=utf-8";
	private static final String TYPE_M3U8 = "application/vnd.apple.mpegurl";
	private static final String TYPE_TS = "video/mp2t";
	private static final String TYPE_PNG = "image/png";

	private static final String[] DEFINITIONS = { "标清", "高清", "超清" };
	private static final int SEGMENT_COUNT = 3;
	private static final int SEGMENT_SECONDS = 10;

	private static final Pattern PATH_IMAGE = Pattern.compile("/img/([A-Za-z0-9_\\-]+)\\.png");
	private static final Pattern PATH_ARTICLE_PAGE = Pattern.compile("/article/(\\d+)\\.html");
	private static final Pattern PATH_VIDEO_PAGE = Pattern.compile("/video/(\\d+)\\.html");
	private static final Pattern PATH_M3U8 = Pattern.compile("/video/(\\d+)/([1-3])\\.m3u8");
	private static final Pattern PATH_SEGMENT = Pattern.compile("/video/(\\d+)/([1-3])/(\\d+)\\.ts");
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");

	private HttpServer mServer;
	private ExecutorService mExecutor;
	private final SecureRandom mRandom = new SecureRandom();

	private final JSONObject mCategories;
	private final Map<Integer, JSONObject> mArticles = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> mVideos = new LinkedHashMap<Integer, JSONObject>();
	private final JSONArray mBanners;
	private final Map<String, JSONObject> mGifts = new LinkedHashMap<String, JSONObject>();
	/** gift id -> (uid -> code), in the order the codes were given out */
	private final Map<String, LinkedHashMap<String, String>> mGivenCodes = new HashMap<String, LinkedHashMap<String, String>>();
	private final Map<String, Integer> mTaoCount = new HashMap<String, Integer>();

	private final Map<String, JSONObject> mUsers = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	private final Map<String, String> mPreRegistered = new HashMap<String, String>();
	private final Map<String, String> mVcodes = new HashMap<String, String>();
	private final List<Map<String, String>> mMessages = new ArrayList<Map<String, String>>();
	private int mNextUid = 20001;

	private final String mRsaModulus;
	private final String mRsaExponent;
	private final RSAPublicKey mRsaKey;

	private ContentServer() throws IOException {
		JSONObject data = JSON.parseObject(readAll(ContentServer.class.getResourceAsStream("/content-server.json")));
		mCategories = data.getJSONObject("categories");
		for (Object o : data.getJSONArray("articles")) {
			JSONObject article = (JSONObject) o;
			mArticles.put(article.getInteger("id"), article);
		}
		for (Object o : data.getJSONArray("videos")) {
			JSONObject video = (JSONObject) o;
			mVideos.put(video.getInteger("id"), video);
		}
		mBanners = data.getJSONArray("banners");
		for (Object o : data.getJSONArray("gifts")) {
			JSONObject gift = (JSONObject) o;
			String id = gift.getString("id");
			mGifts.put(id, gift);
			// the first "given" codes went to earlier players
			LinkedHashMap<String, String> given = new LinkedHashMap<String, String>();
			JSONArray codes = gift.getJSONArray("codes");
			for (int i = 0; i < gift.getIntValue("given"); i++) {
				given.put("player-" + id + "-" + (i + 1), codes.getString(i));
			}
			mGivenCodes.put(id, given);
		}
		for (Object o : data.getJSONArray("users")) {
			JSONObject user = (JSONObject) o;
			user.put("id", String.valueOf(mUsers.size() + 1));
			mUsers.put(user.getString("uid"), user);
		}

		// a real key pair whose private half is dropped: nobody can read what the app encrypts
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024, mRandom);
			mRsaKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		mRsaModulus = mRsaKey.getModulus().toString(16).toUpperCase(Locale.ROOT);
		mRsaExponent = mRsaKey.getPublicExponent().toString();
	}

	/** Binds 127.0.0.1 on a free port and starts serving. */
	public static ContentServer start() {
		try {
			ContentServer server = new ContentServer();
			server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.mExecutor = Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, TAG);
				thread.setDaemon(true);
				return thread;
			});
			server.mServer.setExecutor(server.mExecutor);
			server.mServer.createContext("/", server);
			server.mServer.start();
			return server;
		} catch (IOException e) {
			throw new IllegalStateException("content server did not start", e);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Makes this JVM's HttpURLConnections reach the content hosts through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** Messages left through LeaveMessage.ashx, oldest first: maps with "email" and "content". */
	public synchronized List<Map<String, String>> getMessages() {
		return new ArrayList<Map<String, String>>(mMessages);
	}

	/** The verification code last issued for the phone, or null. */
	public synchronized String getLastVcode(String phone) {
		return mVcodes.get(phone);
	}

	/** Publishes one more gift: the first gift's codes and texts under a new id and name. */
	public synchronized void addGift(String id, String name) {
		JSONObject gift = new JSONObject(new LinkedHashMap<String, Object>(mGifts.values().iterator().next()));
		gift.put("id", id);
		gift.put("name", name);
		mGifts.put(id, gift);
		mGivenCodes.put(id, new LinkedHashMap<String, String>());
	}

	public static void main(String[] args) {
		ContentServer server = start();
		server.useAsProxy();
		System.out.println(TAG + " on 127.0.0.1:" + server.getPort()
				+ " (use it as the HTTP proxy for " + HOST_STRATEGY + ", " + HOST_ARENA + ", " + HOST_PORTAL + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			if (host != null) {
				host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(uri.getRawQuery(), params);
			if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				parseForm(readAll(exchange.getRequestBody()), params);
			}
			Reply reply;
			synchronized (this) {
				reply = route(host, uri.getPath(), params);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private Reply route(String host, String path, Map<String, String> p) {
		boolean local = "127.0.0.1".equals(host) || "localhost".equals(host);
		if (local || HOST_STRATEGY.equals(host)) {
			switch (path) {
			case "/flashinterface/GetCategoryByTopicID.ashx":
				return xml(categories(p));
			case "/openinterface/gethelperbypage.ashx":
				return xml(articleList(p));
			case "/openinterface/gethelperdetails.ashx":
				return xml(articleDetail(p));
			case "/flashinterface/GetRsa.ashx":
				return xml(rsa(p));
			case "/openinterface/getvideobypage.ashx":
				return xml(videoList(p));
			case "/openinterface/getvideourl.ashx":
				return xml(videoUrls(p));
			case "/openinterface/ding.ashx":
				return xml(ding(p));
			default:
				Reply media = media(path);
				if (media != null) {
					return media;
				}
			}
		}
		if (local || HOST_ARENA.equals(host)) {
			switch (path) {
			case "/flashinterface/GetAppBanner.ashx":
				return xml(banners(p));
			case "/flashinterface/LeaveMessage.ashx":
				return xml(leaveMessage(p));
			}
		}
		if (local || HOST_PORTAL.equals(host)) {
			switch (path) {
			case "/serviceinfo":
				return json(serviceInfo());
			case "/user/v2/umbrella/get_request_id":
				return json(requestId());
			case "/user/v2/user/pre_register":
				return json(preRegister());
			case "/user/v2/umbrella/phone_vcode_request":
				return json(vcodeRequest(p));
			case "/user/v2/user/register":
				return json(register(p));
			case "/user/v2/user/login":
				return json(login(p));
			case "/user/v2/user/userinfo":
				return json(userInfo(p));
			case "/libao/v1/general/giftlist":
				return json(giftList(p));
			case "/libao/v1/public/giftinfo":
				return json(giftInfo(p));
			case "/libao/v1/member/receive":
				return json(receive(p));
			case "/libao/v1/member/tao":
				return json(tao(p));
			case "/libao/v1/member/mygift":
				return json(myGift(p));
			}
		}
		return new Reply(HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply xml(String body) {
		return new Reply(HttpURLConnection.HTTP_OK, TYPE_XML, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply json(JSONObject body) {
		return new Reply(HttpURLConnection.HTTP_OK, TYPE_JSON, body.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String type, String body) {
		return new Reply(HttpURLConnection.HTTP_OK, type, body.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- strategy host: guides

	private JSONArray categoriesOf(String typeid) {
		JSONArray list = typeid == null ? null : mCategories.getJSONArray(typeid);
		return list == null ? new JSONArray() : list;
	}

	private String categories(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<categories>\n");
		JSONArray list = categoriesOf(p.get("typeid"));
		for (int i = 0; i < list.size(); i++) {
			JSONObject category = list.getJSONObject(i);
			sb.append("<category");
			attr(sb, "id", String.valueOf(i + 1));
			attr(sb, "title", category.getString("title"));
			attr(sb, "image", category.getString("image"));
			sb.append("/>\n");
		}
		return sb.append("</categories>").toString();
	}

	/** Items of the type (7 guides, 4 videos) that the classes/title params select, newest first. */
	private List<JSONObject> select(String typeid, Map<Integer, JSONObject> items, Map<String, String> p) {
		String title = p.get("title");
		String classes = p.get("classes");
		boolean all = classes == null || classes.isEmpty();
		for (Object o : categoriesOf(typeid)) {
			JSONObject category = (JSONObject) o;
			if (category.getString("title").equals(classes) && category.getBooleanValue("all")) {
				all = true;
			}
		}
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject item : items.values()) {
			if (title != null) {
				if (item.getString("title").toLowerCase(Locale.ROOT).contains(title.trim().toLowerCase(Locale.ROOT))) {
					result.add(item);
				}
			} else if (all || item.getString("category").equals(classes)) {
				result.add(item);
			}
		}
		Collections.sort(result, (a, b) -> b.getString("date").compareTo(a.getString("date")));
		int pageSize = Math.max(1, intParam(p, "pagesize", 20));
		int page = Math.max(1, intParam(p, "page", 1));
		int from = Math.min(result.size(), (page - 1) * pageSize);
		return result.subList(from, Math.min(result.size(), from + pageSize));
	}

	private static String articleUrl(JSONObject article) {
		return "http://" + HOST_STRATEGY + "/article/" + article.getIntValue("id") + ".html";
	}

	private static void article(StringBuilder sb, JSONObject article) {
		sb.append("<article");
		attr(sb, "id", article.getString("id"));
		attr(sb, "t", article.getString("title"));
		attr(sb, "p", article.getString("image"));
		attr(sb, "date", article.getString("date"));
		attr(sb, "ding", article.getString("ding"));
		attr(sb, "click", article.getString("click"));
		attr(sb, "show", article.getString("show"));
		attr(sb, "from", article.getString("from"));
		attr(sb, "fromurl", articleUrl(article));
		sb.append("/>\n");
	}

	private String articleList(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<articles>\n");
		for (JSONObject article : select("7", mArticles, p)) {
			article(sb, article);
		}
		return sb.append("</articles>").toString();
	}

	private String articleDetail(Map<String, String> p) {
		JSONObject article = mArticles.get(intParam(p, "id", -1));
		if ("1".equals(p.get("typeid"))) {
			StringBuilder sb = new StringBuilder("<articles>\n");
			if (article != null) {
				article(sb, article);
			}
			return sb.append("</articles>").toString();
		}
		StringBuilder sb = new StringBuilder("<content>\n");
		if (article != null) {
			for (Object o : article.getJSONArray("content")) {
				JSONObject item = (JSONObject) o;
				sb.append("<p");
				attr(sb, "classe", item.getString("classe"));
				if (item.containsKey("src")) {
					attr(sb, "src", item.getString("src"));
				}
				sb.append('>').append(escape(item.getString("text"))).append("</p>\n");
			}
		}
		return sb.append("</content>").toString();
	}

	private String rsa(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<rsa");
		attr(sb, "modulus", mRsaModulus);
		attr(sb, "exponent", mRsaExponent);
		String pwd = p.get("pwd");
		if (pwd != null) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, mRsaKey);
				byte[] crypt = cipher.doFinal(pwd.getBytes(StandardCharsets.UTF_8));
				attr(sb, "crypt", String.format("%0256X", new BigInteger(1, crypt)));
			} catch (GeneralSecurityException e) {
				attr(sb, "crypt", "");
			}
		}
		return sb.append("/>").toString();
	}

	// ---------------------------------------------------------------- strategy host: videos

	private static String videoPage(int id) {
		return "http://" + HOST_STRATEGY + "/video/" + id + ".html";
	}

	private static String m3u8Url(int id, int definition) {
		return "http://" + HOST_STRATEGY + "/video/" + id + "/" + definition + ".m3u8";
	}

	private String videoList(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<videos>\n");
		for (JSONObject video : select("4", mVideos, p)) {
			sb.append("<video");
			attr(sb, "id", video.getString("id"));
			attr(sb, "t", video.getString("title"));
			attr(sb, "p", video.getString("image"));
			attr(sb, "date", video.getString("date"));
			attr(sb, "click", video.getString("click"));
			attr(sb, "ding", video.getString("ding"));
			attr(sb, "from", video.getString("from"));
			attr(sb, "fromurl", videoPage(video.getIntValue("id")));
			sb.append("/>\n");
		}
		return sb.append("</videos>").toString();
	}

	private String videoUrls(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<urls>\n");
		int id = intParam(p, "id", -1);
		if (mVideos.containsKey(id)) {
			for (int i = 0; i < DEFINITIONS.length; i++) {
				sb.append("<url");
				attr(sb, "definition", DEFINITIONS[i]);
				sb.append('>').append(escape(m3u8Url(id, i + 1))).append("</url>\n");
			}
		}
		return sb.append("</urls>").toString();
	}

	private String ding(Map<String, String> p) {
		String typeid = p.get("typeid");
		Map<Integer, JSONObject> items = "7".equals(typeid) ? mArticles : "4".equals(typeid) ? mVideos : null;
		JSONObject item = items == null ? null : items.get(intParam(p, "id", -1));
		StringBuilder sb = new StringBuilder("<result");
		if (item == null) {
			attr(sb, "code", "1");
		} else {
			item.put("ding", item.getIntValue("ding") + 1);
			attr(sb, "code", "0");
			attr(sb, "ding", item.getString("ding"));
		}
		return sb.append("/>").toString();
	}

	/** Images, the m3u8 playlists, their segments and the pages that fromurl links to. */
	private Reply media(String path) {
		Matcher m = PATH_IMAGE.matcher(path);
		if (m.matches()) {
			return new Reply(HttpURLConnection.HTTP_OK, TYPE_PNG, png(m.group(1)));
		}
		m = PATH_ARTICLE_PAGE.matcher(path);
		if (m.matches() && mArticles.containsKey(Integer.parseInt(m.group(1)))) {
			JSONObject article = mArticles.get(Integer.parseInt(m.group(1)));
			StringBuilder sb = new StringBuilder();
			for (Object o : article.getJSONArray("content")) {
				JSONObject item = (JSONObject) o;
				String text = escape(item.getString("text"));
				String src = item.containsKey("src") ? escape(item.getString("src")) : "";
				switch (item.getString("classe")) {
				case "p":
					sb.append("<p><img src=\"").append(src).append("\" alt=\"").append(text).append("\"/></p>\n");
					break;
				case "v":
					sb.append("<p><video controls poster=\"").append(src).append("\" src=\"").append(text).append("\"></video></p>\n");
					break;
				default:
					sb.append("<p>").append(text).append("</p>\n");
				}
			}
			return text(TYPE_HTML, page(article.getString("title"), sb.toString()));
		}
		m = PATH_VIDEO_PAGE.matcher(path);
		if (m.matches() && mVideos.containsKey(Integer.parseInt(m.group(1)))) {
			int id = Integer.parseInt(m.group(1));
			JSONObject video = mVideos.get(id);
			return text(TYPE_HTML, page(video.getString("title"), "<p><video controls poster=\""
					+ escape(video.getString("image")) + "\" src=\"" + escape(m3u8Url(id, 1)) + "\"></video></p>\n"));
		}
		m = PATH_M3U8.matcher(path);
		if (m.matches() && mVideos.containsKey(Integer.parseInt(m.group(1)))) {
			StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
					+ "\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int k = 0; k < SEGMENT_COUNT; k++) {
				sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
				sb.append("http://127.0.0.1:").append(getPort()).append("/video/").append(m.group(1)).append('/')
						.append(m.group(2)).append('/').append(k).append(".ts\n");
			}
			return text(TYPE_M3U8, sb.append("#EXT-X-ENDLIST\n").toString());
		}
		m = PATH_SEGMENT.matcher(path);
		if (m.matches() && mVideos.containsKey(Integer.parseInt(m.group(1))) && Integer.parseInt(m.group(3)) < SEGMENT_COUNT) {
			return new Reply(HttpURLConnection.HTTP_OK, TYPE_TS, segment(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3))));
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body><h1>"
				+ escape(title) + "</h1>\n" + body + "</body></html>\n";
	}

	/** A few hundred bytes to a KB and a half of bytes that depend only on video, definition and index. */
	private static byte[] segment(int id, int definition, int index) {
		byte[] data = new byte[400 + 300 * definition + 50 * index];
		long x = id * 1000003L + definition * 1009L + index;
		for (int i = 0; i < data.length; i++) {
			x = x * 6364136223846793005L + 1442695040888963407L;
			data[i] = (byte) (x >>> 56);
		}
		return data;
	}

	/** A 160x120 PNG of one colour picked by the name. */
	private static byte[] png(String name) {
		int width = 160;
		int height = 120;
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8; // bit depth
		header[9] = 2; // truecolour
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] head = new byte[8];
		putInt(head, 0, data.length);
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
		CRC32 crc = new CRC32();
		crc.update(head, 4, 4);
		crc.update(data);
		byte[] tail = new byte[4];
		putInt(tail, 0, (int) crc.getValue());
		out.write(head, 0, 8);
		out.write(data, 0, data.length);
		out.write(tail, 0, 4);
	}

	private static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >>> 24);
		b[at + 1] = (byte) (value >>> 16);
		b[at + 2] = (byte) (value >>> 8);
		b[at + 3] = (byte) value;
	}

	// ---------------------------------------------------------------- arena host

	private String banners(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<items>\n");
		int slot = intParam(p, "typeid", -1);
		for (Object o : mBanners) {
			JSONObject banner = (JSONObject) o;
			if (banner.getIntValue("slot") != slot) {
				continue;
			}
			JSONObject article = banner.getIntValue("typeid") == 7 ? mArticles.get(banner.getInteger("id")) : null;
			sb.append("<item");
			attr(sb, "id", banner.getString("id"));
			attr(sb, "title", banner.getString("title"));
			attr(sb, "typeid", banner.getString("typeid"));
			attr(sb, "mode", banner.getString("mode"));
			attr(sb, "image", banner.getString("image"));
			attr(sb, "link", article == null ? "" : articleUrl(article));
			sb.append("/>\n");
		}
		return sb.append("</items>").toString();
	}

	private String leaveMessage(Map<String, String> p) {
		String content = p.get("content");
		if (content == null || content.trim().isEmpty()) {
			return "<result code=\"1\"/>";
		}
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("email", p.get("email") == null ? "" : p.get("email"));
		message.put("content", content);
		mMessages.add(message);
		return "<result code=\"0\"/>";
	}

	// ---------------------------------------------------------------- portal host: users

	private static JSONObject ok(String message, JSONObject data) {
		JSONObject result = new JSONObject(true);
		result.put("code", "0");
		result.put("message", message);
		result.put("data", data);
		return result;
	}

	private static JSONObject error(String code, String message) {
		JSONObject result = new JSONObject(true);
		result.put("code", code);
		result.put("message", message);
		result.put("data", new JSONObject());
		return result;
	}

	private static JSONObject object(Object... keysAndValues) {
		JSONObject object = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** uid and sid of the atom param ({uid, sid, ...}); empty strings when absent. */
	private static String[] atom(Map<String, String> p) {
		String uid = "";
		String sid = "";
		try {
			JSONObject atom = JSON.parseObject(p.get("atom"));
			if (atom != null) {
				uid = atom.getString("uid") == null ? "" : atom.getString("uid");
				sid = atom.getString("sid") == null ? "" : atom.getString("sid");
			}
		} catch (RuntimeException e) {
			// not JSON: a guest
		}
		return new String[] { uid, sid };
	}

	/** The user whose session the atom names, or null. */
	private JSONObject sessionUser(Map<String, String> p) {
		String[] atom = atom(p);
		if (atom[0].isEmpty() || !atom[0].equals(mSessions.get(atom[1]))) {
			return null;
		}
		return mUsers.get(atom[0]);
	}

	private JSONObject userByPhone(String phone) {
		for (JSONObject user : mUsers.values()) {
			if (user.getString("phone").equals(phone)) {
				return user;
			}
		}
		return null;
	}

	private String newToken() {
		return String.format("%032x", new BigInteger(128, mRandom));
	}

	private JSONObject serviceInfo() {
		return ok("成功", object("service", HOST_PORTAL, "version", "2", "server_time", System.currentTimeMillis() / 1000));
	}

	private JSONObject requestId() {
		return ok("成功", object("request_id", newToken()));
	}

	private JSONObject preRegister() {
		String uid = String.valueOf(mNextUid++);
		String sid = newToken();
		mPreRegistered.put(uid, sid);
		return ok("成功", object("uid", uid, "session_id", sid));
	}

	private JSONObject vcodeRequest(Map<String, String> p) {
		String phone = p.get("phone");
		if (phone == null || !PHONE.matcher(phone).matches()) {
			return error("1005", "手机号格式不正确");
		}
		String vcode = String.format("%06d", mRandom.nextInt(1000000));
		mVcodes.put(phone, vcode);
		System.out.println("[" + TAG + "] 验证码 " + phone + ": " + vcode);
		return ok("验证码已发送", object("phone", phone));
	}

	private JSONObject register(Map<String, String> p) {
		String[] atom = atom(p);
		String uid = p.get("uid") == null ? atom[0] : p.get("uid");
		String phone = p.get("phone");
		String nickname = p.get("nickname");
		if (!atom[1].equals(mPreRegistered.get(uid))) {
			return error("1006", "注册请求已失效，请重试");
		}
		if (phone == null || !PHONE.matcher(phone).matches()) {
			return error("1005", "手机号格式不正确");
		}
		if (userByPhone(phone) != null) {
			return error("1003", "该手机号已注册");
		}
		String vcode = mVcodes.get(phone);
		if (vcode == null || !vcode.equals(p.get("phone_vcode"))) {
			return error("1002", "验证码错误");
		}
		if (nickname == null || nickname.trim().isEmpty()) {
			return error("1007", "昵称不能为空");
		}
		if (p.get("crypt") == null || p.get("crypt").isEmpty()) {
			return error("1008", "密码不能为空");
		}
		JSONObject user = object("uid", uid, "phone", phone, "nickname", nickname.trim(), "id", String.valueOf(mUsers.size() + 1));
		mUsers.put(uid, user);
		mPreRegistered.remove(uid);
		mVcodes.remove(phone);
		mSessions.put(atom[1], uid);
		return ok("注册成功", object("uid", uid, "session_id", atom[1], "nickname", user.getString("nickname")));
	}

	private JSONObject login(Map<String, String> p) {
		// the password comes encrypted with a key whose private half nobody has: it cannot be checked
		JSONObject user = userByPhone(p.get("phone"));
		if (user == null) {
			return error("1001", "用户不存在");
		}
		if (p.get("crypt") == null || p.get("crypt").isEmpty()) {
			return error("1008", "密码不能为空");
		}
		String sid = newToken();
		mSessions.put(sid, user.getString("uid"));
		return ok("登录成功", object("uid", user.getString("uid"), "sid", sid));
	}

	private JSONObject userInfo(Map<String, String> p) {
		JSONObject self = sessionUser(p);
		if (self == null) {
			return error("1004", "登录已失效，请重新登录");
		}
		String toUid = p.get("to_uid");
		JSONObject user = toUid == null || toUid.isEmpty() ? self : mUsers.get(toUid);
		if (user == null) {
			return error("1001", "用户不存在");
		}
		return ok("成功", object("id", user.getString("id"), "uid", user.getString("uid"), "session_id", atom(p)[1],
				"nickname", user.getString("nickname"), "phone", user.getString("phone"),
				"avatar", "http://" + HOST_STRATEGY + "/img/avatar_" + user.getString("uid") + ".png"));
	}

	// ---------------------------------------------------------------- portal host: gifts

	private int leftCount(JSONObject gift) {
		return gift.getJSONArray("codes").size() - mGivenCodes.get(gift.getString("id")).size();
	}

	private JSONObject giftList(Map<String, String> p) {
		String keywords = p.get("keywords");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject gift : mGifts.values()) {
			if (keywords == null || gift.getString("name").contains(keywords.trim())) {
				found.add(gift);
			}
		}
		int offset = Math.max(0, intParam(p, "offset", 0));
		int limit = Math.max(0, intParam(p, "limit", 20));
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject gift = found.get(i);
			int left = leftCount(gift);
			list.add(object("id", gift.getString("id"), "name", gift.getString("name"), "icon", gift.getString("icon"),
					"description", gift.getString("description"), "total_count", String.valueOf(gift.getJSONArray("codes").size()),
					"left_count", String.valueOf(left), "state", left > 0 ? "1" : "2"));
		}
		return ok("成功", object("total", found.size(), "list", list));
	}

	/** state 3 receivable, 4 received (code_name is the user's code), 5 none left: only 淘号. */
	private JSONObject giftInfo(Map<String, String> p) {
		JSONObject gift = mGifts.get(p.get("libao_id"));
		if (gift == null) {
			return error("2001", "礼包不存在");
		}
		JSONObject user = sessionUser(p);
		LinkedHashMap<String, String> given = mGivenCodes.get(gift.getString("id"));
		String code = user == null ? null : given.get(user.getString("uid"));
		int left = leftCount(gift);
		return ok("成功", object("id", gift.getString("id"), "name", gift.getString("name"),
				"description", gift.getString("description"), "total_count", String.valueOf(gift.getJSONArray("codes").size()),
				"left_count", String.valueOf(left), "icon", gift.getString("icon"),
				"begin_time", gift.getString("begin_time"), "end_time", gift.getString("end_time"),
				"use_method", gift.getString("use_method"), "tao_state", given.isEmpty() ? "0" : "1",
				"state", code != null ? "4" : left > 0 ? "3" : "5", "code_name", code == null ? "" : code));
	}

	private JSONObject receive(Map<String, String> p) {
		JSONObject user = sessionUser(p);
		if (user == null) {
			return error("1004", "请先登录");
		}
		JSONObject gift = mGifts.get(p.get("libao_id"));
		if (gift == null) {
			return error("2001", "礼包不存在");
		}
		LinkedHashMap<String, String> given = mGivenCodes.get(gift.getString("id"));
		String code = given.get(user.getString("uid"));
		if (code == null) {
			// one code per user: a second receive answers the code already given
			if (leftCount(gift) <= 0) {
				return error("2002", "礼包已领完，可以淘号");
			}
			code = gift.getJSONArray("codes").getString(given.size());
			given.put(user.getString("uid"), code);
		}
		return ok("领取成功", object("code_name", code));
	}

	private JSONObject tao(Map<String, String> p) {
		if (sessionUser(p) == null) {
			return error("1004", "请先登录");
		}
		JSONObject gift = mGifts.get(p.get("libao_id"));
		if (gift == null) {
			return error("2001", "礼包不存在");
		}
		List<String> given = new ArrayList<String>(mGivenCodes.get(gift.getString("id")).values());
		if (given.isEmpty()) {
			return error("2003", "暂无可淘的号");
		}
		int count = mTaoCount.getOrDefault(gift.getString("id"), 0);
		mTaoCount.put(gift.getString("id"), count + 1);
		return ok("淘号成功", object("code_name", given.get(count % given.size())));
	}

	private JSONObject myGift(Map<String, String> p) {
		JSONObject user = sessionUser(p);
		if (user == null) {
			return error("1004", "请先登录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject gift : mGifts.values()) {
			String code = mGivenCodes.get(gift.getString("id")).get(user.getString("uid"));
			if (code != null) {
				list.add(object("id", gift.getString("id"), "name", gift.getString("name"), "icon", gift.getString("icon"),
						"description", gift.getString("description"), "code_name", code));
			}
		}
		return ok("成功", object("total", list.size(), "list", list));
	}

	// ---------------------------------------------------------------- helpers

	private static int intParam(Map<String, String> p, String name, int defaultValue) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("content-server.json is not on the classpath");
		}
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private static void attr(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"").append(escape(value == null ? "" : value)).append('"');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
