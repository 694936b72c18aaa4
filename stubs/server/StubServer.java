/*
 * The server replacement: a small working stand-in for the app's web server, which can't be had
 * here. Plain Java (the JDK's com.sun.net.httpserver), listening on 127.0.0.1 only, answering by
 * the "a" parameter whatever the host name: the JSON actions the app posts to and the pages its
 * WebViews load. Its data is read at start from a plain text file (data.txt beside this file by
 * default); what changes in a run (logins, withdrawals, registrations, sign-ins, feedback) lives
 * in memory. Every answer is computed from that data and the request.
 *
 * Start: java stubs/server/StubServer.java [port, default 8080] [data file]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

public class StubServer {
	static final int PAGE_SIZE = 5;
	static final int SIGN_SCORE = 1;
	static final List<String> AMOUNTS = List.of("30", "50", "100", "200");

	static class Member {
		int id, close, freeze, inviter;
		String mobile, pwd, account, name, token;
		List<Integer> columns = new ArrayList<>();
	}

	record Article(int aid, int cid, String title, String tip, String cover) {}

	record Entry(int member, String date, String source, double amount, String kind) {}

	record Withdrawal(int id, int member, int moneynum, String moneyway, int status, String created) {}

	record Notice(int id, String name, String text) {}

	/** JSON that goes into an answer as it is. */
	record Raw(String json) {}

	final Path images;
	final Map<Integer, Member> members = new LinkedHashMap<>();
	final Map<Integer, String> columns = new LinkedHashMap<>();
	final List<Article> articles = new ArrayList<>();
	final List<Entry> ledger = new ArrayList<>();
	final List<Withdrawal> withdrawals = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<String[]> feedback = new ArrayList<>();
	final Random random = new Random();
	String site = "", appId = "";
	String[] ad = { "1", "", "", "" };
	HttpServer http;

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/server/data.txt");
		System.out.println("server replacement on http://127.0.0.1:" + server.port());
	}

	/** Reads the data file and starts answering on 127.0.0.1 (port 0: any free port). */
	public static StubServer start(int port, String dataFile) throws IOException {
		StubServer server = new StubServer(Path.of(dataFile));
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	StubServer(Path dataFile) throws IOException {
		images = dataFile.resolveSibling("img");
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "site" -> site = f[1];
			case "appid" -> appId = f[1];
			case "ad" -> ad = new String[] { f[1], f[2], f[3], f[4] };
			case "column" -> columns.put(Integer.parseInt(f[1]), f[2]);
			case "notice" -> notices.add(new Notice(Integer.parseInt(f[1]), f[2], f[3]));
			case "article" -> articles.add(new Article(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5]));
			case "ledger" -> ledger.add(new Entry(Integer.parseInt(f[1]), f[2], f[3], Double.parseDouble(f[4]), f[5]));
			case "withdrawal" -> withdrawals.add(new Withdrawal(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
					Integer.parseInt(f[3]), f[4], Integer.parseInt(f[5]), f[6]));
			case "member" -> {
				Member m = new Member();
				m.id = Integer.parseInt(f[1]);
				m.mobile = f[2];
				m.pwd = f[3];
				m.account = f[4];
				m.name = f[5];
				m.close = Integer.parseInt(f[6]);
				m.freeze = Integer.parseInt(f[7]);
				for (String cid : f[8].split(",")) {
					if (!cid.isEmpty()) {
						m.columns.add(Integer.parseInt(cid));
					}
				}
				m.inviter = Integer.parseInt(f[9]);
				members.put(m.id, m);
			}
			default -> throw new IOException("unknown record: " + line);
			}
		}
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/img/") && Files.isRegularFile(images.resolve(path.substring(5)))) {
			body = Files.readAllBytes(images.resolve(path.substring(5)));
			type = "image/png";
		} else {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String answer;
			synchronized (this) {
				answer = answer(q.getOrDefault("a", ""), q);
			}
			if (answer == null) {
				status = 404;
				answer = "no such action";
			} else if (answer.startsWith("<")) {
				type = "text/html; charset=utf-8";
			}
			body = answer.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	String answer(String action, Map<String, String> q) {
		Member m = member(q.getOrDefault("uid", q.get("userid")));
		boolean tokenOk = m != null && m.token != null && m.token.equals(q.get("token"));
		switch (action) {
		case "getallmoney": {
			double all = 0;
			for (Member each : members.values()) {
				all += earned(each);
			}
			return obj("code", 1, "allmoney", money(all));
		}
		case "login": {
			String username = q.getOrDefault("username", "");
			Member who = byMobile(username);
			if (username.isEmpty()) {
				return obj("code", 2);
			}
			if (who == null || !who.pwd.equals(q.get("pwd"))) {
				return obj("code", 3);
			}
			who.token = UUID.randomUUID().toString().replace("-", "");
			return obj("code", 1, "uid", who.id, "username", who.mobile, "token", who.token,
					"account", who.account, "name", who.name);
		}
		case "wxappinfo":
			return obj("AppID", appId);
		case "get_ad":
			return obj("isShow", Integer.parseInt(ad[0]), "img", ad[1], "url", pageUrl("adpage"));
		case "getpublic": {
			Notice last = notices.get(notices.size() - 1);
			return obj("code", 1, "name", last.name(), "url", pageUrl("notice&id=" + last.id()),
					"more", "更多公告(" + notices.size() + ")", "moreurl", pageUrl("notices"));
		}
		case "checkcolumn":
			return obj("code", !tokenOk ? 0 : m.columns.isEmpty() ? 1 : 2);
		case "memberinfo":
			if (!tokenOk) {
				return obj("code", 0);
			}
			if (!m.mobile.equals(q.get("username"))) {
				return obj("code", 2);
			}
			return obj("code", 1, "close", m.close, "freeze", m.freeze, "list", new Raw(obj("remain", money(remain(m)),
					"money", money(sum(m, "personal")), "invite_money", money(sum(m, "invite")),
					"score", money(sum(m, "score")))));
		case "interestColumn_new":
			if (!tokenOk || m.columns.isEmpty()) {
				return obj("code", tokenOk ? 2 : 0);
			}
			return obj("code", 3, "column", array(m.columns.stream()
					.map(cid -> obj("cid", cid, "name", columns.get(cid))).collect(Collectors.toList())));
		case "articlelist_and": {
			if (!tokenOk) {
				return obj("code", 0);
			}
			int cid = Integer.parseInt(q.getOrDefault("cid", "0"));
			List<String> rows = articles.stream().filter(art -> cid == 0 || art.cid() == cid)
					.sorted(Comparator.comparingInt(Article::aid).reversed())
					.skip((long) Integer.parseInt(q.getOrDefault("page", "0")) * PAGE_SIZE).limit(PAGE_SIZE)
					.map(art -> obj("aid", art.aid(), "cover", art.cover(), "tip", art.tip(), "title", art.title(),
							"url", pageUrl("article&aid=" + art.aid())))
					.collect(Collectors.toList());
			return obj("code", 1, "arcRows", new Raw(array(rows)));
		}
		case "meExtract": {
			if (!tokenOk) {
				return obj("code", 0);
			}
			if (!m.pwd.equals(q.get("pwd"))) {
				return obj("code", 2);
			}
			if (!AMOUNTS.contains(q.get("moneynum"))) {
				return obj("code", 4);
			}
			int moneynum = Integer.parseInt(q.get("moneynum"));
			if (moneynum > remain(m)) {
				return obj("code", 3);
			}
			int id = withdrawals.stream().mapToInt(Withdrawal::id).max().orElse(0) + 1;
			withdrawals.add(new Withdrawal(id, m.id, moneynum, "支付宝", 1, now()));
			m.account = q.get("account");
			m.name = q.get("name");
			return obj("code", 1);
		}
		case "extract":
			if (!tokenOk) {
				return obj("code", 0);
			}
			return obj("code", 1, "rows", new Raw(array(withdrawalsOf(m).stream()
					.map(w -> obj("id", w.id(), "moneynum", w.moneynum(), "moneyway", w.moneyway(),
							"status", w.status(), "created", w.created()))
					.collect(Collectors.toList()))));
		default:
			return page(action, m, q);
		}
	}

	/** The HTML pages; null for an unknown action. */
	String page(String action, Member m, Map<String, String> q) {
		StringBuilder b = new StringBuilder();
		String title;
		switch (action) {
		case "register": {
			title = "注册";
			String mobile = q.getOrDefault("mobile", "");
			if (q.containsKey("pwd")) {
				if (mobile.length() != 11 || q.get("pwd").isEmpty()) {
					b.append("<p>请填写11位手机号码和密码</p>");
				} else if (byMobile(mobile) != null) {
					b.append("<p>该手机号码已注册</p>");
				} else {
					Member added = new Member();
					added.id = members.keySet().stream().max(Integer::compare).orElse(0) + 1;
					added.mobile = mobile;
					added.pwd = q.get("pwd");
					added.account = "";
					added.name = "";
					Member inviter = member(q.get("inviter"));
					added.inviter = inviter == null ? 0 : inviter.id;
					members.put(added.id, added);
					return html(title, "<p>注册成功，转客 ID " + added.id + "，请用手机号码登录</p>");
				}
			}
			b.append(form("register", "<input name=\"mobile\" placeholder=\"手机号码\"><input name=\"pwd\" type=\"password\""
					+ " placeholder=\"密码\"><input type=\"hidden\" name=\"inviter\" value=\""
					+ esc(q.getOrDefault("inviter", "")) + "\">", "注册"));
			break;
		}
		case "findpwd": {
			title = "找回密码";
			Member who = byMobile(q.getOrDefault("mobile", ""));
			if (who != null) {
				who.pwd = String.format("%06d", random.nextInt(1000000));
				// stands in for the text message the real server would send
				return html(title, "<p>新密码已发送到 " + esc(who.mobile) + "：<b id=\"pwd\">" + who.pwd + "</b></p>");
			}
			if (q.containsKey("mobile")) {
				b.append("<p>该手机号码未注册</p>");
			}
			b.append(form("findpwd", "<input name=\"mobile\" placeholder=\"手机号码\">", "找回密码"));
			break;
		}
		case "notice":
		case "notices":
			title = "公告";
			for (Notice n : notices) {
				if (action.equals("notices")) {
					b.append("<p><a href=\"").append(esc(pageUrl("notice&id=" + n.id()))).append("\">")
							.append(esc(n.name())).append("</a></p>");
				} else if (String.valueOf(n.id()).equals(q.get("id"))) {
					b.append("<h4>").append(esc(n.name())).append("</h4><p>").append(esc(n.text())).append("</p>");
				}
			}
			break;
		case "adpage":
			title = ad[2];
			b.append("<img src=\"").append(esc(ad[1])).append("\"><p>").append(esc(ad[3])).append("</p>");
			break;
		case "article":
			title = "文章";
			for (Article art : articles) {
				if (String.valueOf(art.aid()).equals(q.get("aid"))) {
					title = art.title();
					b.append("<p>").append(esc(columns.get(art.cid()))).append("</p><img src=\"")
							.append(esc(art.cover())).append("\"><p>").append(esc(art.tip())).append("</p>");
				}
			}
			break;
		case "sort":
			title = "收益排行";
			b.append("<ol>");
			members.values().stream().sorted(Comparator.comparingDouble(
					(Member each) -> earned(each)).reversed())
					.forEach(each -> b.append("<li>").append(hidden(each.mobile)).append(" ")
							.append(money(earned(each))).append("元</li>"));
			b.append("</ol>");
			break;
		case "new":
			title = "新手指南";
			b.append("<p>在快速赚钱里阅读并分享文章，好友每次阅读都计入个人收益；邀请的徒弟赚钱，你得邀请收益；满30元即可提现到支付宝。可选栏目：");
			b.append(esc(String.join("、", columns.values()))).append("</p>");
			break;
		default:
			if (m == null) {
				return action.equals("freeze") ? html("冻结说明", "<p>账号被冻结时不能提现，请联系客服。</p>") : null;
			}
			title = memberPage(action, m, q, b);
			if (title == null) {
				return null;
			}
		}
		return html(title, b.toString());
	}

	/** The pages about one member; null for an unknown action. */
	String memberPage(String action, Member m, Map<String, String> q, StringBuilder b) {
		switch (action) {
		case "apprentice": {
			b.append("<ul>");
			int count = 0;
			for (Member each : members.values()) {
				if (each.inviter == m.id) {
					count++;
					b.append("<li>").append(hidden(each.mobile)).append(" 赚了 ")
							.append(money(earned(each))).append("元</li>");
				}
			}
			b.append("</ul><p>共 ").append(count).append(" 个徒弟</p>");
			return "我的徒弟";
		}
		case "showSign": {
			String today = now().substring(0, 10);
			boolean signed = ledger.stream().anyMatch(e -> e.member() == m.id && e.kind().equals("score")
					&& e.source().equals("签到") && e.date().equals(today));
			if (!signed && q.containsKey("sign")) {
				ledger.add(new Entry(m.id, today, "签到", SIGN_SCORE, "score"));
				signed = true;
			}
			b.append("<p>").append(signed ? "今日已签到" : "今日未签到").append("，积分 ").append(money(sum(m, "score")))
					.append("</p>");
			if (!signed) {
				b.append(form("showSign&userid=" + m.id, "<input type=\"hidden\" name=\"sign\" value=\"1\">", "签到"));
			}
			return "签到";
		}
		case "freeze":
			b.append("<p>").append(m.freeze == 1 ? "账号已被冻结，冻结期间不能提现，请联系客服。" : "账号正常，可以提现。")
					.append("</p>");
			return "冻结说明";
		case "personalwater":
		case "invitewater":
		case "scorewater": {
			String kind = action.replace("water", "");
			b.append("<p>合计 ").append(money(sum(m, kind))).append("</p><ul>");
			ledger.stream().filter(e -> e.member() == m.id && e.kind().equals(kind))
					.sorted(Comparator.comparing(Entry::date).reversed())
					.forEach(e -> b.append("<li>").append(e.date()).append(" ").append(esc(e.source())).append(" ")
							.append(money(e.amount())).append("</li>"));
			b.append("</ul>");
			return kind.equals("personal") ? "个人收益" : kind.equals("invite") ? "邀请收益" : "积分";
		}
		case "invite": {
			long count = members.values().stream().filter(each -> each.inviter == m.id).count();
			String link = pageUrl("register&inviter=" + m.id);
			b.append("<p>邀请链接：<a href=\"").append(esc(link)).append("\">").append(esc(link))
					.append("</a></p><p>已邀请 ").append(count).append(" 人</p>");
			return "邀请好友";
		}
		case "feedback": {
			String text = q.getOrDefault("text", "").trim();
			if (!text.isEmpty()) {
				feedback.add(new String[] { String.valueOf(m.id), now(), text });
			}
			b.append(form("feedback&uid=" + m.id, "<textarea name=\"text\"></textarea>", "提交")).append("<ul>");
			for (String[] f : feedback) {
				if (f[0].equals(String.valueOf(m.id))) {
					b.append("<li>").append(f[1]).append(" ").append(esc(f[2])).append("</li>");
				}
			}
			b.append("</ul>");
			return "意见反馈";
		}
		case "more":
			for (String[] link : new String[][] { { "new", "新手指南" }, { "sort", "收益排行" },
					{ "invite", "邀请好友" }, { "feedback", "意见反馈" }, { "apprentice", "我的徒弟" } }) {
				b.append("<p><a href=\"").append(esc(pageUrl(link[0] + "&uid=" + m.id))).append("\">").append(link[1])
						.append("</a></p>");
			}
			return "更多";
		default:
			return null;
		}
	}

	Member member(String id) {
		try {
			return id == null ? null : members.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Member byMobile(String mobile) {
		return members.values().stream().filter(each -> each.mobile.equals(mobile)).findFirst().orElse(null);
	}

	double sum(Member m, String kind) {
		return ledger.stream().filter(e -> e.member() == m.id && e.kind().equals(kind)).mapToDouble(Entry::amount).sum();
	}

	/** What the member has earned by sharing and by inviting. */
	double earned(Member m) {
		return sum(m, "personal") + sum(m, "invite");
	}

	double remain(Member m) {
		return earned(m) - withdrawalsOf(m).stream().mapToInt(Withdrawal::moneynum).sum();
	}

	List<Withdrawal> withdrawalsOf(Member m) {
		return withdrawals.stream().filter(w -> w.member() == m.id)
				.sorted(Comparator.comparing(Withdrawal::created).thenComparingInt(Withdrawal::id).reversed())
				.collect(Collectors.toList());
	}

	String pageUrl(String action) {
		return site + "/index/neice.php?c=weizhuan&m=api&a=" + action;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}

	static String hidden(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	/** A JSON object of key, value pairs: numbers and Raw as they are, the rest as strings. */
	static String obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",").append(quote(kv[i].toString())).append(':');
			Object v = kv[i + 1];
			b.append(v instanceof Number ? v.toString() : v instanceof Raw raw ? raw.json() : quote(String.valueOf(v)));
		}
		return b.append('}').toString();
	}

	static String array(List<String> objects) {
		return "[" + String.join(",", objects) + "]";
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String form(String action, String fields, String button) {
		return "<form method=\"post\" action=\"" + esc(pageUrl(action)) + "\">" + fields + "<button>" + button
				+ "</button></form>";
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}
}
