/*
 * Tests the data-access side without HTTP: the Initializer's cache of function mappings,
 * LoginService.login fed through a DTO that carries an Event, and Processor.getUserInfo. Every
 * test depends on the rows that SchemaLoader.load puts in the database before the first test runs.
 * The expected values (user t_user, hospital TH01, mapping t_his with item same) come from that
 * data, so changing the data means changing these assertions.
 */
package cn.draridex.hisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.hisframework.cache.FMIStep;
import cn.draridex.hisframework.cache.FMMItem;
import cn.draridex.hisframework.cache.FMMapping;
import cn.draridex.hisframework.cache.Initializer;
import cn.draridex.hisframework.model.Event;
import cn.draridex.hisframework.service.login.LoginService;
import cn.draridex.hisframework.web.Processor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataAccessTest {

	/**
	 * Runs before any test here. SchemaLoader.load does its work once per JVM, so ServerTest in
	 * the same run reuses the data loaded here.
	 */
	@BeforeClass
	public static void loadSchema() throws Exception {
		SchemaLoader.load();
	}

	@Test
	public void initializerCachesTheMappingByFunctionAndStep() {
		Initializer initializer = new Initializer();
		// init must run first: it fills the map that getFMMap returns, which is keyed by function
		// number, such as t_his.
		initializer.init();
		FMMapping mapping = (FMMapping) initializer.getFMMap().get("t_his");
		assertEquals("SERVICE", mapping.getACTIONTYPE());
		assertEquals("hisFucntionService.execute", mapping.getACTIONID());
		// An empty INPARAMS is expected as "" and not null; the same holds for IsOut and
		// Datasetname of the step below.
		assertEquals("", mapping.getINPARAMS());
		assertTrue(mapping.getIsFun());

		FMMItem item = (FMMItem) mapping.getFmItem().get("same");
		// Comparing the key set as a list also checks its order. Item same must give its steps
		// sorted by number, 1 then 2, which is the order ServerTest relies on when it runs them.
		assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(item.getFmFunStep().keySet()));
		FMIStep first = (FMIStep) item.getFmFunStep().get(1);
		assertEquals("PROCEDURE", first.getActiontype());
		assertEquals("ID|ITEMID", first.getINPARAMS());
		assertEquals("1", first.getIsUse());
		assertEquals("", first.getIsOut());
		assertEquals("", first.getDatasetname());

		// After clear, the cache of this Initializer is empty for any later reader.
		initializer.clear();
		assertTrue(initializer.getFMMap().isEmpty());
	}

	/**
	 * Builds a login request the way LoginService reads it: LOGINID and PASSWORD as FuncModel
	 * params, the model as the body of an Event, and the Event stored under "EVENT" in a fresh
	 * DTO. It returns only the reply's body.
	 */
	private FuncModel login(String loginID, String password) {
		FuncModel request = new FuncModel();
		request.addParam("LOGINID", loginID);
		request.addParam("PASSWORD", password);
		Event event = new Event();
		event.setBody(request);
		IDTO dto = new DTO();
		dto.setValue("EVENT", event);
		// The bean is looked up on each call. The last assertion of the next test shows that each
		// lookup yields a new LoginService.
		return Util.getBean("loginService", LoginService.class).login(dto).getBody();
	}

	@Test
	public void loginChecksUserAndPassword() {
		FuncModel reply = login("t_user", "secret");
		// Here FHZ is "1" on success and "0" on failure. The HIS login over HTTP answers a failure
		// with "-1" instead.
		assertEquals("1", reply.getParam("FHZ"));
		assertEquals("Tester", reply.getParam("USERNAME"));
		assertEquals("TH01", reply.getParam("YYBH"));

		reply = login("t_user", "wrong");
		assertEquals("0", reply.getParam("FHZ"));
		// The prefix "(1)" marks a wrong password for a known user, and "(0)" below marks an
		// unknown user. On failure USERNAME is "" rather than absent.
		assertTrue(reply.getParam("HELPMSG").toString().startsWith("(1)登录出错"));
		assertEquals("", reply.getParam("USERNAME"));
		assertTrue(login("nobody", "secret").getParam("HELPMSG").toString().startsWith("(0)登录出错"));
		// An empty password gives exactly the help message that HISUtil.MD5 throws for it in
		// HISUtilTest.
		assertEquals("密码不能为空", login("t_user", "").getParam("HELPMSG"));
		// Two lookups give distinct objects, so the bean must not be a singleton. Without that,
		// state left by one login could reach the next one.
		assertNotSame(Util.getBean("loginService"), Util.getBean("loginService"));
	}

	@Test
	public void userInfoIsTheOperatorOfAHospitalUser() throws Exception {
		// The arguments are hospital number, user id and password. The unit TU01 and second type
		// "2" belong to t_user under hospital TH01.
		IOperator operator = new Processor().getUserInfo("TH01", "t_user", "secret");
		assertEquals("t_user", operator.getOperID());
		assertEquals("TU01", operator.getOperUnitID());
		assertEquals("2", operator.getOperType2());
		// The same user asked for under another hospital throws an AppException whose message
		// names both the hospital and the user.
		try {
			new Processor().getUserInfo("OTHER", "t_user", "secret");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("医院:OTHER不存在用户t_user"));
		}
		try {
			new Processor().getUserInfo("TH01", "t_user", "wrong");
			fail();
		} catch (AppException e) {
			// refused by the operator security
		}
	}
}
