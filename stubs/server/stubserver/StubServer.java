// 应用服务器的替身（stand-in replacement of the app's server）：JDK HttpServer 于 127.0.0.1，按自身状态回答 /app/<函数名>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	/** 服务器上的最新应用版本：checkupdate 比它旧的版本回 flag "1" */
	public volatile String appVersion = "1.0";
	/** 服务器的时钟，"今天"由它定 */
	public volatile Clock clock = Clock.systemDefaultZone();
	/** submitmanager 收到的问题（表单，去掉 token） */
	public final List<JSONObject> questions = new ArrayList<JSONObject>();

	private static final String[] WEATHER = { "晴", "多云", "阴", "小雨" }, WEATHER_FILE = { "qing", "duoyun", "yin", "yu" };
	private static final int[] WEATHER_BG = { 0x4FA3E0, 0x8DB3CF, 0x9AA0A6, 0x5F6B78 };
	private static final List<String> AUTHED = Arrays.asList("logout", "updatepassword", "updatephone", "getuser", "updateuser",
			"submitmanager", "getabout", "addpowerstation", "getmypowerstations", "getweather", "getrepoprt", "getsupervisorlog",
			"getequusehours", "getgenercapac", "getoveralleffic", "getgenercapactrend", "getloadcurve");

	private HttpServer http;
	private ExecutorService pool;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, Plant> plants = new LinkedHashMap<String, Plant>();
	private final Map<String, Set<String>> tokens = new HashMap<String, Set<String>>();
	/** 按手机号发出的短信验证码（短信的替身） */
	public final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private final Random rnd = new SecureRandom();

	private StubServer() throws IOException {
		try {
			JSONObject d = new JSONObject(new String(read(StubServer.class.getResourceAsStream("/stubserver/data.json")),
					StandardCharsets.UTF_8));
			JSONArray a = d.getJSONArray("stations");
			for (int i = 0; i < a.length(); i++) {
				Plant p = new Plant(a.getJSONObject(i));
				plants.put(p.id, p);
			}
			a = d.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject u = a.getJSONObject(i);
				u.put("md5", md5(u.getString("password")));
				u.remove("password");
				users.add(u);
			}
		} catch (Exception e) {
			throw new IOException("data.json", e);
		}
	}

	/** port 为 0 时取空闲端口 */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/app/", s);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String fn = ex.getRequestURI().getPath().substring("/app/".length());
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/app/";
		String type = "application/json; charset=utf-8";
		byte[] body;
		int code = 200;
		try {
			if (fn.startsWith("files/")) {
				fn = fn.substring(6);
				body = file(fn);
				type = fn.endsWith(".png") ? "image/png" : fn.endsWith(".pdf") ? "application/pdf" : "application/vnd.android.package-archive";
			} else {
				body = call(fn, form(ex), base).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"result\":{\"errCode\":\"10000\",\"errMsg\":\"服务器内部错误\"}}").getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			code = 404;
			type = "text/plain";
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject call(String fn, Map<String, String> f, String base) throws Exception {
		LocalDateTime now = LocalDateTime.now(clock);
		LocalDate today = now.toLocalDate();
		switch (fn) {
		case "login": {
			JSONObject u = user(str(f, "username"));
			if (u == null || !u.getString("md5").equalsIgnoreCase(str(f, "password")))
				return res("1", "用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens(u).add(token);
			JSONObject d = new JSONObject().put("uid", u.getString("uid")).put("token", token).put("role", u.getInt("role"));
			for (String k : new String[] { "phone", "address", "email", "name" })
				d.put(k, u.getString(k));
			return ok().put("data", d.put("imgurl", base + "files/logo.png"));
		}
		case "requestcaptcha": {
			String phone = str(f, "phone");
			if (!phone.matches("1\\d{10}"))
				return res("1", "手机号码格式不正确");
			String c = String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
			captchas.put(phone, c);
			return ok().put("captcha", c);
		}
		case "registeruser": {
			String phone = str(f, "phone"), email = str(f, "email"), pwd = str(f, "password");
			if (user(phone) != null || user(email) != null)
				return res("1", "该手机号或邮箱已注册");
			if (pwd.isEmpty() || !email.contains("@"))
				return res("1", "邮箱或密码不正确");
			if (!captchaOk(phone, f))
				return res("3", "验证码错误");
			long uid = 0;
			for (JSONObject o : users)
				uid = Math.max(uid, Long.parseLong(o.getString("uid")));
			users.add(new JSONObject().put("uid", String.valueOf(uid + 1)).put("userName", phone).put("md5", md5(pwd)).put("role", 4)
					.put("phone", phone).put("email", email).put("name", "").put("address", "").put("stations", new JSONArray()));
			return ok();
		}
		case "forgotpassword": {
			JSONObject u = user(str(f, "phone"));
			if (u == null || !u.getString("phone").equals(str(f, "phone")))
				return res("1", "该手机号未注册");
			if (str(f, "newpassword").isEmpty())
				return res("1", "新密码不能为空");
			if (!captchaOk(str(f, "phone"), f))
				return res("3", "验证码错误");
			u.put("md5", str(f, "newpassword").toLowerCase(Locale.ROOT));
			tokens(u).clear();
			return ok();
		}
		case "checkupdate": {
			boolean newer = compare(appVersion, str(f, "version")) > 0;
			return ok().put("data", new JSONObject().put("flag", newer ? "1" : "0").put("version", appVersion)
					.put("appUrl", base + "files/saae-" + appVersion + ".apk"));
		}
		}
		if (!AUTHED.contains(fn))
			return res("10000", "未知接口：" + fn);
		JSONObject u = auth(f);
		if (u == null)
			return res("2", "登录已失效，请重新登录");
		switch (fn) {
		case "logout":
			tokens(u).remove(str(f, "token"));
			return ok();
		case "updatepassword":
			if (!u.getString("md5").equalsIgnoreCase(str(f, "password")))
				return res("1", "原密码错误");
			if (str(f, "newpassword").isEmpty())
				return res("1", "新密码不能为空");
			u.put("md5", str(f, "newpassword").toLowerCase(Locale.ROOT));
			tokens(u).clear();
			return ok();
		case "updatephone": {
			String phone = str(f, "newphone");
			if (!phone.matches("1\\d{10}"))
				return res("1", "手机号码格式不正确");
			JSONObject o = user(phone);
			if (o != null && o != u)
				return res("1", "该手机号已被使用");
			if (!captchaOk(phone, f))
				return res("3", "验证码错误");
			u.put("phone", phone);
			return ok();
		}
		case "getuser": {
			JSONObject d = new JSONObject();
			for (String k : new String[] { "userName", "phone", "email", "name", "address" })
				d.put(k, u.getString(k));
			return ok().put("data", d);
		}
		case "updateuser": {
			JSONObject o = user(str(f, "userName"));
			if (o != null && o != u)
				return res("1", "用户名已被使用");
			for (String k : new String[] { "userName", "name", "email", "address" })
				if (f.containsKey(k) && !(k.equals("userName") && str(f, k).isEmpty()))
					u.put(k, str(f, k));
			return ok();
		}
		case "submitmanager":
			if (str(f, "question").trim().isEmpty())
				return res("1", "问题描述不能为空");
			f.remove("token");
			questions.add(new JSONObject(f));
			return ok();
		case "getabout":
			return ok().put("data", new JSONObject().put("aboutStr", String.format(Locale.ROOT,
					"光伏电站监控平台为电站业主和运维人员提供发电数据、运行报告、值守日志和运行分析。目前接入电站%d座，您关注%d座。最新版本：%s。",
					plants.size(), u.getJSONArray("stations").length(), appVersion)));
		case "addpowerstation": {
			String id = str(f, "psID");
			if (!plants.containsKey(id))
				return res("1", "电站不存在");
			if (plant(u, id) == null)
				u.getJSONArray("stations").put(id);
			return ok();
		}
		case "getmypowerstations": {
			JSONArray items = new JSONArray();
			JSONArray ids = u.getJSONArray("stations");
			for (int i = 0; i < ids.length(); i++)
				items.put(item(plants.get(ids.getString(i)), base, now));
			JSONObject r = ok();
			r.getJSONObject("result").put("timestamp", String.valueOf(clock.millis()));
			return r.put("powerstations", new JSONObject().put("items", items));
		}
		case "getequusehours":
		case "getgenercapac":
		case "getoveralleffic": {
			int metric = fn.equals("getgenercapac") ? 0 : fn.equals("getequusehours") ? 1 : 2;
			int y = num(f, "year", today.getYear()), m = num(f, "month", today.getMonthValue());
			JSONArray data = new JSONArray();
			List<List<TreeMap<String, Double>>> all = new ArrayList<List<TreeMap<String, Double>>>();
			for (String id : str(f, "psIDArray").split(",")) {
				if (id.trim().isEmpty())
					continue;
				Plant p = plant(u, id.trim());
				if (p == null)
					return res("1", "无权查看该电站：" + id);
				List<TreeMap<String, Double>> l = Arrays.asList(metric(p.sums(0, y, m, now), metric, p.cap),
						metric(p.sums(1, y, 0, now), metric, p.cap), metric(p.sums(2, 0, 0, now), metric, p.cap));
				all.add(l);
				data.put(series(l, metric));
			}
			if (metric == 1 && all.size() > 1) { // 多站时末尾加平均
				List<TreeMap<String, Double>> avg = new ArrayList<TreeMap<String, Double>>();
				for (int level = 0; level < 3; level++) {
					TreeMap<String, double[]> acc = new TreeMap<String, double[]>();
					for (List<TreeMap<String, Double>> l : all)
						for (Map.Entry<String, Double> e : l.get(level).entrySet()) {
							double[] v = acc.get(e.getKey());
							if (v == null)
								acc.put(e.getKey(), v = new double[2]);
							v[0] += e.getValue();
							v[1]++;
						}
					TreeMap<String, Double> t = new TreeMap<String, Double>();
					for (Map.Entry<String, double[]> e : acc.entrySet())
						t.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
					avg.add(t);
				}
				data.put(series(avg, metric));
			}
			return ok().put("data", data);
		}
		}
		Plant p = plant(u, str(f, "psID"));
		if (p == null)
			return res("1", "电站不存在或无权查看");
		switch (fn) {
		case "getweather": {
			Plant.Day x = p.day(today, now);
			int w = Plant.weather(x.w);
			double cur = x.temp + 5 * Math.sin(Math.PI * (now.getHour() + now.getMinute() / 60.0 - 9) / 12);
			return ok().put("weather", new JSONObject().put("weather", WEATHER[w])
					.put("pictureUrl", base + "files/weather/" + WEATHER_FILE[w] + ".png")
					.put("temperature", Math.round(cur) + "℃")
					.put("predictTemp", Math.round(x.temp - 5) + "~" + Math.round(x.temp + 5) + "℃"));
		}
		case "getrepoprt": {
			String type = str(f, "type");
			JSONArray data = new JSONArray();
			if (type.equals("day")) {
				String ym = str(f, "month");
				int y = ym.length() == 6 ? Integer.parseInt(ym.substring(0, 4)) : today.getYear();
				int m = ym.length() == 6 ? Integer.parseInt(ym.substring(4)) : today.getMonthValue();
				for (Map.Entry<String, double[]> e : p.sums(0, y, m, now).entrySet()) {
					double[] v = e.getValue();
					Plant.Day x = p.day(LocalDate.of(y, m, Integer.parseInt(e.getKey())), now);
					data.put(new JSONObject().put("day", e.getKey()).put("generCapac", f1(v[0])).put("onGridElecQuant", f1(v[0] - v[2]))
							.put("tempAVG", f1(x.temp)).put("levTotRadia", f2(v[1] * 3.6)).put("equUseHours", f2(v[0] / p.cap))
							.put("maximumOutput", f1(x.maxP)));
				}
			} else if (type.equals("month") || type.equals("year")) {
				boolean month = type.equals("month");
				int y = num(f, "year", today.getYear());
				for (String k : (month ? p.sums(1, y, 0, now) : p.sums(2, 0, 0, now)).keySet())
					data.put(new JSONObject().put("date", k)
							.put("pdfUrl", base + "files/report/" + p.id + "/" + (month ? y + k : k) + ".pdf")
							.put("name", p.name + (month ? y + "年" + k + "月" : k + "年") + "运行报告"));
			} else {
				return res("1", "报告类型错误");
			}
			return ok().put("data", data);
		}
		case "getsupervisorlog": {
			int y = num(f, "year", today.getYear()), m = num(f, "month", today.getMonthValue());
			JSONArray data = new JSONArray();
			for (String k : p.sums(0, y, m, now).keySet()) {
				LocalDate d = LocalDate.of(y, m, Integer.parseInt(k));
				if (!d.isBefore(today))
					continue; // 当天的日志在交班后才有
				Plant.Day x = p.day(d, now);
				JSONArray log = new JSONArray();
				log.put(new JSONObject().put("time", "08:00").put("log", "交接班：设备运行正常"));
				if (p.isPatrol(d))
					log.put(new JSONObject().put("time", "10:00").put("log", "例行巡检：组件清洁，逆变器、汇流箱运行正常"));
				if (x.w < 0.6)
					log.put(new JSONObject().put("time", "14:00").put("log", "天气" + WEATHER[Plant.weather(x.w)] + "，辐照偏低，出力下降"));
				log.put(new JSONObject().put("time", "18:30")
						.put("log", "日发电量" + f1(x.e) + "kWh，上网电量" + f1(x.e - x.self) + "kWh，最大出力" + f1(x.maxP) + "kW"));
				data.put(new JSONObject().put("day", d.toString()).put("timeLog", log));
			}
			return ok().put("data", data);
		}
		case "getgenercapactrend": {
			List<String> years = new ArrayList<String>(p.sums(2, 0, 0, now).keySet());
			JSONArray a = new JSONArray();
			for (String y : years.subList(Math.max(0, years.size() - 6), years.size())) {
				JSONObject o = xy(metric(p.sums(1, Integer.parseInt(y), 0, now), 0, p.cap), 0);
				a.put(o.put("year", y));
			}
			return ok().put("data", new JSONObject().put("years", a));
		}
		case "getloadcurve": {
			String day = str(f, "day");
			LocalDate d = day.isEmpty() ? today : LocalDate.parse(day);
			JSONArray ax = new JSONArray(), ay = new JSONArray(), tx = new JSONArray(), ty = new JSONArray();
			if (!d.isBefore(p.start) && !d.isAfter(today)) {
				Plant.Day x = p.day(d, now);
				for (int k = 0; k < 49; k++) {
					String t = Plant.two(6 + k / 4) + ":" + Plant.two(k % 4 * 15);
					if (k < x.done) {
						ax.put(t);
						ay.put(f1(x.p[k]));
					}
					tx.put(t);
					ty.put(f1(x.t[k]));
				}
			}
			return ok().put("data", new JSONObject().put("activePower", new JSONObject().put("x", ax).put("y", ay))
					.put("theoryPower", new JSONObject().put("x", tx).put("y", ty)));
		}
		}
		return res("10000", "未知接口：" + fn);
	}

	/** getmypowerstations 的一项：总、日、月、年电量与今天此刻的功率、辐照 */
	private JSONObject item(Plant p, String base, LocalDateTime now) throws Exception {
		LocalDate today = now.toLocalDate();
		JSONObject o = new JSONObject();
		for (String k : new String[] { "psID", "name", "address", "phone", "longtitude", "latitude", "instCapacity" })
			o.put(k, p.js.getString(k));
		// 每张图的地址后跟一个 ';' (地图卡片取第一个 ';' 前的地址)
		StringBuilder pics = new StringBuilder();
		JSONArray a = p.js.getJSONArray("pictures");
		for (int i = 0; i < a.length(); i++)
			pics.append(base + "files/station/" + p.id + "/" + a.getString(i) + ".png;");
		o.put("picURL", pics.toString());
		double[] total = new double[3];
		for (double[] v : p.sums(2, 0, 0, now).values())
			for (int i = 0; i < 3; i++)
				total[i] += v[i];
		energy(o, "", total);
		energy(o, "_D", p.sums(0, today.getYear(), today.getMonthValue(), now).get(Plant.two(today.getDayOfMonth())));
		energy(o, "_M", p.sums(1, today.getYear(), 0, now).get(Plant.two(today.getMonthValue())));
		energy(o, "_Y", p.sums(2, 0, 0, now).get(String.valueOf(today.getYear())));
		o.put("powerGenPlan_Y", f1(p.cap * p.js.getDouble("planHours")));
		Plant.Day x = p.day(today, now);
		boolean on = !today.isBefore(p.start) && x.done > 0;
		o.put("currentpower", f1(on ? x.p[x.done - 1] : 0));
		o.put("bevelradiant", String.valueOf(on ? Math.round(x.g[x.done - 1] * 1000) : 0));
		LocalDate last = p.lastPatrol(today);
		o.put("lastPatrolDate", last == null ? "" : last.toString());
		o.put("nextPatrolDate", (last == null ? p.start : last.plusDays(p.patrolDays)).toString());
		return o;
	}

	private static void energy(JSONObject o, String suffix, double[] v) throws Exception {
		if (v == null)
			v = new double[3];
		o.put("genercapac" + suffix, f1(v[0]));
		o.put("ongridelecquant" + suffix, f1(v[0] - v[2]));
		o.put("statelequant" + suffix, f1(v[2]));
	}

	/** 汇总 → 指标：0 发电量 kWh，1 等效利用小时 h，2 系统效率 %（无辐射的时段略去） */
	private static TreeMap<String, Double> metric(TreeMap<String, double[]> s, int metric, double cap) {
		TreeMap<String, Double> t = new TreeMap<String, Double>();
		for (Map.Entry<String, double[]> e : s.entrySet()) {
			double[] v = e.getValue();
			if (metric == 2 && v[1] <= 0)
				continue;
			t.put(e.getKey(), metric == 0 ? v[0] : metric == 1 ? v[0] / cap : v[0] / (cap * v[1]) * 100);
		}
		return t;
	}

	private static JSONObject series(List<TreeMap<String, Double>> l, int metric) throws Exception {
		return new JSONObject().put("day", xy(l.get(0), metric)).put("month", xy(l.get(1), metric)).put("year", xy(l.get(2), metric));
	}

	private static JSONObject xy(TreeMap<String, Double> t, int metric) throws Exception {
		JSONArray x = new JSONArray(), y = new JSONArray();
		for (Map.Entry<String, Double> e : t.entrySet()) {
			x.put(e.getKey());
			y.put(metric == 1 ? f2(e.getValue()) : f1(e.getValue()));
		}
		return new JSONObject().put("x", x).put("y", y);
	}

	/** 文件：logo.png、weather/<天气>.png、station/<psID>/<图名>.png、report/<psID>/<yyyy|yyyyMM>.pdf、saae-<版本>.apk */
	private synchronized byte[] file(String path) throws Exception {
		String[] s = path.split("/");
		if (path.equals("logo.png"))
			return Media.png(240, 80, 0x1E6FB8, 0xFFC107, false);
		if (path.equals("saae-" + appVersion + ".apk"))
			return Media.apk(appVersion);
		if (s.length == 2 && s[0].equals("weather")) {
			int i = Arrays.asList(WEATHER_FILE).indexOf(s[1].replace(".png", ""));
			return i < 0 ? null : Media.png(64, 64, WEATHER_BG[i], i == 0 ? 0xFFD54F : 0xECEFF1, false);
		}
		Plant p = s.length == 3 ? plants.get(s[1]) : null;
		if (p == null)
			return null;
		if (s[0].equals("station")) {
			int i = 0;
			JSONArray a = p.js.getJSONArray("pictures");
			while (i < a.length() && !(a.getString(i) + ".png").equals(s[2]))
				i++;
			return i == a.length() ? null : Media.png(320, 200, 0x87CEEB - i * 0x202000, 0x1A3A6B, true);
		}
		if (!s[0].equals("report") || !s[2].matches("\\d{4}(\\d{2})?\\.pdf"))
			return null;
		LocalDateTime now = LocalDateTime.now(clock);
		String period = s[2].substring(0, s[2].length() - 4);
		int y = Integer.parseInt(period.substring(0, 4));
		double[] v = period.length() == 6 ? p.sums(1, y, 0, now).get(period.substring(4)) : p.sums(2, 0, 0, now).get(period);
		if (v == null)
			return null;
		String label = period.length() == 6 ? y + "年" + period.substring(4) + "月" : y + "年";
		return Media.pdf(p.id + " " + period, p.name + label + "运行报告", Arrays.asList(
				"电站编号：" + p.id, "统计周期：" + label, "装机容量：" + p.js.getString("instCapacity") + " kWp",
				"发电量：" + f1(v[0]) + " kWh", "上网电量：" + f1(v[0] - v[2]) + " kWh", "自用电量：" + f1(v[2]) + " kWh",
				"等效利用小时：" + f2(v[0] / p.cap) + " h", "系统效率：" + f1(v[1] > 0 ? v[0] / (p.cap * v[1]) * 100 : 0) + " %",
				"报告日期：" + now.toLocalDate()));
	}

	// ---- 用户与令牌 ----

	/** 按用户名、手机号或邮箱找用户 */
	private JSONObject user(String key) throws Exception {
		if (key.isEmpty())
			return null;
		for (JSONObject u : users)
			if (key.equals(u.getString("userName")) || key.equals(u.getString("phone")) || key.equals(u.getString("email")))
				return u;
		return null;
	}

	private JSONObject auth(Map<String, String> f) throws Exception {
		Set<String> t = tokens.get(str(f, "uid"));
		if (t == null || !t.contains(str(f, "token")))
			return null;
		for (JSONObject u : users)
			if (u.getString("uid").equals(str(f, "uid")))
				return u;
		return null;
	}

	private Set<String> tokens(JSONObject u) throws Exception {
		Set<String> t = tokens.get(u.getString("uid"));
		if (t == null)
			tokens.put(u.getString("uid"), t = new HashSet<String>());
		return t;
	}

	/** 该手机号最近一次的验证码，对上即作废 */
	private boolean captchaOk(String phone, Map<String, String> f) {
		String c = captchas.get(phone);
		if (c == null || !c.equals(str(f, "captcha")))
			return false;
		captchas.remove(phone);
		return true;
	}

	/** 用户名下的电站（含关联的），否则 null */
	private Plant plant(JSONObject u, String id) throws Exception {
		JSONArray a = u.getJSONArray("stations");
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(id))
				return plants.get(id);
		return null;
	}

	// ---- 小工具 ----

	private static JSONObject res(String code, String msg) throws Exception {
		return new JSONObject().put("result", new JSONObject().put("errCode", code).put("errMsg", msg));
	}

	private static JSONObject ok() throws Exception {
		return res("0", "");
	}

	private static String str(Map<String, String> f, String k) {
		String v = f.get(k);
		return v == null ? "" : v;
	}

	private static int num(Map<String, String> f, String k, int def) {
		try {
			return Integer.parseInt(str(f, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String f1(double v) {
		return String.format(Locale.ROOT, "%.1f", Math.round(v * 10) / 10.0 + 0.0);
	}

	private static String f2(double v) {
		return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0 + 0.0);
	}

	/** 版本号按点分的数字逐段比较 */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] s, int i) {
		try {
			return i < s.length ? Integer.parseInt(s[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String s = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
		String q = ex.getRequestURI().getRawQuery();
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : ((q == null ? "" : q + "&") + s).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}
}
