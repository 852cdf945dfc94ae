/*
 * Checks XMLParser and XMLSerializer on the HNBridge XML. A request's FunctionParams and DataSet
 * rows become FuncModel params and data sets whose row maps are keyed by Long row id. A reply's
 * ReturnParams and rows are read back, and a serialized reply parses back to the same params and
 * rows. Requests use rowID, colName and colValue, while replies use RowID, ColName and ColValue.
 */
package cn.draridex.hisframework.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.web.his.FuncModel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class XMLTest {
	/**
	 * Row 1's NAME is the escaped a&lt;b; row 2 has a NAME column with no colValue.
	 */
	private static final String REQUEST = "<?xml version=\"1.0\"?><HNBridge><FuctionInfo><Input>"
			+ "<FunctionParams><FuncParam FPName=\"FUNCNO\" FPValue=\"his\"/><FuncParam FPName=\"FN\" FPValue=\"2\"/>"
			+ "</FunctionParams><DataPackage><DataSet DSName=\"ITEMS\"><Row rowID=\"1\"><Col colName=\"ID\" colValue=\"A1\"/>"
			+ "<Col colName=\"NAME\" colValue=\"a&lt;b\"/></Row><Row rowID=\"2\"><Col colName=\"ID\" colValue=\"B1\"/><Col colName=\"NAME\"/></Row>"
			+ "</DataSet></DataPackage></Input></FuctionInfo></HNBridge>";

	@Test
	public void requestBecomesParamsAndDataSets() throws Exception {
		FuncModel model = new XMLParser().getInputFuncModel(REQUEST);
		assertEquals("his", model.getParam("FUNCNO"));
		assertEquals("2", model.getParam("FN"));
		HashMap items = model.getDataSet("ITEMS");
		assertEquals(2, items.size());
		// The entity is decoded to a<b. The row key is 1L; get(1) with an Integer would miss.
		assertEquals("a<b", ((Map) items.get(1L)).get("NAME"));
		assertEquals("B1", ((Map) items.get(2L)).get("ID"));
		// A Col without colValue gives null, not "".
		assertNull(((Map) items.get(2L)).get("NAME"));

		// The request text is a Java string, so a GBK declaration still lets the Chinese value
		// come through unchanged.
		String gbk = REQUEST.replace("version=\"1.0\"", "version=\"1.0\" encoding=\"GBK\"").replace("\"his\"", "\"信息科\"");
		assertEquals("信息科", new XMLParser().getInputFuncModel(gbk).getParam("FUNCNO"));
	}

	@Test
	public void malformedOrIncompleteRequestIsRefused() {
		// The first message is not well formed, and the second lacks FuctionInfo and
		// FunctionParams; both must be refused.
		for (String msg : new String[] { "<HNBridge><Input>", "<HNBridge><Input><DataPackage/></Input></HNBridge>" }) {
			try {
				new XMLParser().getInputFuncModel(msg);
				fail("accepted " + msg);
			} catch (Exception e) {
				// The type is checked inside the catch, so any exception other than AppException
				// fails the test.
				assertTrue(e instanceof AppException);
			}
		}
	}

	@Test
	public void replyIsReadBack() throws Exception {
		FuncModel model = new XMLParser().getOutputFuncModel("<HNBridge><FuctionInfo><Output><ReturnParams>"
				+ "<ReturnParam RPName=\"FHZ\" RPValue=\"1\"/></ReturnParams><DataPackage><DataSet DSName=\"R\">"
				+ "<Row RowID=\"1\"><Col ColName=\"C\" ColValue=\"v\"/></Row></DataSet></DataPackage></Output>"
				+ "</FuctionInfo></HNBridge>");
		assertEquals("1", model.getParam("FHZ"));
		assertEquals("v", ((Map) model.getDataSet("R").get(1L)).get("C"));
	}

	@Test
	public void serializedReplyIsEscapedAndReadsBackTheSame() throws Exception {
		FuncModel reply = new FuncModel();
		reply.addParam("FHZ", "1");
		reply.addParam("MSG", "<ok> & \"done\"");
		// Arguments are data set, row id, column and value; two rows go into data set R.
		reply.addDataSetField("R", 1L, "NAME", "x>y");
		reply.addDataSetField("R", 2L, "NAME", "z");
		reply.setSessionID("s1");
		String xml = new XMLSerializer().serialize(reply);
		// Attribute values are escaped: <, >, & and " become entities.
		assertTrue(xml, xml.contains("RPValue=\"&lt;ok&gt; &amp; &quot;done&quot;\""));

		FuncModel back = new XMLParser().getOutputFuncModel(xml);
		// Comparing the whole maps shows that the escaped values decode back exactly and that no
		// row or param is lost.
		assertEquals(reply.getParamsMap(), back.getParamsMap());
		assertEquals(reply.getDataPackge(), back.getDataPackge());
	}

	@Test
	public void replyWithoutFHZIsTheErrorReply() throws Exception {
		FuncModel reply = new FuncModel();
		reply.addParam("OTHER", "x");
		// With no FHZ param, the serializer writes the error reply: FHZ "-1", MSG from setErrMsg,
		// a fixed HELPMSG, and other params such as OTHER emptied to "".
		reply.setErrMsg("went wrong");
		FuncModel back = new XMLParser().getOutputFuncModel(new XMLSerializer().serialize(reply));
		assertEquals("-1", back.getParam("FHZ"));
		assertEquals("went wrong", back.getParam("MSG"));
		assertEquals("发生错误!请联系系统管理员", back.getParam("HELPMSG"));
		assertEquals("", back.getParam("OTHER"));
	}
}
