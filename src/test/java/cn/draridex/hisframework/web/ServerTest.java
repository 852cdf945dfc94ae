/*
 * Drives the whole HIS host over real HTTP: HisServlet starts Jetty on a free port, each request
 * is built as the HNBridge XML a client sends, and each reply is parsed back into a FuncModel by
 * XMLParser. Most tests log in first, with FN 1 or with the sys_login function, and keep the
 * session id that later requests carry, so login must come before the calls it covers. Assertions
 * read the reply's FHZ, MSG and data sets, and in one case the database directly.
 */
package cn.draridex.hisframework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.draridex.framework.util.CompressUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.HisServlet;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.hisframework.SchemaLoader;
import cn.draridex.hisframework.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HIS requests over HTTP against the running host, with the mapping t_his of test-data.sql.
 */
public class ServerTest {
	/**
	 * One server serves every test of the class; it is started once before them and stopped once
	 * after them.
	 */
	private static Server server;
	private static String url;
	/**
	 * Holds the session of the current test. While it is null, the SESSIONID param is left out of
	 * the request XML.
	 */
	private String sessionID;

	@BeforeClass
	public static void startHost() throws Exception {
		SchemaLoader.load();
		// Port 0 lets the system choose a free port, and the real port is then read from the first
		// connector.
		server = HisServlet.start(0);
		url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
	}

	@AfterClass
	public static void stopHost() throws Exception {
		server.stop();
	}

	@Before
	public void newClient() {
		// The default cookie store is replaced before each test, so a session kept in cookies by
		// HttpURLConnection cannot carry over between tests. ACCEPT_ALL also stores cookies from
		// 127.0.0.1.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		sessionID = null;
	}

	/** A HIS client's request: its usual params, then these name/value pairs; rows go to data set ITEMS. */
	private String request(String[] params, String[]... rows) {
		// LinkedHashMap keeps a key's first position when a later put replaces its value. A test's
		// own pair therefore overrides a default: call("FUNCNO", "nope", ...) sends FUNCNO=nope in
		// place of t_his.
		Map<String, String> all = new LinkedHashMap<String, String>();
		all.put("CLIENTTYPE", "HIS");
		all.put("FUNCNO", "t_his");
		all.put("YYBH", "TH01");
		all.put("SESSIONID", sessionID);
		// params holds name/value pairs, so its length must be even.
		for (int i = 0; i < params.length; i += 2) {
			all.put(params[i], params[i + 1]);
		}
		// Names and values are inserted without XML escaping, so test values must not contain
		// quotes, < or &.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><HNBridge><FuctionInfo><Input><FunctionParams>");
		for (Map.Entry<String, String> param : all.entrySet()) {
			if (param.getValue() != null) {
				xml.append("<FuncParam FPName=\"" + param.getKey() + "\" FPValue=\"" + param.getValue() + "\"/>");
			}
		}
		// The ITEMS data set is always written, even when it has no rows.
		xml.append("</FunctionParams><DataPackage><DataSet DSName=\"ITEMS\">");
		for (int r = 0; r < rows.length; r++) {
			// rowID counts from 1, which matches the Long keys 1 and 2 that col reads back.
			xml.append("<Row rowID=\"" + (r + 1) + "\">");
			for (int c = 0; c < rows[r].length; c += 2) {
				xml.append("<Col colName=\"" + rows[r][c] + "\" colValue=\"" + rows[r][c + 1] + "\"/>");
			}
			xml.append("</Row>");
		}
		return xml.append("</DataSet></DataPackage></Input></FuctionInfo></HNBridge>").toString();
	}

	private static HttpURLConnection post(String body, String... headers) throws Exception {
		// Each call opens its own connection; setDoOutput turns it into a POST. The request is
		// only completed once a response field or stream is read.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return conn;
	}

	private static String body(HttpURLConnection conn) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so a server failure fails the test
		// instead of being parsed as a reply.
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Replies are read as output XML, with ReturnParams and RowID/ColName attributes, not as
	 * requests.
	 */
	private static FuncModel reply(String body) throws Exception {
		return new XMLParser().getOutputFuncModel(body);
	}

	private FuncModel call(String... params) throws Exception {
		return reply(body(post(request(params))));
	}

