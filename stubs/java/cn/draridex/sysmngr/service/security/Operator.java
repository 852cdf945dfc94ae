package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.comm.iface.IOperator;

import java.io.Serializable;

/**
 * Stand-in for the system-management module's operator: the fields of one operator row.
 */
public class Operator implements IOperator, Serializable {
	private final String operID;
	private final String bae001;
	private final String operUnitID;
	private final String operType2;

	public Operator(String operID, String bae001, String operUnitID, String operType2) {
		this.operID = operID;
		this.bae001 = bae001;
		this.operUnitID = operUnitID;
		this.operType2 = operType2;
	}

	public String getOperID() {
		return operID;
	}

	public String getBAE001() {
		return bae001;
	}

	public String getOperUnitID() {
		return operUnitID;
	}

	public String getOperType2() {
		return operType2;
	}
}
