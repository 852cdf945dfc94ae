/*
 * Covers two HISUtil helpers: repParms, which renames keys of a parameter map, and MD5, which
 * hashes a password for a user.
 */
package cn.draridex.hisframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import cn.draridex.hisframework.common.EGSException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HISUtilTest {

	@Test
	public void keysAreRenamedAndOthersKept() throws Exception {
		Map<String, String> renames = new HashMap<String, String>();
		renames.put("ID", "ITEMID");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ID", "A1");
		params.put("NAME", "n");
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("ITEMID", "A1");
		expected.put("NAME", "n");
		// Keys with no rename pass through unchanged. The whole map is compared, so the old key ID
		// must be gone and no extra key may appear.
		assertEquals(expected, HISUtil.repParms(renames, params));
	}

	@Test
	public void passwordHashDependsOnUserAndEmptyPasswordIsRefused() throws Exception {
		// Spaces around the password do not change the hash, while another user id does, so the
		// user takes part in the hashed input.
		assertEquals(HISUtil.MD5("u1", " pw "), HISUtil.MD5("u1", "pw"));
		assertNotEquals(HISUtil.MD5("u1", "pw"), HISUtil.MD5("u2", "pw"));
		// An empty password throws an EGSException carrying the help message that LoginService
		// returns for the same case.
		try {
			HISUtil.MD5("u1", "");
			fail();
		} catch (EGSException e) {
			assertEquals("密码不能为空", e.getHelpMessage());
		}
	}
}
