/*
 * Stand-in for the company's ERP web service, which cannot be had here. A small HTTP server
 * (the JDK's com.sun.net.httpserver) over an in-memory H2 database that demo.sql fills with one
 * demo account. Each method of the service is a POST to /<MethodName> with form parameters; every
 * answer is computed from the tables by SQL whose values are parameters.
 * Start: java erpstub.ErpService, listening on 127.0.0.1, port from -Derp.port (default 8080).
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErpService {
	private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2}):(\\d{1,2}))?");
	private static final String[] SALE_NAMES = { "SaleQuantity", "GiftQuantity", "SaleSummaryQuantity",
			"ReGoodsQuantity", "GiftReGoodsQuantity", "ReGoodsSummaryQuantity", "ActualSaleQuantity", "SaleAmount",
			"ReGoodsAmount", "ActualSaleAmount" };
	private static final String[] RECIEVE_NAMES = { "Rec0Quantity", "Rec2Quantity", "RecQuantity", "Back0Quantity",
			"Back2Quantity", "BackQuantity", "YQuantity", "RecAmount", "BackAmount", "YAmount" };
	private static int databases;

	private final Connection db;
	private final HttpServer server;

	public static void main(String[] args) throws Exception {
		ErpService service = start(Integer.getInteger("erp.port", 8080));
		System.out.println("ERP stand-in listening on http://127.0.0.1:" + service.port() + "/");
	}

	/** Starts the service on 127.0.0.1; port 0 takes a free port. */
	public static ErpService start(int port) throws Exception {
		return new ErpService(port);
	}

	private ErpService(int port) throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:erp" + (databases++)
				+ ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
		db.createStatement().execute("RUNSCRIPT FROM 'classpath:/erpstub/demo.sql' CHARSET 'UTF-8'");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		int status = 200;
		String reply;
		try {
			Map<String, String> p = form(exchange.getRequestBody());
			reply = answer(exchange.getRequestURI().getPath().substring(1), p);
			if (reply == null) {
				status = 404;
				reply = "no such method";
			}
		} catch (IllegalArgumentException | SQLException e) {
			status = 400;
			reply = e.getMessage();
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** The reply of one method, or null when there is no such method. */
	synchronized String answer(String method, Map<String, String> p) throws SQLException {
		switch (method) {
		case "GetUserIdAndPassWord": {
			List<Map<String, Object>> rows = rows("SELECT UserId FROM Users WHERE UserId = ? AND PassWord = ?",
					list(p.get("userid"), p.get("pwd")));
			return json(rows.isEmpty() ? nulls("UserId") : rows.get(0));
		}
		case "GetLowerUserIdAndPassWord": {
			List<Map<String, Object>> rows = rows("SELECT UserId, LUserId, IfRecieve FROM LowerUsers"
					+ " WHERE UserId = ? AND LUserId = ? AND LPassword = ?",
					list(p.get("userid"), p.get("luserid"), p.get("lpassword")));
			return json(rows.isEmpty() ? nulls("UserId", "LUserId", "IfRecieve") : rows.get(0));
		}
		case "GetGscodeTree":
		case "GetAreaTree":
			return json(tree(rows("SELECT Code AS id, Name AS text FROM " + table(p, "tabName") + " ORDER BY Code",
					list())));
		case "GetStoreNameInfo":
			return json(rows("SELECT DISTINCT StoreName FROM " + table(p, "tabName") + " ORDER BY StoreName", list()));
		case "GetStockCountsByUserIdAndLcodeAndStoreName":
			return count(stock(p, p.get("stockName")));
		case "GetAllStockInfoByLcodeAndCreditorNew":
			return page(stock(p, p.get("storeName")), p);
		case "GetCountsByGoodsNameAndUserId":
			return count(goodsStock(p, p.get("goodsName")));
		case "GetAllStockInfoByGoodsNameAndUserId":
			return page(goodsStock(p, p.get("keyword")), p);
		case "GetStockPriceCountsByUserIdAndLcode":
			return count(price(p));
		case "GetAllStockInfoGoodsPriceNew":
			return page(price(p), p);
		case "GetCountsSale":
			return count(lineSummary(p, SALE_NAMES));
		case "GetSaleSummary":
			return page(lineSummary(p, SALE_NAMES), p);
		case "GetCountsRecieve":
			return count(lineSummary(p, RECIEVE_NAMES));
		case "GetRecieveSummary":
			return page(lineSummary(p, RECIEVE_NAMES), p);
		case "GetCountsSaleDetail":
		case "GetCountsRecieveDetail":
			return count(lineDetail(p));
		case "GetSaleSummaryDetail":
		case "GetRecieveSummaryDetail":
			return page(lineDetail(p), p);
		case "GetCountsClientSale":
			return count(clientSale(p, p.get("debtorName")));
		case "GetClientSaleSummary":
			return page(clientSale(p, p.get("keyword")), p);
		case "GetCountsEmployeeSale":
			return count(employeeSale(p, p.get("empName")));
		case "GetEmployeeSaleSummary":
			return page(employeeSale(p, p.get("keyword")), p);
		case "GetCountsCientcash":
		case "GetCountsProvidercash":
			return count(cashSummary(p));
		case "GetClientcashSummary":
		case "GetProvidercashSummary":
			return page(cashSummary(p), p);
		case "GetCountsClinetcash":
		case "GetCountsProvidercashDetail":
			return count(cashDetail(p));
		case "GetClientcashSummaryDetail":
		case "GetProvidercashSummaryDetail":
			return page(cashDetail(p), p);
		default:
			return null;
		}
	}

	/** A query and its parameters, with filters that apply only when their value is not empty. */
	private static final class Query {
		final StringBuilder where = new StringBuilder(" WHERE 1 = 1");
		final List<Object> args = new ArrayList<Object>();
		String select, tail = "";

		Query contains(String column, String value) {
			return when(value != null && !value.isEmpty(), " AND LOCATE(?, " + column + ") > 0", value);
		}

		Query startsWith(String column, String value) {
			return when(value != null && !value.isEmpty(), " AND LOCATE(?, " + column + ") = 1", value);
		}

		Query equal(String column, String value) {
			return when(value != null && !value.isEmpty(), " AND " + column + " = ?", value);
		}

		Query between(String column, Map<String, String> p) {
			Timestamp from = date(p.get("beginDate")), to = date(p.get("endDate"));
			when(from != null, " AND " + column + " >= ?", from);
			return when(to != null, " AND " + column + " <= ?", to);
		}

		Query when(boolean apply, String condition, Object value) {
			if (apply) {
				where.append(condition);
				args.add(value);
			}
			return this;
		}

		String sql() {
			return select + where + tail;
		}
	}

	private static Query query(String select, String tail) {
		Query q = new Query();
		q.select = select;
		q.tail = tail;
		return q;
	}

	private static final String STOCK_COLUMNS = "SELECT GoodsName, Desc1, MadeIn, Batchno, Unit, Quantity, Backage, GoodscodeName FROM ";

	private Query stock(Map<String, String> p, String store) {
		return query(STOCK_COLUMNS + table(p, "tabName"), " ORDER BY GoodsName, StoreName, Batchno")
				.startsWith("Lcode", p.get("lcode")).equal("StoreName", store).contains("GoodsName", p.get("goodsName"));
	}

	private Query goodsStock(Map<String, String> p, String goodsName) {
		return query(STOCK_COLUMNS + table(p, "tabName"), " ORDER BY GoodsName, StoreName, Batchno")
				.contains("GoodsName", goodsName);
	}

	private Query price(Map<String, String> p) {
		return query("SELECT DISTINCT GoodsName, Unit, SalePrice, MoneyPrice FROM " + table(p, "tabName"),
				" ORDER BY GoodsName, Unit").startsWith("Lcode", p.get("lcode")).contains("GoodsName", p.get("goodsName"));
	}

	/** The lines of tabName1 (K = 0: sold or received) and of tabName2 (K = 1: returned or sent back). */
	private String lines(Map<String, String> p) {
		return " FROM (SELECT 0 AS K, * FROM " + table(p, "tabName1") + " UNION ALL SELECT 1 AS K, * FROM "
				+ table(p, "tabName2") + ") L";
	}

	private Query lineSummary(Map<String, String> p, String[] n) {
		String select = "SELECT GoodsName, Desc1, MadeIn"
				+ ", SUM(CASE WHEN K = 0 AND Gift = 0 THEN Quantity ELSE 0 END) AS " + n[0]
				+ ", SUM(CASE WHEN K = 0 AND Gift = 1 THEN Quantity ELSE 0 END) AS " + n[1]
				+ ", SUM(CASE WHEN K = 0 THEN Quantity ELSE 0 END) AS " + n[2]
				+ ", SUM(CASE WHEN K = 1 AND Gift = 0 THEN Quantity ELSE 0 END) AS " + n[3]
				+ ", SUM(CASE WHEN K = 1 AND Gift = 1 THEN Quantity ELSE 0 END) AS " + n[4]
				+ ", SUM(CASE WHEN K = 1 THEN Quantity ELSE 0 END) AS " + n[5]
				+ ", SUM(CASE WHEN K = 0 THEN Quantity ELSE -Quantity END) AS " + n[6]
				+ ", SUM(CASE WHEN K = 0 THEN Sumprice ELSE 0 END) AS " + n[7]
				+ ", SUM(CASE WHEN K = 1 THEN Sumprice ELSE 0 END) AS " + n[8]
				+ ", SUM(CASE WHEN K = 0 THEN Sumprice ELSE -Sumprice END) AS " + n[9] + lines(p);
		return query(select, " GROUP BY GoodsName, Desc1, MadeIn ORDER BY GoodsName, Desc1, MadeIn")
				.contains("GoodsName", p.get("keyword")).between("HappenDate", p).startsWith("Lcode", p.get("lCode"));
	}

	private Query lineDetail(Map<String, String> p) {
		return query("SELECT DebtorName, GoodsName, Desc1, MadeIn, Quantity, Sumprice, BillNo, HappenDate, EmpName,"
				+ " BillType, BillMode" + lines(p), " ORDER BY HappenDate, BillNo, K, GoodsName")
				.contains("GoodsName", p.get("keyword")).between("HappenDate", p).startsWith("Lcode", p.get("lCode"));
	}

	private static final String PARTY_SUMS = ", SUM(CASE WHEN K = 0 THEN Quantity ELSE 0 END) AS SaleQuantity"
			+ ", SUM(CASE WHEN K = 1 THEN Quantity ELSE 0 END) AS ReGoodsQuantity"
			+ ", SUM(CASE WHEN K = 0 THEN Quantity ELSE -Quantity END) AS ActualSaleQuantity"
			+ ", SUM(CASE WHEN K = 0 THEN Sumprice ELSE 0 END) AS SaleAmount"
			+ ", SUM(CASE WHEN K = 1 THEN Sumprice ELSE 0 END) AS ReGoodsAmount"
			+ ", SUM(CASE WHEN K = 0 THEN Sumprice ELSE -Sumprice END) AS ActualSaleAmount";

	private Query clientSale(Map<String, String> p, String client) {
		return query("SELECT DebtorName" + PARTY_SUMS + lines(p) + " JOIN " + table(p, "tabName3")
				+ " A ON L.AreaCode = A.Code", " GROUP BY DebtorName ORDER BY DebtorName")
				.contains("DebtorName", client).between("HappenDate", p).startsWith("A.Code", p.get("lcode"));
	}

	private Query employeeSale(Map<String, String> p, String employee) {
		return query("SELECT EmpName" + PARTY_SUMS + lines(p), " GROUP BY EmpName ORDER BY EmpName")
				.contains("EmpName", employee).between("HappenDate", p);
	}

	/** Bills raise what is owed (Paid = 0) or pay it (Paid = 1); M0 is the balance before the range. */
	private Query cashSummary(Map<String, String> p) {
		Timestamp from = date(p.get("beginDate"));
		Query q = query("SELECT DebtorName"
				+ ", SUM(CASE WHEN HappenDate < COALESCE(?, HappenDate) THEN"
				+ " CASE WHEN Paid = 1 THEN -Sumprice ELSE Sumprice END ELSE 0 END) AS M0Sumprice"
				+ ", SUM(CASE WHEN HappenDate >= COALESCE(?, HappenDate) AND Paid = 0 THEN Sumprice ELSE 0 END) AS M1Sumprice"
				+ ", SUM(CASE WHEN HappenDate >= COALESCE(?, HappenDate) AND Paid = 1 THEN Sumprice ELSE 0 END) AS M2Sumprice"
				+ ", SUM(CASE WHEN Paid = 1 THEN -Sumprice ELSE Sumprice END) AS Sumprice FROM " + table(p, "tabName"),
				" GROUP BY DebtorName ORDER BY DebtorName");
		q.args.add(from);
		q.args.add(from);
		q.args.add(from);
		Timestamp to = date(p.get("endDate"));
		return q.when(to != null, " AND HappenDate <= ?", to).contains("DebtorName", p.get("keyword"));
	}

	private Query cashDetail(Map<String, String> p) {
		return query("SELECT DebtorName, BillMode, Sumprice, BillNo, HappenDate, EmpName FROM " + table(p, "tabName"),
				" ORDER BY HappenDate, BillNo").between("HappenDate", p).contains("DebtorName", p.get("keyword"));
	}

	private String count(Query q) throws SQLException {
		return String.valueOf(rows("SELECT COUNT(*) AS N FROM (" + q.sql() + ") C", q.args).get(0).get("N"));
	}

	private String page(Query q, Map<String, String> p) throws SQLException {
		int index = Integer.parseInt(p.get("index")), size = Integer.parseInt(p.get("size"));
		List<Object> args = new ArrayList<Object>(q.args);
		args.add(size);
		args.add((index - 1) * size);
		return json(rows(q.sql() + " LIMIT ? OFFSET ?", args));
	}

	private List<Map<String, Object>> rows(String sql, List<Object> args) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++) {
				statement.setObject(i + 1, args.get(i));
			}
			ResultSet rs = statement.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					row.put(meta.getColumnLabel(c), rs.getObject(c));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			statement.close();
		}
	}

	/** Nests rows by code: a row's parent is the longest other code that its code starts with. */
	private static List<Map<String, Object>> tree(List<Map<String, Object>> rows) {
		Map<String, Map<String, Object>> byCode = new LinkedHashMap<String, Map<String, Object>>();
		List<Map<String, Object>> roots = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			String code = (String) row.get("id");
			Map<String, Object> parent = null;
			for (int end = code.length() - 1; end > 0 && parent == null; end--) {
				parent = byCode.get(code.substring(0, end));
			}
			if (parent == null) {
				roots.add(row);
			} else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> children = (List<Map<String, Object>>) parent.get("children");
				if (children == null) {
					children = new ArrayList<Map<String, Object>>();
					parent.put("children", children);
				}
				children.add(row);
			}
			byCode.put(code, row);
		}
		return roots;
	}

	/** Only letters and digits make a table name. */
	private static String table(Map<String, String> p, String key) {
		String name = p.get(key);
		if (name == null || !name.matches("[A-Za-z0-9]+")) {
			throw new IllegalArgumentException("bad table name in " + key);
		}
		return name;
	}

	/** The app's dates: 2026-3-5, or 2026-3-5 23:59:59; empty or a bare time leaves the end open. */
	private static Timestamp date(String text) {
		Matcher m = DATE.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			return null;
		}
		return Timestamp.valueOf(String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), Integer.parseInt(m.group(2)),
				Integer.parseInt(m.group(3)), num(m.group(4)), num(m.group(5)), num(m.group(6))));
	}

	private static int num(String group) {
		return group == null ? 0 : Integer.parseInt(group);
	}

	private static List<Object> list(Object... values) {
		List<Object> list = new ArrayList<Object>();
		for (Object value : values) {
			list.add(value);
		}
		return list;
	}

	private static Map<String, Object> nulls(String... keys) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			map.put(key, null);
		}
		return map;
	}

	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(out, String.valueOf(e.getKey()));
				out.append(':');
				write(out, e.getValue());
				sep = ",";
			}
			out.append(sep.equals("{") ? "{}" : "}");
		} else if (value instanceof List) {
			String sep = "[";
			for (Object item : (List<?>) value) {
				out.append(sep);
				write(out, item);
				sep = ",";
			}
			out.append(sep.equals("[") ? "[]" : "]");
		} else if (value instanceof BigDecimal) {
			BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
			out.append(number.scale() < 0 ? number.setScale(0).toPlainString() : number.toPlainString());
		} else if (value instanceof Number) {
			out.append(value);
		} else if (value instanceof Timestamp) {
			write(out, "/Date(" + ((Timestamp) value).getTime() + ")/");
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
	}
}
