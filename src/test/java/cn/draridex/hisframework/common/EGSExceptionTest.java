/*
 * Checks that EGSException's static getters look through wrapped causes. The code and help message
 * set on the innermost exception are found from two levels out.
 */
package cn.draridex.hisframework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EGSExceptionTest {

	@Test
	public void codeAndHelpAreFoundThroughNestedExceptions() {
		EGSException inner = new EGSException("inner").setErrorCode("E01").setHelpMessage("check input");
		EGSException outer = new EGSException(new EGSException(inner));
		assertEquals("E01", EGSException.getSEErrorCode(outer));
		assertEquals("check input", EGSException.getSEHelpMsg(outer));
		// A chain holding no EGSException with a help message gives "" and not null.
		assertEquals("", EGSException.getSEHelpMsg(new EGSException(new IllegalStateException("x"))));
	}

	@Test
	public void stackTraceHoldsTheNestedTrace() {
		// The trace text starts with the outer message and includes the nested cause's own trace
		// line.
		String trace = new EGSException(new IllegalStateException("root cause"), "outer").getSEStackTrace();
		assertTrue(trace, trace.startsWith("outer"));
		assertTrue(trace, trace.contains("java.lang.IllegalStateException: root cause"));
	}
}
