/*
 * Holds a service's reply, the response function model and a success flag. Until a setter runs,
 * the flag stays false and the body null.
 */
package cn.draridex.hisframework.model;

import cn.draridex.framework.web.his.FuncModel;

import java.io.Serializable;

public class EventResponse implements Serializable {
    private FuncModel body = null;
    private boolean sucessFlag = false;

    public void setBody(FuncModel newBody) {
	body = newBody;
    }

    public FuncModel getBody() {
	return body;
    }

    public void setSucessFlag(boolean newSucessFlag) {
	sucessFlag = newSucessFlag;
    }

    public boolean isSucessFlag() {
	return sucessFlag;
    }
}
