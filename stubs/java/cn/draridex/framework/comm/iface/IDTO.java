package cn.draridex.framework.comm.iface;

import java.util.Map;

/**
 * Stand-in for the framework's data transfer object interface: named values handed between the
 * host, the processor and the services.
 */
public interface IDTO {

	void setValue(String name, Object value);

	Object getValue(String name);

	/** Adds every entry of data to the values that getValue reads. */
	void setData(Map data);

	void setUserInfo(IOperator operator);
}
