/*
 * Every value lives in one HashMap, so a repeated name keeps the last value.
 */
package cn.draridex.framework.comm.dto;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's data transfer object: one map of named values.
 */
public class DTO implements IDTO {
	private final Map<String, Object> values = new HashMap<String, Object>();
	private IOperator userInfo;

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	@SuppressWarnings("unchecked")
	public void setData(Map data) {
		values.putAll(data);
	}

	public void setUserInfo(IOperator operator) {
		this.userInfo = operator;
	}
}
