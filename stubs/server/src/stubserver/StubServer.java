/*
 * Stand-in for the app's server, for tests and local runs only (not part of the app).
 * Answers POST/GET <any prefix>/<name>.do as the app's server does (see ../shared/API.md), from the
 * seed data in stubs/server/data.json; keeps what the app submits until reset(); serves files from
 * stubs/server/files/ and uploaded images by path; /zLogin.aspx is a stand-in for the web portal.
 * Run: java -cp <gson.jar> stubs/server/src/stubserver/StubServer.java  (-Dstub.port=8780)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	static final String FS = "\u01d4\u03c5", RS = "\u044f\u01d4\u03c5\u3086", JSON = "application/json;charset=UTF-8";
	static final Gson IN = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();
	static final Map<String, String> DATES = Map.of("date", "", "start", "", "end", "", "cjsj", " 09:30:00",
			"tjrq", " 09:30", "clsj", " 09:30");
	static final int PAGE = 10, GD = 99999998, ZXR = 99999991;

	private final HttpServer http;
	private final Path dataFile, filesDir;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private Map<String, Object> db;
	private LocalDate today;
	private int seq;

	/** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed data of dataFile. */
	public static StubServer start(int port, Path dataFile) {
		try {
			return new StubServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(Integer.getInteger("stub.port", 8780), Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
		System.out.println("[stub] stand-in server at " + s.baseUrl() + " (files: " + s.filesDir + ")");
		Thread.currentThread().join();
	}

	private StubServer(int port, Path dataFile) throws IOException {
		this.dataFile = dataFile.toAbsolutePath();
		filesDir = this.dataFile.getParent().resolve("files").normalize();
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/app_test/";
	}

	/** Reloads the seed data and drops everything stored since (submissions, uploads, codes). */
	public synchronized void reset() {
		try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) {
			db = IN.fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		today = LocalDate.now();
		fixDates(db);
		uploads.clear();
		codes.clear();
		seq = 0;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last code sendCode.do carried for this account (also written to the log), or null. */
	public synchronized String sentCode(String czy01) {
		return codes.get(czy01);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath(), last = raw.substring(raw.lastIndexOf('/') + 1);
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			if (last.equals("checkLink.do")) {
				send(ex, 200, "text/plain;charset=UTF-8", "ok");
			} else if (last.endsWith(".do")) {
				Object reply;
				synchronized (this) {
					reply = api(last.substring(0, last.length() - 3), p);
				}
				send(ex, reply == null ? 404 : 200, JSON, OUT.toJson(reply == null ? o("type", 0, "msg", "no such call: " + last) : reply));
			} else if (last.equals("zLogin.aspx")) {
				send(ex, 200, "text/html;charset=UTF-8", portal(p.getOrDefault("id", ""), p.getOrDefault("pwd", "")));
			} else {
				file(ex, dec(raw).replaceFirst("^/+", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void file(HttpExchange ex, String path) throws IOException {
		String rest = path.substring(path.indexOf('/') + 1);
		byte[] b;
		synchronized (this) {
			b = uploads.containsKey(rest) ? uploads.get(rest) : uploads.get(path);
		}
		for (String c : new String[] { rest, path }) {
			Path f = filesDir.resolve(c).normalize();
			if (b == null && f.startsWith(filesDir) && Files.isRegularFile(f))
				b = Files.readAllBytes(f);
		}
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("png", "image/png", "jpg", "image/jpeg", "apk", "application/vnd.android.package-archive",
				"zip", "application/zip", "rar", "application/x-rar-compressed").getOrDefault(ext, "application/octet-stream");
		if (b == null)
			send(ex, 404, "text/plain;charset=UTF-8", "not found: " + path);
		else
			send(ex, 200, type, b);
	}

	static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, b.length == 0 || head ? -1 : b.length);
		if (b.length > 0 && !head)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static void log(String s) {
		System.out.println("[stub] " + s);
	}

	private String portal(String id, String pwd) {
		Map<String, Object> u = user(id);
		String body = u != null && s(u.get("pwd")).equals(pwd)
				? "<h3>欢迎，" + info(u).get("RYXX02") + "（" + id + "）</h3><p>" + info(u).get("BM02") + "</p><p>已登录门户（服务器替身页）。</p>"
				: "<h3>登录失败</h3><p>用户名或密码错误。</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>门户</title></head><body>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- calls

	private Object api(String name, Map<String, String> rq) {
		Req p = new Req(rq);
		switch (name) {
		case "userlogin": return login(p);
		case "appQueryPhone": {
			Map<String, Object> u = user(p.g("czy01"));
			String ph = u == null ? "" : s(info(u).get("PHONE"));
			return ph.isEmpty() || ph.equals("null") ? o("type", "0", "msg", "null") : o("type", "1", "msg", ph);
		}
		case "sendCode":
			codes.put(p.g("czy01"), p.g("yam"));
			log("sendCode: SMS to " + p.g("lxdh") + " for " + p.g("czy01") + ", code " + p.g("yam"));
			return o("type", "1", "msg", "已发送");
		case "appUpdatePassword": {
			Map<String, Object> u = user(p.g("czy01"));
			if (u == null) return o("type", "0", "msg", "用户不存在");
			if (p.g("password").isEmpty() || !p.g("password").equals(p.g("confirmPassword"))) return o("type", "0", "msg", "两次密码不一致");
			u.put("pwd", p.g("password"));
			return o("type", "1", "msg", "修改成功");
		}
		case "appFindPassword": {
			Map<String, Object> u = user(p.g("czy01"));
			if (u == null || !s(u.get("pwd")).equals(p.g("oldPwd"))) return o("type", "0", "msg", "原密码错误");
			if (p.g("newPwd").isEmpty()) return o("type", "0", "msg", "新密码不能为空");
			u.put("pwd", p.g("newPwd"));
			return o("type", "1", "msg", "修改成功");
		}
		case "updateUserPhone": {
			Map<String, Object> u = user(p.g("czy01"));
			if (u == null) return o("type", 0, "msg", "用户不存在");
			info(u).put("PHONE", p.g("lxdh"));
			return o("type", 1, "msg", "ok");
		}
		case "queryTopSpxxListApp": return o("type", 1, "list", t("categories"));
		case "queryTopSpxxList": return goodsList(p, false);
		case "queryOrdinaryTopSpxxList": return goodsList(p, true);
		case "queryCustomersList": {
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> c : custsIn(p.g("bm01")))
				if (has(s(c.get("WLDW02")), p.g("name"))) all.add(c);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> c : page(all, p.g("page")))
				rows.add(o("WLDW01", c.get("WLDW01"), "WLDW02", c.get("WLDW02"), "CW_DWQT14", c.get("CW_DWQT14"), "NUM", String.valueOf(all.size())));
			return o("type", all.isEmpty() ? "0" : "1", "list", rows);
		}
		case "queryBmByFgs01": {
			List<Object> rows = new ArrayList<>();
			for (String b : offices(p.g("bm01"))) {
				Map<String, Object> of = find("offices", "BM01", b);
				rows.add(o("BM01", b, "BM02", of.get("BM02"), "BMDZ99", of.get("BMDZ99")));
			}
			return o("type", rows.isEmpty() ? 0 : 1, "list", rows);
		}
		case "uploadFtpImage": {
			String path = store(p.g("data"), "upload/" + System.currentTimeMillis() + "_" + (++seq) + "_" + p.g("name").replaceAll("[^A-Za-z0-9._-]", "_"));
			return path == null ? o("type", "0", "msg", "图片数据错误") : o("type", "1", "name", path);
		}
		case "uploadUserImage": {
			List<Map<String, Object>> us = new ArrayList<>();
			for (Map<String, Object> u : t("users"))
				if (s(czy(u).get("RYXX01")).equals(p.g("ryxx01"))) us.add(u);
			String path = us.isEmpty() ? null : store(p.g("data"), "head/" + p.g("ryxx01") + "_" + (++seq) + "." + (p.g("type").isEmpty() ? "png" : p.g("type")));
			if (path == null) return o("type", "0", "msg", us.isEmpty() ? "用户不存在" : "图片数据错误");
			for (Map<String, Object> u : us)
				info(u).put("PICTURE", path);
			return o("type", "1", "path", path);
		}
		case "uploadAnnouncement": {
			for (String tb : new String[] { "notices", "docs" })
				for (Map<String, Object> r : t(tb))
					for (Object f : l(r.get("files")))
						if (s(m(f).get("fjlj")).equals(p.g("fjlj"))) return o("type", 1, "path", m(f).get("path"));
			return uploads.containsKey(p.g("fjlj")) ? o("type", 1, "path", p.g("fjlj")) : o("type", 0, "msg", "附件不存在");
		}
		// 零售销量
		case "addSaleOrder": return addSaleOrder(p);
		case "querySalesList": return querySalesList(p);
		// 分销开单
		case "qureyCustomersByAddress": {
			Map<String, Object> c = cust(p.g("customerId"));
			if (c == null) return o("type", "0");
			List<Object> a = l(c.get("addr"));
			return o("type", "1", "obj", o("province", a.get(0), "city", a.get(1), "area", a.get(2), "street", a.get(3),
					"deliveryAddress", regionText(a), "address", a.get(4), "streetName", ""));
		}
		case "queryMdByAddress": {
			Map<String, Object> st = find("stores", "BDLBM01", p.g("md01"));
			if (st == null) return o("type", "0");
			List<Object> a = l(st.get("addr"));
			return o("type", "1", "obj", o("province", a.get(0), "city", a.get(1), "area", a.get(2), "street", a.get(3),
					"deliveryAddress", regionText(a), "address", regionText(a), "streetName", a.get(4)));
		}
		case "queryCustomersByMdList": {
			List<Map<String, Object>> all = new ArrayList<>();
			Map<String, Object> c = cust(p.g("customerId"));
			for (Map<String, Object> st : t("stores"))
				if (c != null && s(st.get("WLDW01")).equals(p.g("customerId")) && has(s(st.get("BM02")), p.g("name"))) all.add(st);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> st : page(all, p.g("page")))
				rows.add(o("BDLBM01", st.get("BDLBM01"), "BM_BM01", c.get("BM01"), "BM01_CPSI", st.get("BM01_CPSI"),
						"WLDW01", st.get("WLDW01"), "BM02", st.get("BM02"), "NUM", String.valueOf(all.size())));
			return o("type", all.isEmpty() ? "0" : "1", "operateQXI03", p.g("operateQXI03"), "operateQXI04", p.g("operateQXI04"), "list", rows);
		}
		case "queryDistributionDqxxList": {
			List<Object> rows = new ArrayList<>();
			for (Object r : l(db.get("regions")))
				if (s(l(r).get(2)).equals(p.g("dqxx01"))) {
					boolean inner = false;
					for (Object k : l(db.get("regions")))
						inner |= s(l(k).get(2)).equals(s(l(r).get(0)));
					rows.add(o("DQXX01", l(r).get(0), "DQXX02", l(r).get(1), "DQXX04", inner ? "0" : "1"));
				}
			return o("type", 1, "list", rows);
		}
		case "querySynXszldSpKyxy":
		case "queryChangCkSpList": return fxPrices(p);
		case "queryCkList": {
			Map<String, Object> c = cust(p.g("customerId"));
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> w : t("warehouses"))
				if (c != null && branchOf(s(c.get("BM01"))).equals(s(w.get("FGS01"))) && has(s(w.get("CK02")), p.g("name"))) all.add(w);
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> w : page(all, p.g("page"))) {
				long num = 0;
				for (Map<String, Object> g : t("goods"))
					num += n(m(g.get("ck")).get(s(w.get("CK01"))));
				rows.add(o("CK01", w.get("CK01"), "CK02", w.get("CK02"), "NUM", num));
			}
			return o("type", 0, "QXI03", p.g("operateQXI03"), "QXI04", p.g("operateQXI04"), "list", rows);
		}
		case "addSynXszldDj": return addFxOrder(p);
		// 报告审批
		case "queryApprovalInfo": return approvalInfo(p);
		case "queryMyApprovalList": {
			String ry = ry(p.g("czy01"));
			List<Object> all = new ArrayList<>();
			for (Map<String, Object> d : t("docs"))
				if (s(d.get("cjry")).equals(ry) && has(s(d.get("dockey")), p.g("dockey")) && (n(d.get("state")) == 0) == !p.g("status").equals("1"))
					all.add(docRow(d, null));
			all.sort(Comparator.comparing(r -> s(m(r).get("tjrq")), Comparator.reverseOrder()));
			return pages(all, p.g("curPage"));
		}
		case "addApprovalInit": return approvalDetail(p);
		case "queryBmAndUser": {
			Map<String, Object> d = find("docs", "ywdh", p.g("ywdh"));
			List<Object> rows = new ArrayList<>();
			List<Object> ids = d == null ? List.of() : p.g("gdbzbh").equals("" + ZXR) ? List.of(d.get("cjry")) : stepOf(s(d.get("gzlbh")), n(p.g("gdbzbh")), "h");
			for (Object id : ids) {
				Map<String, Object> pe = find("people", "RYBH", s(id));
				if (pe != null) rows.add(o("rybh", pe.get("RYBH"), "rymc", pe.get("RYMC"), "gwfzmc", pe.get("GWFZMC")));
			}
			return o("type", 1, "bzclryList", rows);
		}
		case "queryExecutorUser": {
			List<Object> all = new ArrayList<>();
			List<String> skip = List.of(p.g("id").split(","));
			for (Map<String, Object> pe : t("people"))
				if (has(s(pe.get("RYMC")), p.g("name")) && !skip.contains(s(pe.get("RYBH")))) all.add(pe);
			return o("type", 1, "arr", page(all, p.g("page")));
		}
		case "addApproval": return addApproval(p);
		case "returnApproval": {
			Map<String, Object> d = find("docs", "ywdh", p.g("ywdh"));
			String ry = ry(p.g("czy01"));
			if (d == null) return o("message", "单据不存在");
			if (!s(d.get("cjry")).equals(ry)) return o("message", "只能回收本人提交的单据");
			if (!recallable(d)) return o("message", "单据已进入审批，不能回收");
			d.put("state", 2L);
			d.put("h", new ArrayList<>());
			hist(d, "回收", ry, p.g("hsyy"));
			t("jpNotices").removeIf(x -> s(x.get("ywdh")).equals(s(d.get("ywdh"))));
			closeLink(d, "已回收");
			return o("message", "回收成功");
		}
		case "queryApprovalModelTypeList": {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> ty : t("approvalTypes"))
				if (!ty.containsKey("hidden")) rows.add(o("lxmc", ty.get("lxmc"), "lxdm", ty.get("lxdm"), "xjbj", ty.get("xjbj")));
			return o("type", 1, "list", rows);
		}
		case "queryApprovalModelTypeDeailList": {
			Map<String, Object> ty = find("approvalTypes", "lxdm", p.g("lxdm"));
			return ty == null ? o("type", 0, "list", List.of()) : o("type", 1, "list", ty.get("list"));
		}
		case "queryReceiptBmList": {
			List<Object> rows = new ArrayList<>();
			String sc = scope(p.g("czy01"));
			for (String b : sc == null ? List.<String>of() : offices(sc)) {
				Map<String, Object> of = find("offices", "BM01", b);
				rows.add(o("BMDM", b, "BMDZ01", of.get("BMDZ01"), "BMMC", of.get("BM02")));
			}
			return o("type", "1", "dataList", rows);
		}
		case "addCreateReceipt": {
			Map<String, Object> u = user(p.g("czy01")), pr = process(p.g("xmbh"));
			if (u == null || pr == null) return o("type", "0", "msg", u == null ? "用户不存在" : "流程不存在");
			if (p.g("xxbt").isEmpty()) return o("type", "0", "msg", "请输入标题");
			String bm = p.g("bmdz01");
			for (Map<String, Object> of : t("offices"))
				if (s(of.get("BMDZ01")).equals(bm) || s(of.get("BMDZ99")).equals(bm)) bm = s(of.get("BM02"));
			Map<String, Object> d = newDoc(ry(p.g("czy01")), p.g("xmbh"), p.g("xxbt"), p.g("xxnr"),
					List.of(List.of("部门", bm.equals("-1") ? "" : bm), List.of("内容", p.g("xxnr"))), p.g("filesPath"), null);
			log("addCreateReceipt: document " + d.get("ywdh") + " by " + p.g("czy01"));
			return o("type", "1", "msg", "提交成功");
		}
		// 业务报表
		case "querySalescheduleTypeList": return o("type", 1, "list", t("saleTypes"));
		case "querySalescheduleList": return salesSchedule(p);
		case "queryBranchList": return o("type", 1, "list", t("branches"));
		case "queryOfficeList": {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> of : t("offices"))
				if (!p.g("fgs01").isEmpty() && s(of.get("BM01")).startsWith(p.g("fgs01"))) rows.add(o("BM01", of.get("BM01"), "BM02", of.get("BM02")));
			return rows.isEmpty() ? o("type", 0, "msg", "没有办事处", "list", rows) : o("type", 1, "list", rows);
		}
		case "queryQryQgsybWx": return profit(p, branches(""), "FGSMC");
		case "queryQrySybWx": {
			List<String> units = new ArrayList<>();
			for (String b : p.g("bmids").split(","))
				if (!b.isBlank()) units.add(b.trim());
			return profit(p, units, "BSCMC");
		}
		case "queryStockList": return stockList(p);
		case "queryStockDetail": return stockDetail(p);
		// 文件通知
		case "queryAnnouncementList": return notices(p);
		case "queryAnnouncementDetail": {
			Map<String, Object> nt = find("notices", "xxbh", p.g("xxbh"));
			if (nt == null) return o("type", 0, "msg", "通知不存在");
			List<Object> read = l(nt.get("read"));
			if (!read.contains(p.g("czy01"))) read.add(p.g("czy01"));
			nt.put("read", read);
			List<Object> fs = new ArrayList<>();
			for (Object f : l(nt.get("files")))
				fs.add(o("xxbh", nt.get("xxbh"), "fjbh", m(f).get("fjbh"), "fjmc", m(f).get("fjmc"), "fjlj", m(f).get("fjlj"), "fjsize", size(s(m(f).get("path")))));
			return o("type", 1, "xxbh", nt.get("xxbh"), "xxbt", nt.get("xxbt"), "cjrymc", nt.get("cjrymc"), "cjsj", nt.get("cjsj"), "xxnr", nt.get("xxnr"), "list", fs);
		}
		// 客户返利
		case "queryKhFlKhList": {
			List<Object> all = new ArrayList<>();
			for (Map<String, Object> c : custsIn(p.g("bscbm")))
				if (has(s(c.get("WLDW02")), p.g("match"))) all.add(o("khbm", c.get("WLDW01"), "khmc", c.get("WLDW02")));
			return all.isEmpty() ? o("type", 0, "msg", "无数据", "list", all) : o("type", 1, "list", page(all, p.g("page")));
		}
		case "queryKhFlApplyBalance": {
			Map<String, Object> c = cust(p.g("khbm"));
			return c == null ? o("type", "0", "msg", "客户不存在") : o("type", "1", "khflsqye", String.format("%.2f", rebate(c, p.g("spfl"))));
		}
		case "addKhFlApply": return addRebate(p);
		// 特价申请
		case "querySpecialOfferList": return offerList(p);
		case "queryProductPriceList": {
			Map<String, Object> c = cust(p.g("KHDM"));
			Map<String, Object> plan = c == null ? null : m(m(db.get("plans")).get(s(c.get("jgfa"))));
			List<Object> rows = new ArrayList<>();
			for (String id : p.g("SPList").split(";")) {
				Map<String, Object> g = find("goods", "SPXX01", id.trim());
				if (plan != null && g != null)
					rows.add(o("SPXX01", s(g.get("SPXX01")), "SPXX02", g.get("SPXX02"), "BM01", p.g("sBM"), "WLDW01", c.get("WLDW01"), "JGLX", plan.get("JGLX"),
							"DZBZDJ", s(g.get("DZBZDJ")), "PFDJ", price(g, plan), "SPXX04", g.get("SPXX04"), "SPTj", "", "NUM", ""));
			}
			return o("spjgList", rows);
		}
		case "judgeProductPrice": {
			double list = d(p.g("sZBZDJ")), floor = list * d(m(db.get("tjFloor")).get(p.g("sCKBJ").equals("1") ? "1" : "0"));
			if (!num(p.g("sTJ"))) return o("type", "0", "msg", "特价格式不对");
			if (d(p.g("sTJ")) < floor) return o("type", "0", "msg", "特价低于最低限价" + fmt(Math.ceil(floor)));
			if (d(p.g("sTJ")) > list) return o("type", "0", "msg", "特价高于标准价" + fmt(list));
			return o("type", "1", "msg", "");
		}
		case "addSpecialOffer": return addOffer(p);
		default: return null;
		}
	}

	private Object login(Req p) {
		Map<String, Object> u = user(p.g("czy01"));
		log("userlogin " + p.g("czy01") + " imei=" + p.g("imei") + " version=" + p.g("version") + (u != null && s(u.get("pwd")).equals(p.g("czy02")) ? "" : " refused"));
		if (u == null || !s(u.get("pwd")).equals(p.g("czy02"))) return o("type", 0, "msg", "用户名或密码错误");
		List<Object> menu = new ArrayList<>();
		for (Map<String, Object> mn : t("menus"))
			if (l(u.get("rights")).contains(mn.get("RIGHTSID"))) menu.add(mn);
		return o("type", 1, "info", info(u), "czy", czy(u), "menu", menu, "versionobj", u.get("versionobj"));
	}

	private Object goodsList(Req p, boolean search) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> g : t("goods"))
			if ((p.g("type").isEmpty() || s(g.get("SPXX04")).equals(p.g("type"))) && (!search || has(s(g.get("SPXX02")), p.g("spxx02")))) all.add(g);
		all.sort(Comparator.comparing(g -> -n(g.get("SPSL"))));
		List<String> cks = warehouses(branches(p.g("fgs01")));
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> g : page(all, p.g("page")))
			rows.add(o("SPXX01", g.get("SPXX01"), "SPXX02", g.get("SPXX02"), "SPSL", g.get("SPSL"), "NUM", sum(g.get("ck"), cks), "TJ", "", "buyNum", ""));
		return o("type", 1, "list", rows);
	}

	private Object addSaleOrder(Req p) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (List<String> f : rows(p.g("spxx"))) {
			Map<String, Object> g = find("goods", "SPXX02", f.get(0).trim());
			if (g == null) return List.of(o("type", "0", "msg", "没有这个商品：" + f.get(0)));
			if (f.size() < 3 || !f.get(1).trim().matches("-?\\d+") || !num(f.get(2))) return List.of(o("type", "0", "msg", f.get(0) + " 的数量或单价不对"));
			rows.add(o("md01", p.g("md01"), "ryxx01", p.g("ryxx01"), "customerName", p.g("customerName"), "phone", p.g("phone"), "address", p.g("address"),
					"spxx02", g.get("SPXX02"), "qty", Long.parseLong(f.get(1).trim()), "price", f.get(2).trim(), "date", today.toString()));
		}
		if (rows.isEmpty()) return List.of(o("type", "0", "msg", "没有商品"));
		long sold = 0, back = 0;
		for (Map<String, Object> r : rows) {
			long q = n(r.get("qty"));
			sold += Math.max(q, 0);
			back += Math.max(-q, 0);
			Map<String, Object> g = find("goods", "SPXX02", s(r.get("spxx02")));
			g.put("SPSL", n(g.get("SPSL")) + q);
			t("sales").add(r);
		}
		log("addSaleOrder: " + rows.size() + " rows for " + p.g("md01"));
		if (sold > 0 && back > 0) return List.of(o("type", "1", "saleType", "0", "msg", sold + "台"), o("type", "1", "saleType", "1", "msg", back + "台"));
		return List.of(sold > 0 ? o("type", "1", "saleType", "0", "msg", "销量上报成功：" + sold + "台") : o("type", "1", "saleType", "1", "msg", "销量退货成功：" + back + "台"));
	}

	private Object querySalesList(Req p) {
		String from = p.g("startDate"), to = p.g("endDate");
		if (from.isEmpty()) {
			String ty = p.g("type");
			from = (ty.equals("1") ? today.minusDays(1) : ty.equals("2") ? today.minusDays(today.getDayOfWeek().getValue() - 1) : today.withDayOfMonth(1)).toString();
			to = ty.equals("1") ? from : today.toString();
		}
		List<String> mds = new ArrayList<>(List.of(p.g("md01")));
		if (find("stores", "BDLBM01", p.g("md01")) == null) {
			mds.addAll(offices(p.g("md01")));
			mds.addAll(branches(p.g("md01")));
			mds.addAll(storesIn(offices(p.g("md01"))));
		}
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> r : t("sales")) {
			String dt = s(r.get("date"));
			if ((mds.contains(s(r.get("md01"))) || p.g("md01").equals(s(m(db.get("hq")).get("BM01")))) && dt.compareTo(from) >= 0 && dt.compareTo(to) <= 0)
				all.add(o("STORESID", r.get("md01"), "SPXX02", r.get("spxx02"), "QUANTITY", r.get("qty"), "PRICE", r.get("price"),
						"MONEY", (long) Math.signum(d(r.get("qty"))) * Math.round(Math.abs(n(r.get("qty")) * d(r.get("price")))), "BM02", name(s(r.get("md01"))), "date", dt));
		}
		all.sort(Comparator.comparing(r -> s(m(r).get("date")), Comparator.reverseOrder()));
		if (all.isEmpty() && n(p.g("page")) <= 1) return o("type", 0, "msg", "无数据");
		return o("type", 1, "list", page(all, p.g("page")));
	}

	private Object fxPrices(Req p) {
		Map<String, Object> c = cust(p.g("khbm"));
		if (c == null) return o("type", 0, "msg", "客户不存在", "kyye", "0", "spxx", List.of());
		Map<String, Object> w = warehouse(p.g("ckbm"), s(c.get("BM01")));
		Map<String, Object> plan = m(m(db.get("plans")).get(s(c.get("jgfa"))));
		List<Object> spxx = new ArrayList<>();
		for (String id : p.g("spxx").split(",")) {
			Map<String, Object> g = find("goods", "SPXX01", id.trim());
			if (g == null) continue;
			long kms = n(m(g.get("ck")).get(s(w.get("CK01"))));
			List<Object> tj = new ArrayList<>();
			for (Map<String, Object> of : t("offers"))
				if (of.get("khdm").equals(c.get("WLDW01")) && n(of.get("spxx01")) == n(g.get("SPXX01")) && live(of))
					tj.add(o("tjdh", of.get("no"), "tjjg", s(of.get("tjjg")), "tjsl", s(of.get("left"))));
			spxx.add(o("spbm", s(g.get("SPXX01")), "spxh", g.get("SPXX02"), "spjg", plan == null ? "0" : price(g, plan), "kms", String.valueOf(kms),
					"jgfa", plan == null ? "-1" : s(c.get("jgfa")), "ret", plan == null ? -1 : 0, "des", plan == null ? "客户没有绑定价格方案" : kms <= 0 ? "库存不足" : "",
					"jqsl", String.valueOf(kms), "yjzcsl", "0", "tjdh", "", "tjjg", "", "tjsl", "", "tjdList", tj));
		}
		String kyye = fmt(d(c.get(p.g("djtype").equals("1") ? "yjsl" : "kyye")));
		return o("type", 1, "msg", "", "kyye", kyye, "CK01", w.get("CK01"), "CK02", w.get("CK02"), "spxx", spxx);
	}

	private Object addFxOrder(Req p) {
		Map<String, Object> c = cust(p.g("khbm"));
		if (c == null) return o("type", "0", "msg", "客户不存在");
		Map<String, Object> w = warehouse(p.g("ckbm"), s(c.get("BM01")));
		boolean sample = p.g("djtype").equals("1");
		List<Object> lines = new ArrayList<>();
		double total = 0;
		for (List<String> f : rows(p.g("spxx"))) {
			Map<String, Object> g = find("goods", "SPXX01", f.get(0).trim());
			if (g == null || f.size() < 4 || !num(f.get(1)) || !f.get(2).trim().matches("\\d+")) return o("type", "0", "msg", "商品数据不对：" + f.get(0));
			long q = Long.parseLong(f.get(2).trim());
			if (q > n(m(g.get("ck")).get(s(w.get("CK01"))))) return o("type", "0", "msg", g.get("SPXX02") + " 库存不足");
			if (f.size() > 4 && !f.get(4).isBlank()) {
				Map<String, Object> of = offer(f.get(4).trim(), g);
				if (of == null || !live(of) || n(of.get("left")) < q) return o("type", "0", "msg", g.get("SPXX02") + " 特价单 " + f.get(4) + " 数量不足或已失效");
			}
			total += sample ? q : q * d(f.get(1));
			lines.add(f);
		}
		if (lines.isEmpty()) return o("type", "0", "msg", "没有商品");
		if (total > d(c.get(sample ? "yjsl" : "kyye")) + 1e-6) return o("type", "0", "msg", sample ? "超出可用样机台数" : "超出可用余额");
		List<Object> stored = new ArrayList<>();
		for (Object x : lines) {
			@SuppressWarnings("unchecked") List<String> f = (List<String>) x;
			Map<String, Object> g = find("goods", "SPXX01", f.get(0).trim());
			long q = Long.parseLong(f.get(2).trim());
			m(g.get("ck")).put(s(w.get("CK01")), n(m(g.get("ck")).get(s(w.get("CK01")))) - q);
			g.put("SPSL", n(g.get("SPSL")) + q);
			if (f.size() > 4 && !f.get(4).isBlank()) {
				Map<String, Object> of = offer(f.get(4).trim(), g);
				of.put("left", n(of.get("left")) - q);
			}
			stored.add(List.of(n(g.get("SPXX01")), d(f.get(1)), q));
		}
		c.put(sample ? "yjsl" : "kyye", d(c.get(sample ? "yjsl" : "kyye")) - total);
		String no = "XS" + today.toString().replace("-", "") + String.format("%03d", t("orders").size() + 1);
		t("orders").add(o("no", no, "bscbm", p.g("bscbm"), "khbm", p.g("khbm"), "mdbh", p.g("mdbh"), "spfl", p.g("spfl"), "djtype", p.g("djtype"),
				"ckbm", w.get("CK01"), "ryxx01", p.g("ryxx01"), "date", today.toString(), "lines", stored, "shfs", p.g("shfs"), "khdhd", p.g("khdhd"),
				"address", p.g("address"), "region", List.of(p.g("provice01"), p.g("city01"), p.g("area01"), p.g("county01")), "djnode", p.g("djnode")));
		log("addSynXszldDj: order " + no + " for " + p.g("khbm"));
		return o("type", "1", "msg", "提交成功，单号" + no);
	}

	private Object approvalInfo(Req p) {
		String ry = ry(p.g("czy01"));
		List<Object> all = new ArrayList<>();
		for (Map<String, Object> nt : t("jpNotices"))
			if (s(nt.get("to")).equals(ry) && n(nt.get("done")) == 0) all.add(docRow(find("docs", "ywdh", s(nt.get("ywdh"))), nt));
		for (Map<String, Object> d : t("docs"))
			if (n(d.get("state")) == 0 && l(d.get("h")).contains(ry)) all.add(docRow(d, null));
		all.sort(Comparator.comparing(r -> s(m(r).get("tjrq")), Comparator.reverseOrder()));
		return pages(all, p.g("curPage"));
	}

	private Object approvalDetail(Req p) {
		Map<String, Object> d = find("docs", "ywdh", p.g("ywdh"));
		if (d == null) return o("type", 0, "msg", "单据不存在");
		String ry = ry(p.g("czy01")), cj = s(d.get("cjry"));
		long xxbh = Math.max(0, n(p.g("xxbh"))), bz = n(d.get("bzbh"));
		boolean mine = xxbh == 0 && n(d.get("state")) == 0 && l(d.get("h")).contains(ry);
		List<Object> acts = new ArrayList<>();
		for (Object a : mine ? stepOf(s(d.get("gzlbh")), bz, "act") : List.of()) {
			long to = n(l(a).get(2));
			String toName = to == GD ? "归档" : to == ZXR ? "执行人" : s(m(findStep(s(d.get("gzlbh")), to)).get("name"));
			acts.add(o("bzbh", to, "gdbzbh", String.valueOf(to), "gdbzmc", toName, "xwbh", n(l(a).get(0)), "xwmc", l(a).get(1), "xwymbh", to, "zzxbj", "0"));
		}
		List<Object> sp = new ArrayList<>();
		for (Object h : l(d.get("sp")))
			sp.add(o("cjrybh", cj, "cjrymc", pname(cj), "cllrymc", pname(s(m(h).get("r"))), "clls", m(h).get("clls"), "cllslx", "",
					"clrybh", m(h).get("r"), "clsj", m(h).get("clsj"), "desc", m(h).get("desc"), "qtxx", "", "sxh", String.valueOf(sp.size() + 1), "msg", ""));
		List<Object> zy = new ArrayList<>(), fs = new ArrayList<>();
		for (Object z : l(d.get("zy")))
			zy.add(o("ZDMC", l(z).get(0), "ZDSZ", l(z).get(1)));
		for (Object f : l(d.get("files")))
			fs.add(o("fjlj", m(f).get("fjlj"), "fjmc", m(f).get("fjmc"), "fjsize", size(s(m(f).get("path")))));
		Map<String, Object> r = o("type", 1, "RZBH", s(d.get("rzbh")), "XMBH", s(d.get("xmbh")), "YWDH", s(d.get("ywdh")), "BZBH", s(bz),
				"GZLBH", s(d.get("gzlbh")), "XXBH", s(xxbh), "CJRYBH", cj, "CJRYMC", pname(cj), "DOCKEY", s(d.get("dockey")),
				"ISCT", mine && bz != 0 ? 0 : -1, "ZXBJ", bz == ZXR ? 1 : 0, "spList", sp, "stepAction", acts, "listFile", fs);
		if (!zy.isEmpty()) r.put("zyList", List.of(o("num", zy.size(), "list", zy)));
		return r;
	}

	private Object addApproval(Req p) {
		Map<String, Object> d = find("docs", "ywdh", p.g("ywdh"));
		String ry = ry(p.g("czy01"));
		if (d == null) return o("message", "单据不存在");
		if (n(p.g("xxbh")) > 0) {
			Map<String, Object> nt = find("jpNotices", "xxbh", p.g("xxbh"));
			if (nt == null || !s(nt.get("to")).equals(ry)) return o("message", "该通知不是发给您的");
			nt.put("done", 1L);
			hist(d, s(nt.get("kind")) + "回复", ry, p.g("xxms"));
			return o("message", "回复成功");
		}
		if (n(d.get("state")) != 0 || !l(d.get("h")).contains(ry)) return o("message", "您不是当前环节的处理人");
		String st = p.g("status");
		if (st.equals("1")) {
			hist(d, "回退", ry, p.g("xxms"));
			d.put("bzbh", 0L);
			d.put("h", new ArrayList<>(List.of(d.get("cjry"))));
			return o("message", "已回退给" + pname(s(d.get("cjry"))));
		}
		if (st.equals("3") || st.equals("4")) {
			String kind = st.equals("3") ? "加批" : "抄送";
			for (String to : p.g(st.equals("3") ? "jpUserId" : "csUserId").split(","))
				if (!to.isBlank()) {
					long no = 7001;
					for (Map<String, Object> nt : t("jpNotices"))
						no = Math.max(no, n(nt.get("xxbh")) + 1);
					t("jpNotices").add(o("xxbh", no, "ywdh", d.get("ywdh"), "to", to.trim(), "from", ry, "kind", kind, "done", 0L, "tjrq", now()));
				}
			hist(d, kind + " " + p.g("jpcsName"), ry, p.g("xxms"));
			return o("message", kind + "成功");
		}
		List<Object> act = null;
		for (Object a : stepOf(s(d.get("gzlbh")), n(d.get("bzbh")), "act"))
			if (n(l(a).get(0)) == n(p.g("xwbh"))) act = l(a);
		if (act == null) return o("message", "请选择审批环节");
		long to = n(act.get(2));
		String spje = p.g("spje").isEmpty() ? "" : "（审批金额" + p.g("spje") + "）";
		hist(d, s(act.get(1)), ry, p.g("xxms") + spje);
		List<Object> next = new ArrayList<>();
		for (String h : p.g("bzclry").split(","))
			if (!h.isBlank()) next.add(h.trim());
		d.put("bzbh", to);
		if (to == GD) {
			d.put("state", 1L);
			closeLink(d, s(act.get(1)).contains("不通过") ? "未通过" : "已审核");
		} else if (next.isEmpty()) {
			next.addAll(to == ZXR ? List.of(d.get("cjry")) : stepOf(s(d.get("gzlbh")), to, "h"));
		}
		d.put("h", next);
		log("addApproval: document " + d.get("ywdh") + " -> step " + to + " " + next);
		return o("message", "审批成功");
	}

	private Object salesSchedule(Req p) {
		String scope = scope(p.g("czy01")), val = p.g("spfl"), cxlx = p.g("cxlx"), ty = p.g("type");
		if (scope == null) return o("type", 0, "msg", "用户不存在");
		String month = String.format("%04d-%02d-", n(p.g("year")), n(p.g("month"))), cat = "0" + val;
		List<Map<String, Object>> rows = new ArrayList<>();
		List<String> units = cxlx.equals("1") ? branches(scope) : new ArrayList<>();
		if (cxlx.equals("4"))
			for (Map<String, Object> c : custsIn(scope))
				units.add(s(c.get("WLDW01")));
		else if (!cxlx.equals("1"))
			units.addAll(offices(scope));
		for (String u : units) {
			Map<String, Object> c = cust(u);
			List<String> os = c != null ? List.of(s(c.get("BM01"))) : offices(u);
			long rw = 0, xl = 0;
			for (Map<String, Object> k : c != null ? List.of(c) : custsIn(u))
				rw += n(m(k.get("rw")).get(val));
			for (Map<String, Object> or : t("orders"))
				if (os.contains(s(or.get("bscbm"))) && (c == null || u.equals(or.get("khbm"))) && s(or.get("date")).startsWith(month) && cat.equals(or.get("spfl")))
					for (Object ln : l(or.get("lines")))
						xl += n(l(ln).get(2));
			Map<String, Object> r = o("FGS", name(branchOf(os.isEmpty() ? u : os.get(0))));
			if (!cxlx.equals("1")) r.put("BSC", name(os.get(0)));
			if (c != null) r.put("WLDW02", c.get("WLDW02"));
			r.putAll(o("RW", rw, "XL", xl, "WCL", pct(xl, rw, 0), "rate", rw == 0 ? 0.0 : (double) xl / rw));
			rows.add(r);
		}
		if (ty.equals("3") || ty.equals("4")) {
			int k = ty.equals("3") ? 5 : 10;
			rows.sort(Comparator.comparing(r -> -d(r.get("rate"))));
			if (rows.size() > 2 * k) {
				List<Map<String, Object>> top = new ArrayList<>(rows.subList(0, k));
				top.addAll(rows.subList(rows.size() - k, rows.size()));
				rows = top;
			}
		}
		long rw = 0, xl = 0;
		for (Map<String, Object> r : rows) {
			rw += n(r.get("RW"));
			xl += n(r.get("XL"));
			r.remove("rate");
		}
		boolean kh = cxlx.equals("4");
		Map<String, Object> sum = o("RWSUM", rw, "XLSUM", xl, "WCLSUM", pct(xl, rw, 0));
		if (kh) sum.put("WLDW02SUM", "合计");
		return o("type", 1, "header", (kh ? "客户," : "") + "任务(台),销量(台),完成率", "key", (kh ? "WLDW02," : "") + "RW,XL,WCL", "list", rows, "sum", sum);
	}

	private Object profit(Req p, List<String> units, String title) {
		String st = p.g("startTime");
		int y = st.matches("\\d{6}") ? Integer.parseInt(st.substring(0, 4)) : today.getYear();
		int mo = st.matches("\\d{6}") ? Integer.parseInt(st.substring(4)) : today.getMonthValue();
		int months = p.g("dateType").equals("2") ? mo : 1;
		String cat = p.g("cylb").isEmpty() ? "00" : p.g("cylb");
		double share = d(m(db.get("plShare")).get(cat));
		List<Object> rows = new ArrayList<>();
		for (String u : units) {
			List<String> os = offices(u);
			double nrw = 0, qtyTask = 0, xsje = 0, xssl = 0;
			for (String b : os)
				nrw += d(find("offices", "BM01", b).get("nrw")) * share;
			for (Map<String, Object> c : custsIn(u))
				for (String v : cat.equals("00") ? List.of("1", "2") : List.of(cat.substring(1)))
					qtyTask += d(m(c.get("rw")).get(v)) * months;
			for (Map<String, Object> or : t("orders")) {
				String dt = s(or.get("date"));
				int om = dt.length() >= 7 && dt.startsWith(y + "-") ? Integer.parseInt(dt.substring(5, 7)) : -1;
				if (os.contains(s(or.get("bscbm"))) && om <= mo && om > mo - months && (cat.equals("00") || cat.equals(or.get("spfl"))))
					for (Object ln : l(or.get("lines"))) {
						xssl += d(l(ln).get(2));
						xsje += d(l(ln).get(2)) * d(l(ln).get(1));
					}
			}
			for (String lx : List.of("预算", "实际")) {
				boolean plan = lx.equals("预算");
				Map<String, Double> v = new HashMap<>(Map.of("NRW", nrw, "RWQ", nrw * months / 12, "XSJE", plan ? nrw * months / 12 : xsje, "XSSL", plan ? qtyTask : xssl));
				Map<String, Object> r = o(title, name(u), "LX", lx, "NRW", fmt(Math.round(nrw)), "XSSL", fmt(v.get("XSSL")), "XSJE", fmt(Math.round(v.get("XSJE"))));
				for (Map.Entry<String, Object> f : m(db.get("plFormulas")).entrySet())
					r.put(f.getKey(), eval(s(f.getValue()), f.getKey(), v));
				rows.add(r);
			}
		}
		return o("type", 1, "dataList", rows);
	}

	static String eval(String f, String key, Map<String, Double> v) {
		boolean pct = f.endsWith("%");
		Matcher mt = Pattern.compile("([-+*/]?)([A-Z]+|[0-9.]+)").matcher(pct ? f.substring(0, f.length() - 1) : f);
		double acc = 0;
		while (mt.find()) {
			double x = mt.group(2).matches("[0-9.]+") ? Double.parseDouble(mt.group(2)) : v.getOrDefault(mt.group(2), 0.0);
			switch (mt.group(1)) {
			case "+": acc += x; break;
			case "-": acc -= x; break;
			case "*": acc *= x; break;
			case "/": acc = x == 0 ? 0 : acc / x; break;
			default: acc = x;
			}
		}
		v.put(key, acc);
		return pct ? String.format("%.1f%%", acc * 100) : fmt(Math.round(acc));
	}

	private Object stockList(Req p) {
		String scope = scope(p.g("czy01")), cx = p.g("cxbh");
		if (scope == null) return o("type", 0, "msg", "用户不存在");
		List<Map<String, Object>> gs = new ArrayList<>();
		for (Map<String, Object> g : t("goods")) {
			String cat = s(g.get("SPXX04")), tags = s(g.get("tags"));
			boolean plain = !tags.contains("pj") && !tags.contains("zz");
			if (cx.equals("1") && cat.equals("01") && plain || cx.equals("2") && cat.equals("02") && plain || cx.equals("3") && tags.contains("new")
					|| cx.equals("4") && tags.contains("qk") || cx.equals("5") && cat.equals("01") || cx.equals("6") && cat.equals("02")
					|| cx.equals("7") && tags.contains("pj") || cx.equals("8") && tags.contains("zz"))
				gs.add(g);
		}
		gs.sort(Comparator.comparing(g -> -n(g.get("SPSL"))));
		gs = new ArrayList<>(gs.subList(0, Math.min(30, gs.size())));
		gs.sort(Comparator.comparing(g -> s(g.get("SPXX02"))));
		if (p.g("pxfs").equals("2")) java.util.Collections.reverse(gs);
		List<String> bs = branches(scope), os = offices(scope);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> g : gs)
			rows.add(o("SPXH", g.get("SPXX02"), "ZBKMSL", s(g.get("zb")), "FGSKMSL", s(sum(g.get("ck"), warehouses(bs))), "FGSZTSL", s(sum(g.get("zt"), bs)),
					"BSCKMS", s(sum(g.get("bsc"), os)), "YJKCS", s(sum(g.get("yj"), storesIn(os)))));
		return o("type", 1, "dataList", rows);
	}

	private Object stockDetail(Req p) {
		String scope = scope(p.g("czy01")), cx = p.g("cxlb");
		Map<String, Object> g = find("goods", "SPXX02", p.g("spxh"));
		if (scope == null || g == null) return o("type", 0, "msg", "没有数据");
		List<Object> rows = new ArrayList<>();
		if (cx.equals("0") || cx.equals("1"))
			for (String b : branches(scope))
				rows.add(o("FGS", name(b), cx.equals("0") ? "KMSL" : "ZTSL", s(cx.equals("0") ? sum(g.get("ck"), warehouses(List.of(b))) : sum(g.get("zt"), List.of(b)))));
		else if (cx.equals("2"))
			for (String b : offices(scope))
				rows.add(o("FGS", name(branchOf(b)), "BSC", name(b), "BSCKMSL", s(sum(g.get("bsc"), List.of(b)))));
		else
			for (String md : storesIn(offices(scope))) {
				long n = sum(g.get("yj"), List.of(md));
				Map<String, Object> st = find("stores", "BDLBM01", md), c = cust(s(st.get("WLDW01")));
				if (n > 0) rows.add(o("FGS", name(branchOf(s(c.get("BM01")))), "BSC", name(s(c.get("BM01"))), "KHDM", c.get("WLDW01"), "KHMC", c.get("WLDW02"),
						"MDBM", md, "MDMC", st.get("BM02"), "YJKCS", s(n)));
			}
		return o("type", 1, "dataList", rows);
	}

	private Object notices(Req p) {
		List<Map<String, Object>> all = new ArrayList<>(t("notices"));
		all.sort(Comparator.comparing(x -> s(x.get("cjsj")), Comparator.reverseOrder()));
		List<Object> groups = new ArrayList<>();
		Map<String, Object> grp = null;
		for (Map<String, Object> nt : page(all, p.g("curPage"))) {
			String y = s(nt.get("cjsj")).substring(0, 4), mo = String.valueOf(Integer.parseInt(s(nt.get("cjsj")).substring(5, 7)));
			if (grp == null || !grp.get("year").equals(y) || !grp.get("month").equals(mo)) groups.add(grp = o("year", y, "month", mo, "list", new ArrayList<>()));
			l(grp.get("list")).add(o("xxbh", nt.get("xxbh"), "xxbt", nt.get("xxbt"), "fjbj", l(nt.get("files")).isEmpty() ? 0 : 1, "cjsj", nt.get("cjsj"),
					"ckbj", l(nt.get("read")).contains(p.g("czy01")) ? 1 : 0));
		}
		return all.isEmpty() ? o("type", 0, "msg", "无数据") : o("type", 1, "list", groups);
	}

	private Object addRebate(Req p) {
		Map<String, Object> c = cust(p.g("khbh"));
		if (user(p.g("czy01")) == null || c == null) return o("successbj", "1", "message", c == null ? "客户不存在" : "用户不存在");
		double je = d(p.g("sqfyje")), left = rebate(c, p.g("splx"));
		if (!num(p.g("sqfyje")) || je <= 0) return o("successbj", "1", "message", "申请金额须大于0");
		if (je > left + 1e-6) return o("successbj", "1", "message", "申请金额超过可用额度" + String.format("%.2f", left));
		String no = "FL" + today.toString().replace("-", "") + String.format("%03d", t("khflApplies").size() + 1);
		t("khflApplies").add(o("no", no, "czy01", p.g("czy01"), "khbh", p.g("khbh"), "khmc", p.g("khmc"), "bmdm", p.g("bmdm"), "bmmc", p.g("bmmc"),
				"splx", p.g("splx"), "sqfyje", je, "kyed", p.g("kyed"), "xxbt", p.g("xxbt"), "date", today.toString(), "state", "审批中"));
		newDoc(ry(p.g("czy01")), "501", p.g("xxbt"), p.g("xxnr").isEmpty() ? p.g("xxbt") : p.g("xxnr"),
				List.of(List.of("客户", s(c.get("WLDW02"))), List.of("类别", p.g("splx")), List.of("申请金额", fmt(je)), List.of("可用额度", p.g("kyed"))), p.g("filesPath"), o("khfl", no));
		log("addKhFlApply: " + no + " " + fmt(je) + " for " + p.g("khbh"));
		return o("successbj", "0", "message", "申请已提交，单号" + no);
	}

	private Object offerList(Req p) {
		String scope = scope(p.g("czy01")), from = p.g("startDate"), to = p.g("endDate");
		List<String> os = scope == null ? List.of() : offices(scope);
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> of : t("offers"))
			if (os.contains(s(of.get("bscbm"))) && (p.g("khdm").isEmpty() || p.g("khdm").equals(of.get("khdm")))
					&& (to.isEmpty() || s(of.get("start")).compareTo(to) <= 0) && (from.isEmpty() || s(of.get("end")).compareTo(from) >= 0))
				rows.add(o("DWJGWJ01", of.get("no"), "DWJGWJ02", of.get("start"), "DWJGWJ03", of.get("end"), "WLDW02", cust(s(of.get("khdm"))).get("WLDW02"),
						"SPXX02", find("goods", "SPXX01", s(of.get("spxx01"))).get("SPXX02"), "KHTJ", s(of.get("tjjg")), "OAXX", of.get("oaxx"), "KHDM", of.get("khdm")));
		return o("tjdList", rows);
	}

	private Object addOffer(Req p) {
		String from = p.g("startDate"), to = p.g("endDate");
		if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}") || from.compareTo(to) > 0) return o("type", 0, "msg", "特价期间不对");
		if (user(p.g("czy01")) == null) return o("type", 0, "msg", "用户不存在");
		String no = "TJ" + today.toString().replace("-", "") + String.format("%03d", t("offers").size() + 1);
		List<Map<String, Object>> lines = new ArrayList<>();
		for (List<String> f : rows(p.g("spxx"))) {
			Map<String, Object> c = cust(f.get(0).trim()), g = f.size() < 7 ? null : find("goods", "SPXX01", f.get(1).trim());
			if (c == null || g == null || !num(f.get(5)) || !f.get(6).trim().matches("\\d+")) return o("type", 0, "msg", "特价明细不对：" + String.join(",", f));
			lines.add(o("no", no, "bscbm", f.size() > 7 ? f.get(7) : p.g("bscbm"), "khdm", c.get("WLDW01"), "spxx01", g.get("SPXX01"), "spfl", p.g("spfl"), "ckbj", p.g("ckbj"),
					"dzbzdj", d(f.get(3)), "pfdj", d(f.get(4)), "tjjg", d(f.get(5)), "sl", Long.parseLong(f.get(6).trim()), "left", Long.parseLong(f.get(6).trim()),
					"start", from, "end", to, "oaxx", "待审核", "ryxx01", ry(p.g("czy01")), "note", p.g("djnote")));
		}
		if (lines.isEmpty()) return o("type", 0, "msg", "没有特价商品");
		t("offers").addAll(lines);
		List<Object> zy = new ArrayList<>(List.of(List.of("特价单号", no), List.of("期间", from + "至" + to)));
		for (Map<String, Object> ln : lines)
			zy.add(List.of(name(s(ln.get("khdm"))) + " " + find("goods", "SPXX01", s(ln.get("spxx01"))).get("SPXX02"), fmt(d(ln.get("tjjg"))) + "元×" + ln.get("sl")));
		newDoc(ry(p.g("czy01")), "502", p.g("ryxx02") + "特价申请" + no, p.g("djnote"), zy, "", o("tjd", no));
		log("addSpecialOffer: " + no + " with " + lines.size() + " lines");
		return o("type", 1, "msg", "提交成功，单号" + no);
	}

	// ---------------------------------------------------------------- approval helpers

	private Map<String, Object> newDoc(String creator, String xmbh, String dockey, String content, List<?> zy, String filesPath, Map<String, Object> link) {
		String gz = s(process(xmbh).get("gzlbh"));
		Map<String, Object> first = m(l(m(db.get("workflows")).get(gz)).get(0));
		long ywdh = 5001, rzbh = 1001;
		for (Map<String, Object> d : t("docs")) {
			ywdh = Math.max(ywdh, n(d.get("ywdh")) + 1);
			rzbh = Math.max(rzbh, n(d.get("rzbh")) + 1);
		}
		List<Object> files = new ArrayList<>();
		for (List<String> f : rows(filesPath))
			files.add(o("fjlj", f.get(0), "fjmc", f.size() > 1 ? f.get(1) : f.get(0), "path", f.get(0)));
		Map<String, Object> d = o("ywdh", ywdh, "rzbh", rzbh, "xmbh", n(xmbh), "gzlbh", n(gz), "bzbh", first.get("bzbh"), "state", 0L,
				"h", new ArrayList<>(l(first.get("h"))), "cjry", creator, "dockey", dockey, "tjrq", now(), "zy", zy, "files", files, "sp", new ArrayList<>(), "link", link);
		hist(d, "提交", creator, content);
		t("docs").add(d);
		return d;
	}

	private Map<String, Object> docRow(Map<String, Object> d, Map<String, Object> nt) {
		long st = n(d.get("state"));
		Map<String, Object> pr = process(s(d.get("xmbh")));
		String cj = s(d.get("cjry"));
		return o("title", nt == null ? "" : nt.get("kind"), "dockey", d.get("dockey"), "sqrymc", pname(cj), "tjrymc", pname(nt == null ? cj : s(nt.get("from"))),
				"djzt", st == 1 ? "已归档" : st == 2 ? "已回收" : n(d.get("bzbh")) == 0 ? "已退回" : "审批中", "tjrq", nt == null ? d.get("tjrq") : nt.get("tjrq"),
				"recylebj", nt == null && recallable(d) ? "1" : "0", "jpbj", nt == null ? 0 : 1, "bzbh", n(d.get("bzbh")), "gzlbh", n(d.get("gzlbh")),
				"rzbh", n(d.get("rzbh")), "xxbh", nt == null ? 0 : n(nt.get("xxbh")), "ywdh", n(d.get("ywdh")), "cjry", pname(cj), "xmbh", n(d.get("xmbh")),
				"xmmc", pr == null ? "" : pr.get("xmmc"));
	}

	static boolean recallable(Map<String, Object> d) {
		return n(d.get("state")) == 0 && l(d.get("sp")).size() == 1;
	}

	private void hist(Map<String, Object> d, String desc, String ry, String clls) {
		l(d.get("sp")).add(o("desc", desc, "r", ry, "clsj", now(), "clls", clls));
	}

	private void closeLink(Map<String, Object> d, String result) {
		Map<String, Object> link = d.get("link") instanceof Map ? m(d.get("link")) : Map.of();
		for (Map<String, Object> of : t("offers"))
			if (s(of.get("no")).equals(s(link.get("tjd")))) of.put("oaxx", result);
		for (Map<String, Object> a : t("khflApplies"))
			if (s(a.get("no")).equals(s(link.get("khfl")))) a.put("state", result);
	}

	private Map<String, Object> process(String xmbh) {
		for (Map<String, Object> ty : t("approvalTypes"))
			for (Object pr : l(ty.get("list")))
				if (s(m(pr).get("xmbh")).equals(xmbh)) return m(pr);
		return null;
	}

	private Map<String, Object> findStep(String gzlbh, long bz) {
		if (bz == ZXR) return m(db.get("execStep"));
		for (Object st : l(m(db.get("workflows")).get(gzlbh)))
			if (n(m(st).get("bzbh")) == bz) return m(st);
		return new HashMap<>();
	}

	private List<Object> stepOf(String gzlbh, long bz, String key) {
		return l(findStep(gzlbh, bz).get(key));
	}

	private Object pages(List<Object> all, String curPage) {
		return o("type", 1, "totalPage", (all.size() + PAGE - 1) / PAGE, "list", page(all, curPage));
	}

	// ---------------------------------------------------------------- data helpers

	private Map<String, Object> user(String czy01) {
		for (Map<String, Object> u : t("users"))
			if (s(czy(u).get("CZY01")).equals(czy01)) return u;
		return null;
	}

	static Map<String, Object> czy(Map<String, Object> u) {
		return m(u.get("czy"));
	}

	static Map<String, Object> info(Map<String, Object> u) {
		return m(u.get("info"));
	}

	private String scope(String czy01) {
		Map<String, Object> u = user(czy01);
		return u == null ? null : s(czy(u).get("BM01"));
	}

	private String ry(String czy01) {
		Map<String, Object> u = user(czy01);
		return u == null ? "" : s(czy(u).get("RYXX01"));
	}

	private String pname(String ry) {
		Map<String, Object> pe = find("people", "RYBH", ry);
		return pe == null ? ry : s(pe.get("RYMC"));
	}

	private Map<String, Object> cust(String id) {
		return find("customers", "WLDW01", id);
	}

	/** Offices a code covers: every office for the head office (or ""), a branch's offices, an office itself, a store's office. */
	private List<String> offices(String code) {
		Map<String, Object> st = find("stores", "BDLBM01", code);
		if (st != null) code = s(cust(s(st.get("WLDW01"))).get("BM01"));
		boolean all = code.isEmpty() || code.equals(s(m(db.get("hq")).get("BM01")));
		List<String> r = new ArrayList<>();
		for (Map<String, Object> of : t("offices")) {
			String b = s(of.get("BM01"));
			if (all || b.equals(code) || code.length() == 6 && b.startsWith(code)) r.add(b);
		}
		return r;
	}

	private List<String> branches(String code) {
		List<String> r = new ArrayList<>();
		for (Map<String, Object> b : t("branches"))
			if (code.isEmpty() || code.equals(s(m(db.get("hq")).get("BM01"))) || code.equals(b.get("FGS01"))) r.add(s(b.get("FGS01")));
		for (String of : offices(code))
			if (!r.contains(branchOf(of))) r.add(branchOf(of));
		return r;
	}

	static String branchOf(String office) {
		return office.length() > 6 ? office.substring(0, 6) : office;
	}

	private List<Map<String, Object>> custsIn(String code) {
		List<String> os = offices(code);
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> c : t("customers"))
			if (os.contains(s(c.get("BM01")))) r.add(c);
		return r;
	}

	private List<String> storesIn(List<String> offices) {
		List<String> r = new ArrayList<>();
		for (Map<String, Object> st : t("stores"))
			if (offices.contains(s(cust(s(st.get("WLDW01"))).get("BM01")))) r.add(s(st.get("BDLBM01")));
		return r;
	}

	private List<String> warehouses(List<String> branches) {
		List<String> r = new ArrayList<>();
		for (Map<String, Object> w : t("warehouses"))
			if (branches.contains(s(w.get("FGS01")))) r.add(s(w.get("CK01")));
		return r;
	}

	/** The warehouse ckbm, or the first one of the office's branch when ckbm is blank or unknown. */
	private Map<String, Object> warehouse(String ckbm, String office) {
		Map<String, Object> w = find("warehouses", "CK01", ckbm);
		if (w == null)
			for (Map<String, Object> x : t("warehouses"))
				if (w == null && s(x.get("FGS01")).equals(branchOf(office))) w = x;
		return w == null ? t("warehouses").get(0) : w;
	}

	private String name(String code) {
		if (code.equals(s(m(db.get("hq")).get("BM01")))) return s(m(db.get("hq")).get("BM02"));
		for (String[] tk : new String[][] { { "branches", "FGS01", "FGSNAME" }, { "offices", "BM01", "BM02" }, { "stores", "BDLBM01", "BM02" }, { "customers", "WLDW01", "WLDW02" } }) {
			Map<String, Object> r = find(tk[0], tk[1], code);
			if (r != null) return s(r.get(tk[2]));
		}
		return code;
	}

	private String regionText(List<Object> addr) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 4; i++)
			for (Object r : l(db.get("regions")))
				if (!s(addr.get(i)).isEmpty() && s(l(r).get(0)).equals(s(addr.get(i)))) b.append(s(l(r).get(1)));
		return b.toString();
	}

	static String price(Map<String, Object> g, Map<String, Object> plan) {
		return fmt(Math.round(d(g.get("PFDJ")) * d(plan.get("k"))));
	}

	private Map<String, Object> offer(String no, Map<String, Object> g) {
		for (Map<String, Object> of : t("offers"))
			if (s(of.get("no")).equals(no) && n(of.get("spxx01")) == n(g.get("SPXX01"))) return of;
		return null;
	}

	private boolean live(Map<String, Object> of) {
		String d = today.toString();
		return "已审核".equals(of.get("oaxx")) && n(of.get("left")) > 0 && s(of.get("start")).compareTo(d) <= 0 && s(of.get("end")).compareTo(d) >= 0;
	}

	private double rebate(Map<String, Object> c, String spfl) {
		double left = d(m(c.get("fl")).get(spfl));
		for (Map<String, Object> a : t("khflApplies"))
			if (a.get("khbh").equals(c.get("WLDW01")) && s(a.get("splx")).equals(spfl) && !List.of("未通过", "已回收").contains(s(a.get("state"))))
				left -= d(a.get("sqfyje"));
		return left;
	}

	/** Decodes Base64 text (line breaks allowed) and keeps it under path; null when it is not Base64. */
	private String store(String data, String path) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(data.replaceAll("\\s", ""));
			if (b.length == 0) return null;
			uploads.put(path, b);
			log("stored upload " + path + " (" + b.length + " bytes)");
			return path;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private int size(String path) {
		if (uploads.containsKey(path)) return uploads.get(path).length;
		try {
			return (int) Files.size(filesDir.resolve(path));
		} catch (IOException e) {
			return 0;
		}
	}

	private List<Map<String, Object>> t(String k) {
		@SuppressWarnings("unchecked") List<Map<String, Object>> r = (List<Map<String, Object>>) db.get(k);
		return r;
	}

	private Map<String, Object> find(String table, String key, String val) {
		for (Map<String, Object> r : t(table))
			if (s(r.get(key)).equals(val)) return r;
		return null;
	}

	/** Rows of a spxx/filesPath value: split on the row separator first, then on the field separator. */
	static List<List<String>> rows(String v) {
		List<List<String>> r = new ArrayList<>();
		for (String row : v.split(Pattern.quote(RS)))
			if (!row.isBlank()) r.add(List.of(row.split(Pattern.quote(FS), -1)));
		return r;
	}

	private void fixDates(Object x) {
		if (x instanceof Map)
			for (Map.Entry<String, Object> e : m(x).entrySet()) {
				if (e.getValue() instanceof Number && DATES.containsKey(e.getKey()))
					e.setValue(today.plusDays(n(e.getValue())) + DATES.get(e.getKey()));
				else
					fixDates(e.getValue());
			}
		else if (x instanceof List)
			for (Object y : (List<?>) x)
				fixDates(y);
	}

	private String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	static <T> List<T> page(List<T> all, String pg) {
		int from = (int) Math.min(all.size(), (Math.max(1, n(pg)) - 1) * PAGE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	static long sum(Object map, Collection<String> keys) {
		long r = 0;
		for (String k : keys)
			r += map == null ? 0 : n(m(map).get(k));
		return r;
	}

	static String pct(double a, double b, int digits) {
		return b == 0 ? "0%" : String.format("%." + digits + "f%%", a * 100 / b);
	}

	static boolean has(String hay, String kw) {
		return kw.isEmpty() || hay.toLowerCase().contains(kw.toLowerCase());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> m(Object x) {
		return (Map<String, Object>) x;
	}

	@SuppressWarnings("unchecked")
	static List<Object> l(Object x) {
		return x == null ? new ArrayList<>() : (List<Object>) x;
	}

	static String s(Object x) {
		return x == null ? "" : x instanceof Double ? fmt((Double) x) : x.toString();
	}

	static String fmt(double v) {
		return v == Math.rint(v) && !Double.isInfinite(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	static double d(Object x) {
		if (x instanceof Number) return ((Number) x).doubleValue();
		try {
			return Double.parseDouble(s(x).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long n(Object x) {
		return Math.round(d(x));
	}

	static boolean num(String x) {
		try {
			Double.parseDouble(x.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	/** Request fields; a missing field reads "". */
	static final class Req {
		final Map<String, String> f;

		Req(Map<String, String> f) {
			this.f = f;
		}

		String g(String k) {
			return f.getOrDefault(k, "");
		}
	}
}
