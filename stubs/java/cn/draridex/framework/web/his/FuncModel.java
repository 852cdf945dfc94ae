package cn.draridex.framework.web.his;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the framework's message model: the params of a HIS message and its data package
 * (data set name to row id (Long) to column to value).
 */
public class FuncModel implements Serializable {
	private HashMap paramsMap = new HashMap();
	private HashMap dataPackage = new HashMap();
	private String sessionID;
	private String agentServerIP;
	private String errMsg;
	private String helpMsg;

	/** The param's value, or "" for one that is missing or null. */
	public Object getParam(String name) {
		Object value = paramsMap.get(name);
		return value == null ? "" : value;
	}

	@SuppressWarnings("unchecked")
	public void addParam(String name, Object value) {
		paramsMap.put(name, value);
	}

	public HashMap getParamsMap() {
		return paramsMap;
	}

	/** Adds params to those already there. */
	@SuppressWarnings("unchecked")
	public void setParamsMap(HashMap params) {
		paramsMap.putAll(params);
	}

	/** The data set's rows, or null for a set that is not there. */
	public HashMap getDataSet(String name) {
		return (HashMap) dataPackage.get(name);
	}

	@SuppressWarnings("unchecked")
	public void addDataSet(String name, HashMap rows) {
		dataPackage.put(name, rows);
	}

	@SuppressWarnings("unchecked")
	public void addDataSetField(String dataSetName, Long rowID, String colName, Object value) {
		HashMap rows = getDataSet(dataSetName);
		if (rows == null) {
			rows = new HashMap();
			addDataSet(dataSetName, rows);
		}
		HashMap row = (HashMap) rows.get(rowID);
		if (row == null) {
			row = new HashMap();
			rows.put(rowID, row);
		}
		row.put(colName, value);
	}

	public HashMap getDataPackge() {
		return dataPackage;
	}

	public void setDataPackage(HashMap dataPackage) {
		this.dataPackage = dataPackage;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getAgentServerIP() {
		return agentServerIP;
	}

	public void setAgentServerIP(String agentServerIP) {
		this.agentServerIP = agentServerIP;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getHelpMsg() {
		return helpMsg;
	}
}
