package cn.draridex.framework.web.his;

import cn.draridex.hisframework.xml.XMLParser;
import cn.draridex.hisframework.xml.XMLSerializer;

/**
 * Stand-in for the framework's message conversion: hands HNBridge XML on to the project's own
 * XMLParser and XMLSerializer.
 */
public class MsgModelUtil {

	public enum MsgFormat {
		XML
	}

	/** The MESSAGE_FORMAT header's format; none means XML. */
	public static MsgFormat getMsgFormatByName(String name) {
		return name == null || name.trim().length() == 0 ? MsgFormat.XML : MsgFormat.valueOf(name.trim().toUpperCase());
	}

	public static FuncModel msg2model(String msg, MsgFormat format) throws Exception {
		return new XMLParser().getInputFuncModel(msg);
	}

	public static String outputmodel2Msg(FuncModel model, MsgFormat format) {
		return new XMLSerializer().serialize(model);
	}
}
