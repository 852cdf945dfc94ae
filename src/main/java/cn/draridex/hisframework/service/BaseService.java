/*
 * Base for services that turn an Event into an EventResponse. init resets the protected per-call
 * state from the event, subclasses then fill resultMap, retCode and the message fields, and
 * getResponse folds them into the response body as a parameter map. Because this state lives in
 * instance fields, init must run before each request's work and getResponse after it. The
 * parameters of getResponse shadow the fields of the same names.
 */
package cn.draridex.hisframework.service;

import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.hisframework.model.Event;
import cn.draridex.hisframework.model.EventResponse;
import cn.draridex.hisframework.util.GlobalNames;

import java.util.HashMap;

public class BaseService {
  protected String className;
  protected FuncModel reqFuncModel;
  protected String retCode;
  protected String retErrMsg;
  protected String retMsg;
  protected String helpMsg;
  protected HashMap resultMap;
  protected EventResponse eventResponse;
  protected String[] retString;
  protected FuncModel respFuncModel;

  /**
   * 初使化变量
   * 
   * @param event
   * @param bs
   */
  public void init(Event event, Object bs) {
    // 初使化变量
    reqFuncModel = event.getBody();
    // Every call starts as a success and gets fresh map, response and model objects, so nothing
    // from an earlier call carries over.
    retCode = GlobalNames.PROCESS_SUCCESS_VALUE;
    retErrMsg = "";
    retMsg = GlobalNames.PROCESS_SUCCESS_MSG;
    // Default help text, sent under HELPMSG only when getResponse sees a failing retCode.
    helpMsg = "发生错误,请检查录入参数与网络状态.如有需要,请联系系统管理员!";
    resultMap = new HashMap();
    eventResponse = new EventResponse();
    retString = null;
    respFuncModel = new FuncModel();
  }

  /**
   * 返回执行结果
   * 
   * @param resultMap
   * @param retCode
   * @param helpMsg
   * @param retErrMsg
   * @param retString
   * @param respFuncModel
   * @param eventResponse
   * @return EventResponse
   */
  public EventResponse getResponse(HashMap resultMap, String retCode, String helpMsg, String retErrMsg,
      String[] retString, FuncModel respFuncModel, EventResponse eventResponse, String selecttype) {
    // 判断返回值不能为空,否则无意义执行.
    if (eventResponse == null) {
      // A null response or map is replaced here, so callers may pass either as null.
      eventResponse = new EventResponse();
    }
    if (resultMap == null) {
      resultMap = new HashMap();
    }
    if (GlobalNames.DEBUG_OUTPUT_FLAG) {
      System.out.println("retString=" + retString);
    }
    // 解析执行结果,以确定返回值.
    if (retString != null && retString.length >= 3) {
      if (GlobalNames.DEBUG_OUTPUT_FLAG) {
	System.out.println("retString[0]=" + retString[0]);
	System.out.println("retString[1]=" + retString[1]);
	System.out.println("retString[2]=" + retString[2]);
      }
      // Any status other than the success value replaces retCode. For example, {"a", "E1", "b"}
      // makes retCode "E1", the flag false and HELPMSG the helpMsg argument.
      if (null == retString[1] || !retString[1].equals(GlobalNames.PROCESS_SUCCESS_VALUE)) {
	retCode = retString[1];
      }
      // Also catches a null retCode passed in together with a success status, so the check at the
      // end has a value.
      if (null == retCode) {
	retCode = GlobalNames.PROCESS_FAIL_VALUE;
      }

      // Only a successful status copies the out parameter and detail text into the map.
      if (null != retString[1] && retString[1].equals(GlobalNames.PROCESS_SUCCESS_VALUE)) {
	if (null != retString[0]) {
	  String outParam = retString[0];
	  resultMap.put(GlobalNames.OUTPARAM, outParam);
	}
	if (null != retString[2]) {
	  // 返回结果中带有正确详细信息且该信息不为空.
	  resultMap.put(GlobalNames.HELPMSG, retString[2]);
	}
      }
    }
    // 最后,放入执行结果.
    String tip = retMsg;
    // tip starts from the field retMsg, not from a parameter, so it carries whatever init or the
    // subclass set.
    if (retCode.equals(GlobalNames.PROCESS_SUCCESS_VALUE)) {
      eventResponse.setSucessFlag(true);
      // 判断是否是查询操作
      if (selecttype.equals("1")) {
	tip = "查询结果为空!";
      }
    } else {
      eventResponse.setSucessFlag(false);
      // On failure the helpMsg argument is what reaches the caller under HELPMSG.
      resultMap.put(GlobalNames.HELPMSG, helpMsg);
    }
    // FHZ and MSG are written on every path, so each response map carries the status code and
    // message.
    resultMap.put(GlobalNames.FHZ, retCode);
    resultMap.put(GlobalNames.MSG, tip);
    if (GlobalNames.DEBUG_OUTPUT_FLAG) {
      System.out.println("resultMap=" + resultMap);
    }
    // Unlike eventResponse and resultMap, respFuncModel is not replaced when null and must be
    // non-null here.
    respFuncModel.setParamsMap(resultMap);
    // 返回结果
    eventResponse.setBody(respFuncModel);
    return eventResponse;
  }
}
