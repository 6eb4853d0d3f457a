// A small stand-in for the comic service, for tests and the start. It answers the app's
// android30.aspx commands from catalogue.json, keeps users, sessions, bags, marks, comments,
// feedback and click counts in memory, and serves plain PNG covers and pages and the update file.
// It runs in-process on 127.0.0.1 and is the JVM's HTTP proxy, so it answers whatever host is asked.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComicServer implements HttpHandler {
	static final String IMG = "http://img.comicapp.example/";
	// Values of "orderby" (clientstart's order lists name them): the comic field sorted on, descending
	static final String[] ORDER_KEYS = { "updatedatetime", "updatedatetime", "datetime", "grade",
			"dayclicknum", "weekclicknum", "monthclicknum", "totalclicknum" };
	static final String[] ORDER_LABELS = { "更新 ", "更新 ", "上架 ", "评分 ", "日阅读 ", "周阅读 ", "月阅读 ", "总阅读 " };
	static final List<String> USER_CMDS = Arrays.asList("userinfo", "userupdateinfo", "userupdatepass", "commentadd",
			"baglist", "bagadd", "bagdel", "marklist", "markadd", "markdel");

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject catalogue;
	private final JSONObject update;
	private final Map<Integer, JSONObject> comics = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> volumes = new HashMap<Integer, JSONObject>();
	private final List<JSONObject> hotKeywords = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final List<JSONObject> bags = new ArrayList<JSONObject>();
	private final List<JSONObject> marks = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private int nextId = 1;
	private String newSession;

	/** Starts the server on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
	public static ComicServer start() {
		try {
			return new ComicServer();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private ComicServer() throws IOException, JSONException {
		try (InputStream in = ComicServer.class.getResourceAsStream("catalogue.json")) {
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		update = catalogue.getJSONObject("update");
		JSONArray a = catalogue.getJSONArray("comics");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			int id = c.getInt("id");
			c.put("picurl", IMG + "cover/" + id + ".png");
			JSONArray pages = c.getJSONArray("volumes"), list = new JSONArray();
			for (int n = 1; n <= pages.length(); n++) {
				JSONObject v = new JSONObject().put("id", id * 100 + n).put("title", "第" + n + "话")
						.put("filescount", pages.getInt(n - 1)).put("comicid", id);
				list.put(v);
				volumes.put(v.getInt("id"), v);
			}
			c.put("volumelist", list);
			comics.put(id, c);
		}
		for (int i = 0; i < catalogue.getJSONArray("hotkeyword").length(); i++)
			hotKeywords.add(catalogue.getJSONArray("hotkeyword").getJSONObject(i));
		for (int i = 0; i < catalogue.getJSONArray("users").length(); i++)
			users.add(catalogue.getJSONArray("users").getJSONObject(i).put("id", nextId++));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ComicServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The version clientstart names in "update"; one newer than the app's app_ver offers the update. */
	public synchronized void setUpdateVersion(String version) {
		try {
			update.put("version", version);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			// Through a proxy the request line carries the absolute URL: path and query come from it
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				body = png(path);
				type = "image/png";
			} else if (path.endsWith(".apk")) {
				body = "comic update package".getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (path.endsWith(".aspx")) {
				Map<String, String> q = new HashMap<String, String>();
				if (uri.getRawQuery() != null)
					for (String p : uri.getRawQuery().split("&")) {
						int i = p.indexOf('=');
						if (i > 0)
							q.put(decode(p.substring(0, i)).toLowerCase(), decode(p.substring(i + 1)));
					}
				JSONObject r;
				synchronized (this) {
					newSession = null;
					try {
						r = command(q.getOrDefault("cmd", ""), q, user(ex));
					} catch (RuntimeException | JSONException e) {
						r = fail("参数错误");
					}
					if (newSession != null)
						ex.getResponseHeaders().add("Set-Cookie", "SessionId=" + newSession + "; Path=/");
				}
				body = r.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	private JSONObject command(String cmd, Map<String, String> q, JSONObject user) throws JSONException {
		if (user == null && USER_CMDS.contains(cmd))
			return fail("您的操作需要先登录");
		JSONObject r = ok("");
		switch (cmd) {
		case "clientstart":
			r.put("loginstatus", user != null).put("downmaxthread", 2).put("downwaitmillisecond", 10)
					.put("comiclistorderby", catalogue.get("comiclistorderby")).put("toplistorderby", catalogue.get("toplistorderby"))
					.put("update", update);
			// Without a session "user" is left out, so the app's Config.user stays null
			return user == null ? r : r.put("user", publicUser(user));
		case "comiclist": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String keyword = q.getOrDefault("keyword", "").trim();
			for (JSONObject c : comics.values())
				if (matchesFilter(c, q, "areaid") && matchesFilter(c, q, "spaceid") && matchesFilter(c, q, "classid")
						&& (num(q, "ismainrecommend", -1) != 1 || c.getBoolean("isrecommend"))
						&& (num(q, "isclassrecommend", -1) != 1 || c.getBoolean("classrecommend"))
						&& (keyword.isEmpty() || c.getString("title").contains(keyword) || c.getString("author").contains(keyword)))
					list.add(c);
			if (!keyword.isEmpty() && num(q, "page", 1) == 1)
				countSearch(keyword);
			int order = num(q, "orderby", 0);
			if (order < 0 || order >= ORDER_KEYS.length)
				order = 0;
			String key = ORDER_KEYS[order];
			list.sort((a, b) -> {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				int d = ((Comparable) b.opt(key)).compareTo(a.opt(key));
				return d != 0 ? d : a.optInt("id") - b.optInt("id");
			});
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject c : list) {
				String v = c.get(key).toString();
				items.add(pick(c, "id", "title", "author", "picurl", "state", "grade", "isrecommend")
						.put("volumecount", c.getJSONArray("volumelist").length())
						.put("extdata", ORDER_LABELS[order] + (v.length() > 10 ? v.substring(0, 10) : v)));
			}
			return page(r.put("orderby", order).put("comiccount", list.size()), items, q, "comiclist");
		}
		case "comicinfo": {
			JSONObject c = comics.get(num(q, "comicid", 0));
			if (c == null)
				return fail("漫画不存在");
			for (String k : new String[] { "id", "title", "author", "areaid", "spaceid", "classid", "content", "datetime",
					"updatedatetime", "state", "dayclicknum", "weekclicknum", "monthclicknum", "totalclicknum", "grade", "picurl",
					"isrecommend" })
				r.put(k, c.get(k));
			List<String> classTitles = new ArrayList<String>();
			for (String id : c.getString("classid").split(","))
				classTitles.add(classTitle("classid", id));
			int count = 0;
			for (JSONObject m : comments)
				count += m.getInt("comicid") == c.getInt("id") ? 1 : 0;
			JSONArray vs = c.getJSONArray("volumelist");
			return r.put("areatitle", classTitle("areaid", c.getString("areaid")))
					.put("spacetitle", classTitle("spaceid", c.getString("spaceid")))
					.put("classtitle", "[\"" + String.join(",", classTitles) + "\"]").put("volumecount", vs.length())
					.put("fristvolumeid", vs.getJSONObject(0).getInt("id")).put("commentcount", count);
		}
		case "volumelist": {
			JSONObject c = comics.get(num(q, "comicid", 0));
			if (c == null)
				return fail("漫画不存在");
			List<JSONObject> list = list(c.getJSONArray("volumelist"));
			int order = num(q, "orderby", 0) == 1 ? 1 : 0; // 0 ascending, 1 descending, like Config.volumeListOrderBy
			if (order == 1)
				java.util.Collections.reverse(list);
			JSONArray orders = new JSONArray().put(new JSONObject().put("name", "升序").put("value", 0))
					.put(new JSONObject().put("name", "降序").put("value", 1));
			return page(r.put("orderby", order).put("comicid", c.getInt("id")).put("comictitle", c.getString("title"))
					.put("volumecount", list.size()).put("picurl", c.getString("picurl")).put("orderbylist", orders), list, q, "volumelist");
		}
		case "volumeconfig": {
			JSONObject v = volumes.get(num(q, "volumeid", 0));
			if (v == null)
				return fail("该卷不存在");
			JSONObject c = comics.get(v.getInt("comicid"));
			int id = v.getInt("id");
			JSONArray files = new JSONArray();
			for (int i = 1; i <= v.getInt("filescount"); i++)
				files.put(i + ".png");
			return r.put("comicid", c.getInt("id")).put("comictitle", c.getString("title")).put("author", c.getString("author"))
					.put("picurl", c.getString("picurl")).put("volumeid", id).put("volumetitle", v.getString("title"))
					.put("previd", volumes.containsKey(id - 1) ? id - 1 : 0).put("nextid", volumes.containsKey(id + 1) ? id + 1 : 0)
					.put("totalpage", files.length()).put("readdirection", 0)
					.put("domain", IMG + "page/" + c.getInt("id") + "/" + id + "/").put("files", files);
		}
		case "main_class": {
			JSONArray roots = new JSONArray();
			for (JSONObject root : list(catalogue.getJSONArray("rootclass"))) {
				JSONArray subs = new JSONArray();
				for (JSONObject sub : list(root.getJSONArray("listsubclass"))) {
					int count = 0;
					Map<String, String> filter = new HashMap<String, String>();
					filter.put(root.getString("type"), sub.getString("id"));
					for (JSONObject c : comics.values())
						count += matchesFilter(c, filter, root.getString("type")) ? 1 : 0;
					subs.put(pick(sub, "id", "title").put("comiccount", count));
				}
				roots.put(pick(root, "title", "type").put("listsubclass", subs));
			}
			return r.put("rootclass", roots);
		}
		case "hotkeyword": {
			List<JSONObject> list = new ArrayList<JSONObject>(hotKeywords);
			list.sort((a, b) -> b.optInt("weeksearchnum") - a.optInt("weeksearchnum"));
			return page(r, list, q, "hotkeywordlist");
		}
		case "androidmainrecommend": {
			JSONArray list = new JSONArray();
			JSONArray ids = catalogue.getJSONArray("mainrecommend");
			for (int i = 0; i < ids.length(); i++)
				list.put(new JSONObject().put("comicid", ids.getInt(i)).put("title", comics.get(ids.getInt(i)).getString("title"))
						.put("picurl", IMG + "rec/banner" + ids.getInt(i) + ".png"));
			return r.put("androidmainrecommendlist", list);
		}
		case "commentlist": {
			int comicId = num(q, "comicid", -1);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject m : comments)
				if (comicId <= 0 || m.getInt("comicid") == comicId)
					list.add(m);
			return page(r, list, q, "commentlist");
		}
		case "commentadd": {
			String content = q.getOrDefault("content", "").trim();
			if (content.isEmpty())
				return fail("评论内容不能为空");
			if (!comics.containsKey(num(q, "comicid", 0)))
				return fail("漫画不存在");
			String name = user.getString("username").isEmpty() ? user.getString("loginname") : user.getString("username");
			comments.add(0, new JSONObject().put("id", nextId++).put("userid", user.getInt("id")).put("username", name)
					.put("comicid", num(q, "comicid", 0)).put("content", content).put("datetime", now()));
			return ok("发表成功");
		}
		case "feedbackadd":
			if (q.getOrDefault("contact", "").isEmpty() && q.getOrDefault("content", "").isEmpty())
				return fail("请填写联系信息和内容");
			feedback.add(new JSONObject().put("title", q.getOrDefault("title", "")).put("contact", q.getOrDefault("contact", ""))
					.put("content", q.getOrDefault("content", "")).put("datetime", now()));
			return ok("提交成功，感谢您的反馈");
		case "updatecomicclick": {
			JSONObject c = comics.get(num(q, "comicid", 0));
			if (c == null)
				return fail("漫画不存在");
			int n = Math.max(0, num(q, "clickcount", 0));
			for (int i = 4; i < ORDER_KEYS.length; i++)
				c.put(ORDER_KEYS[i], c.getInt(ORDER_KEYS[i]) + n);
			return r;
		}
		case "userlogin":
			for (JSONObject u : users)
				if (u.getString("loginname").equals(q.get("loginname")) && u.getString("password").equals(q.get("password")))
					return signIn(u, "登录成功");
			return fail("帐号或密码错误");
		case "userreg": {
			String name = q.getOrDefault("loginname", "").trim(), pass = q.getOrDefault("password", "");
			if (name.isEmpty() || pass.isEmpty())
				return fail("请填写帐号和密码");
			for (JSONObject u : users)
				if (u.getString("loginname").equals(name))
					return fail("该帐号已被注册");
			JSONObject u = new JSONObject().put("id", nextId++).put("loginname", name).put("password", pass)
					.put("username", q.getOrDefault("username", "").isEmpty() ? name : q.get("username"))
					.put("mobileno", q.getOrDefault("mobileno", "")).put("email", q.getOrDefault("email", ""));
			users.add(u);
			return signIn(u, "注册成功");
		}
		case "userinfo":
			return r.put("user", publicUser(user));
		case "userupdateinfo":
			for (String k : new String[] { "username", "mobileno", "email" })
				if (q.containsKey(k))
					user.put(k, q.get(k));
			return ok("修改成功").put("user", publicUser(user));
		case "userupdatepass": {
			String pass = q.getOrDefault("password", "");
			if (pass.isEmpty())
				return fail("密码不能为空");
			if (q.containsKey("repassword") && !pass.equals(q.get("repassword")))
				return fail("两次输入的密码不一致");
			user.put("password", pass);
			return ok("密码修改成功");
		}
		case "baglist": {
			// The app's bag view pages nothing and sends no pagesize: it gets the whole bag
			List<JSONObject> bag = mine(bags, user, -1);
			return page(r, bag, q.containsKey("pagesize") ? q : Map.of("pagesize", String.valueOf(bag.size())), "baglist");
		}
		case "bagadd": {
			JSONObject c = comics.get(num(q, "comicid", 0));
			if (c == null)
				return fail("漫画不存在");
			if (!mine(bags, user, c.getInt("id")).isEmpty())
				return fail("已在收藏夹中");
			bags.add(0, pick(c, "author", "picurl").put("id", nextId++).put("userid", user.getInt("id"))
					.put("comicid", c.getInt("id")).put("comictitle", c.getString("title")).put("datetime", now()));
			return ok("已添加到收藏夹");
		}
		case "bagdel":
			for (JSONObject b : mine(bags, user, -1))
				if (b.getInt("id") == num(q, "bagid", 0) || b.getInt("comicid") == num(q, "comicid", 0)) {
					bags.remove(b);
					return ok("已删除");
				}
			return fail("收藏不存在");
		case "marklist": {
			List<JSONObject> list = mine(marks, user, num(q, "comicid", -1));
			if (num(q, "orderby", 0) == 0) // 0 ascending id, 1 descending, like the local marks
				java.util.Collections.reverse(list);
			return page(r, list, q, "marklist");
		}
		case "markadd": {
			JSONObject v = volumes.get(num(q, "volumeid", 0));
			if (v == null || v.getInt("comicid") != num(q, "comicid", 0))
				return fail("该卷不存在");
			marks.add(0, new JSONObject().put("id", nextId++).put("userid", user.getInt("id")).put("comicid", v.getInt("comicid"))
					.put("comictitle", comics.get(v.getInt("comicid")).getString("title")).put("volumeid", v.getInt("id"))
					.put("volumetitle", v.getString("title")).put("page", Math.max(1, num(q, "page", 1))).put("datetime", now()));
			return ok("已添加书签");
		}
		case "markdel":
			for (JSONObject m : mine(marks, user, -1))
				if (m.getInt("id") == num(q, "markid", 0)) {
					marks.remove(m);
					return ok("已删除");
				}
			return fail("书签不存在");
		default:
			return fail("未知命令");
		}
	}

	/** True when the query sets no filter for key (absent, empty, 0 or -1) or the comic has that id, or one of a
	 * comma list of ids (View_Comic_Recommend sends a comic's own classid, e.g. "1,2"). */
	private static boolean matchesFilter(JSONObject c, Map<String, String> q, String key) {
		String v = q.getOrDefault(key, "");
		if (v.isEmpty() || v.equals("0") || v.equals("-1"))
			return true;
		for (String id : v.split(","))
			if (Arrays.asList(c.optString(key).split(",")).contains(id))
				return true;
		return false;
	}

	private String classTitle(String type, String id) throws JSONException {
		for (JSONObject root : list(catalogue.getJSONArray("rootclass")))
			if (root.getString("type").equals(type))
				for (JSONObject sub : list(root.getJSONArray("listsubclass")))
					if (sub.getString("id").equals(id))
						return sub.getString("title");
		return "";
	}

	private void countSearch(String keyword) throws JSONException {
		for (JSONObject k : hotKeywords)
			if (k.getString("keyword").equals(keyword)) {
				k.put("weeksearchnum", k.getInt("weeksearchnum") + 1);
				return;
			}
		hotKeywords.add(new JSONObject().put("id", hotKeywords.size() + 1).put("keyword", keyword).put("weeksearchnum", 1));
	}

	/** The user's rows of a bag or mark list, newest first; comicId above 0 keeps only that comic's. */
	private static List<JSONObject> mine(List<JSONObject> all, JSONObject user, int comicId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all)
			if (o.getInt("userid") == user.getInt("id") && (comicId <= 0 || o.getInt("comicid") == comicId))
				list.add(o);
		return list;
	}

	private JSONObject signIn(JSONObject u, String message) throws JSONException {
		newSession = UUID.randomUUID().toString();
		sessions.put(newSession, u);
		return ok(message).put("user", publicUser(u));
	}

	/** The session named by any value of the Cookie header(s), or null. */
	private JSONObject user(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>()))
			for (String part : header.split(";")) {
				JSONObject u = sessions.get(part.substring(part.indexOf('=') + 1).trim());
				if (u != null)
					return u;
			}
		return null;
	}

	private static JSONObject publicUser(JSONObject u) throws JSONException {
		return pick(u, "id", "username", "mobileno", "email");
	}

	private static JSONObject page(JSONObject r, List<JSONObject> all, Map<String, String> q, String key) throws JSONException {
		int size = num(q, "pagesize", 10);
		if (size <= 0)
			size = 10;
		int page = Math.max(1, num(q, "page", 1));
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
			a.put(all.get(i));
		return r.put("page", page).put("pagesize", size).put("totalpage", (all.size() + size - 1) / size).put(key, a);
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, o.get(k));
		return r;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			list.add(a.getJSONObject(i));
		return list;
	}

	private static int num(Map<String, String> q, String key, int def) {
		String v = q.get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	private static JSONObject ok(String message) throws JSONException {
		return new JSONObject().put("rsp", "ok").put("message", message).put("status", true);
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("rsp", "fail").put("message", message).put("status", false);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** One solid colour per path: covers 120x160, pages 240x320, main recommendations 320x120. */
	private static byte[] png(String path) throws IOException {
		int w = path.contains("/rec/") ? 320 : path.contains("/page/") ? 240 : 120;
		int h = path.contains("/rec/") ? 120 : path.contains("/page/") ? 320 : 160;
		int[] px = new int[w * h];
		Arrays.fill(px, Color.HSBtoRGB(((path.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.5f, 0.9f));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
