package cn.draridex.hisframework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ServiceUtilTest {
	private final ServiceUtil util = new ServiceUtil();

	@Test
	public void separatorsAreTranslated() {
		assertEquals("a#b&c#d", util.transParam("a;b,c;d", ";", ",", "#", "&", 1, 1));
		assertEquals("a-b-c", util.transParam("a::b,c", "::", ",", "-", "-", 2, 1));
	}

	@Test
	public void specialCharactersGoInAndComeBackOut() {
		String in = util.transInParam("a@@b***c");
		assertEquals("a\u0002b\u0003c", in);
		assertEquals("a@@b***c", util.transOutParam(in));
	}

	@Test
	public void paramsAreSplitOnGscomp2() {
		assertEquals(Arrays.asList("a", "b", ""), util.detachInparam("a@@b@@"));
		assertEquals(Arrays.asList("a"), util.detachInparam("a"));
		assertNull(util.detachInparam("  "));
	}

	@Test
	public void paramsAreJoined() {
		ArrayList out = new ArrayList(Arrays.asList("a", new ArrayList(Arrays.asList("b", "c")), "d"));
		assertEquals("a@@b***c@@d", util.combineOutparam(out));
		assertNull(util.combineOutparam(new ArrayList()));
		assertEquals("x***y", util.concatWithGscomp3(new ArrayList(Arrays.asList("x", "y"))));
		assertEquals("x***y", util.concatWithGscomp3(new Object[] { "x", "y" }));
	}
}