	/**
	 * The HIS login sends FN 1 and the password as Base64 of its UTF-8 bytes; for example,
	 * "secret" becomes "c2VjcmV0". The session id in the reply is kept for every later call of the
	 * test.
	 */
	private FuncModel login(String password) throws Exception {
		FuncModel reply = call("FN", "1", "USERID", "t_user", "PWD",
				Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
		sessionID = (String) reply.getParam("SESSIONID");
		return reply;
	}

	/**
	 * Rows are keyed by Long from 1, so row must be a long; an Integer key would miss.
	 */
	private static Object col(FuncModel reply, String dataSet, long row, String col) {
		return ((Map) reply.getDataSet(dataSet).get(row)).get(col);
	}

	@Test
	public void hisLoginOpensTheSessionAndRecordsTheLogin() throws Exception {
		FuncModel reply = login("secret");
		assertEquals("1", reply.getParam("FHZ"));
		assertFalse(sessionID.isEmpty());
		// The login is checked in the database: exactly one SYS_LOGININFO row carries the new
		// session id.
		try (Connection conn = Util.getBean("dataSource", DataSource.class).getConnection();
				PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM SYS_LOGININFO WHERE SESSIONID = ?")) {
			count.setString(1, sessionID);
			ResultSet rs = count.executeQuery();
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
		assertEquals("1", call("FN", "sel", "KIND", "DRUG").getParam("FHZ"));

		// The client is reset, so the failed login below cannot lean on the session opened above.
		newClient();
		reply = login("wrong");
		assertEquals("-1", reply.getParam("FHZ"));
		// After a failed login, the next call is refused with the message the host gives a session
		// that never logged in.
		assertTrue(call("FN", "sel", "KIND", "DRUG").getParam("MSG").toString().contains("从未登录"));
	}

	@Test
	public void selectGivesRenamedRowsOrSaysEmpty() throws Exception {
		login("secret");
		FuncModel reply = call("FN", "sel", "KIND", "EXAM");
		assertEquals("1", reply.getParam("FHZ"));
		assertEquals(1, reply.getDataSet("ITEMS").size());
		// The angle brackets in the stored name come back intact, so escaping when the reply is
		// written and unescaping when it is parsed match up.
		assertEquals("X-ray <chest>", col(reply, "ITEMS", 1, "NAME"));
		assertEquals("80", col(reply, "ITEMS", 1, "PRICE"));

		// FUNCNO T_HIS still finds the mapping t_his, so the function number is matched without
		// regard to case.
		assertEquals(1, call("FUNCNO", "T_HIS", "FN", "sel", "KIND", "EXAM").getDataSet("ITEMS").size());
		reply = call("FN", "sel", "KIND", "NONE");
		assertEquals("1", reply.getParam("FHZ"));
		// An empty result still gives FHZ "1", with this message in MSG.
		assertEquals("查询结果为空!", reply.getParam("MSG"));
	}

	@Test
	public void insertUpdateAndDeleteChangeTheRows() throws Exception {
		login("secret");
		// Inserts two ITEMS rows of kind NEW. The reply is only parsed, so the check is that it is
		// well formed; the select below confirms the rows.
		reply(body(post(request(new String[] { "FN", "ins" },
				new String[] { "ITEMID", "C1", "ITEMKIND", "NEW", "NAME", "one", "PRICE", "5" },
				new String[] { "ITEMID", "C2", "ITEMKIND", "NEW", "NAME", "two", "PRICE", "6" }))));
		FuncModel rows = call("FN", "sel", "KIND", "NEW");
		assertEquals(2, rows.getDataSet("ITEMS").size());
		assertEquals("one", col(rows, "ITEMS", 1, "NAME"));

		// Updates the row picked by ITEMID C1, changing only PRICE.
		reply(body(post(request(new String[] { "FN", "upd" }, new String[] { "ITEMID", "C1", "PRICE", "7" }))));
		assertEquals("7", col(call("FN", "sel", "KIND", "NEW"), "ITEMS", 1, "PRICE"));

		// Deleting both rows brings the table back to its starting rows, so later tests and reruns
		// find no kind NEW.
		reply(body(post(request(new String[] { "FN", "del" }, new String[] { "ITEMID", "C1" }, new String[] { "ITEMID", "C2" }))));
		assertEquals("查询结果为空!", call("FN", "sel", "KIND", "NEW").getParam("MSG"));
	}

	@Test
	public void procedureOutValuesReachTheReplyOrItsMessageTheError() throws Exception {
		login("secret");
		// A PROCEDURE step's out value PRICE becomes a reply param, and PO_FHZ comes back as "".
		FuncModel reply = call("FN", "price", "ID", "A1");
		assertEquals("1", reply.getParam("FHZ"));
		assertEquals("12", reply.getParam("PRICE"));
		assertEquals("", reply.getParam("PO_FHZ"));

		// A procedure that fails gives FHZ "-1", and the database's error text, naming the missing
		// item ZZ, reaches MSG.
		reply = call("FN", "price", "ID", "ZZ");
		assertEquals("-1", reply.getParam("FHZ"));
		assertTrue(reply.getParam("MSG").toString(), reply.getParam("MSG").toString().contains("no item ZZ"));
	}

	@Test
	public void stepsRunInOrderAndHandOnTheirValues() throws Exception {
		login("secret");
		// Item same runs steps 1 and 2. The ID sent as B1 comes back as ITEMID in data set SAME,
		// in line with step 1's INPARAMS ID|ITEMID.
		FuncModel reply = call("FN", "same", "ID", "B1");
		assertEquals(1, reply.getDataSet("SAME").size());
		assertEquals("B1", col(reply, "SAME", 1, "ITEMID"));
	}

	@Test
	public void serviceBeanResultsBecomeParamsOrADataSet() throws Exception {
		login("secret");
		// svcmap hands the ITEMS rows to a SERVICE step; DeploymentService.total sums their PRICE,
		// 2 + 3 = 5, and the reply carries that total as SUM.
		FuncModel reply = reply(body(post(request(new String[] { "FN", "svcmap" },
				new String[] { "PRICE", "2" }, new String[] { "PRICE", "3" }))));
		assertEquals("5", reply.getParam("SUM"));

		// svclist gets a list of maps back from the service, which becomes data set ROWS with one
		// row per word, in order: x is row 1 and y is row 2.
		reply = call("FN", "svclist", "WORDS", "x,y");
		assertEquals("x", col(reply, "ROWS", 1, "WORD"));
		assertEquals("y", col(reply, "ROWS", 2, "WORD"));
		// svcin sends no rows, so total finds no data set and answers 0.
		assertEquals("0", call("FN", "svcin").getParam("SUM"));
	}

	@Test
	public void compressedRequestGetsACompressedReply() throws Exception {
		login("secret");
		// With the header Compress: true, the body is gzip plus Base64, and the reply comes back
		// the same way, so it must be decompressed before it is parsed.
		String body = CompressUtil.compress(request(new String[] { "FN", "sel", "KIND", "DRUG" }).getBytes(StandardCharsets.UTF_8));
		FuncModel reply = reply(CompressUtil.decompress(body(post(body, "Compress", "true"))));
		assertEquals("Aspirin", col(reply, "ITEMS", 1, "NAME"));
	}

	@Test
	public void execNumCountsTheClientsExecutionsOfTheFunction() throws Exception {
		login("secret");
		// A fresh HisIP on each run keeps HIS_TRANSLOG rows left by earlier runs out of the count.
		// The two posts then answer ExecNum 1 and then 2 in the response header.
		String hisIP = "his-" + System.nanoTime();
		String[] headers = { "isTranFn", "true", "HisIP", hisIP, "FuncNo", "t_his", "ExecNum", "1" };
		assertEquals("1", post(request(new String[] { "FN", "sel", "KIND", "DRUG" }), headers).getHeaderField("ExecNum"));
		assertEquals("2", post(request(new String[] { "FN", "sel", "KIND", "DRUG" }), headers).getHeaderField("ExecNum"));
	}

	@Test
	public void otherClientsLogInWithSysLogin() throws Exception {
		// A client of another type logs in through FUNCNO sys_login and FN login, with LOGINID and
		// a plain, unencoded PASSWORD.
		FuncModel reply = call("CLIENTTYPE", "WEB", "FUNCNO", "sys_login", "FN", "login", "LOGINID", "t_user", "PASSWORD", "secret");
		assertEquals("1", reply.getParam("FHZ"));
		sessionID = (String) reply.getParam("SESSIONID");
		assertEquals("Aspirin", col(call("FN", "sel", "KIND", "DRUG"), "ITEMS", 1, "NAME"));

		newClient();
		reply = call("CLIENTTYPE", "WEB", "FUNCNO", "sys_login", "FN", "login", "LOGINID", "t_user", "PASSWORD", "wrong");
		assertEquals("-1", reply.getParam("FHZ"));
		// The session id of the failed login is sent anyway and is still refused as never logged
		// in.
		sessionID = (String) reply.getParam("SESSIONID");
		assertTrue(call("FN", "sel", "KIND", "DRUG").getParam("MSG").toString().contains("从未登录"));
	}

	@Test
	public void requestsOutsideTheSessionOrConfigurationAreRefused() throws Exception {
		// This call comes before any login.
		assertTrue(call("FN", "sel", "KIND", "DRUG").getParam("MSG").toString().contains("从未登录"));
		login("secret");
		// The SESSIONID "other" overrides the logged-in one and is refused as a session that does
		// not match.
		assertTrue(call("FN", "sel", "SESSIONID", "other").getParam("MSG").toString().contains("会话不一致"));
		assertTrue(call("FN", "sel", "YYBH", "TH02").getParam("MSG").toString().contains("TH02"));
		// An unknown function number gives FHZ "-1" and a message naming it as not configured.
		FuncModel reply = call("FUNCNO", "nope", "FN", "sel");
		assertEquals("-1", reply.getParam("FHZ"));
		assertTrue(reply.getParam("MSG").toString().contains("nope未配置"));
		reply = call("FUNCNO", "t_sel", "FN", "sel");
		assertEquals("-1", reply.getParam("FHZ"));
		assertTrue(reply.getParam("MSG").toString(), reply.getParam("MSG").toString().contains("SELECT"));
	}
}
