/*
 * Carries one request into a service: the function model body whose parameters a service reads,
 * plus an initializer, user ID, function number and agent server IP, each set and read through
 * plain accessors.
 */
package cn.draridex.hisframework.model;

import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.framework.web.his.IHisInitializer;

import java.io.Serializable;

public class Event implements Serializable {
    private IHisInitializer initializer;
    private FuncModel body;
    private String userID;
    private String functionNO; // 功能编号
    private String agentServerIP;

    /**
     * The accessors for the initializer field are named getInit and setInit, so callers must use
     * those names.
     */
    public IHisInitializer getInit() {
	return initializer;
    }

    public void setInit(IHisInitializer initializer) {
	this.initializer = initializer;
    }

    public FuncModel getBody() {
	return body;
    }

    public void setBody(FuncModel body) {
	this.body = body;
    }

    public String getFunctionNO() {
	return functionNO;
    }

    public String getUserID() {
	return userID;
    }

    public void setFunctionNO(String functionNO) {
	this.functionNO = functionNO;
    }

    public void setUserID(String userID) {
	this.userID = userID;
    }

    public String getAgentServerIP() {
	return agentServerIP;
    }

    public void setAgentServerIP(String agentServerIP) {
	this.agentServerIP = agentServerIP;
    }
}
