/*
 * Serves an HTTP-based client protocol for business function calls. handle reads control headers,
 * optionally records an execution count through HisTransService, and delegates to processRequest.
 * processRequest reads and optionally decompresses the body, parses it into a FuncModel, enforces
 * session and login rules, then calls processModel. processModel looks up the function's FMMapping
 * and dispatches to the hisFucntionService bean. The serial number in hisLsh is assigned in handle
 * and read in processModel, so processModel only carries a fresh value when reached through
 * handle.
 */
package cn.draridex.hisframework.web;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IHisProcessor;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.service.webservice.HisTransService;
import cn.draridex.framework.util.CompressUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.framework.web.his.HisUtil;
import cn.draridex.framework.web.his.IHisInitializer;
import cn.draridex.framework.web.his.MsgModelUtil;
import cn.draridex.hisframework.cache.FMMapping;
import cn.draridex.hisframework.cache.Initializer;
import cn.draridex.hisframework.model.Event;
import cn.draridex.hisframework.model.EventResponse;
import cn.draridex.hisframework.service.process.HisFucntionService;
import cn.draridex.hisframework.util.GlobalNames;
import cn.draridex.hisframework.xml.XMLSerializer;
import cn.draridex.sysmngr.service.security.SecurityInfo;

import java.io.BufferedReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance state is limited to hisLsh; each call to handle overwrites it before any request
 * processing starts.
 */
public class Processor implements IHisProcessor {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(Processor.class);
	/**
	 * Business serial number from HisUtil.getLSH(), sent as YWLSH both to the execution-count
	 * update and to the dispatched service.
	 */
	private String hisLsh = "";
	private String funcNo = "";

	/**
	 * Returns a new Initializer on every call, so nothing is cached here between calls.
	 */
	public IHisInitializer hisInit() throws AppException {
		return new Initializer();
	}


	/**
	 * Resolves the function by its FUNCNO through the initializer's FM map, wraps the FuncModel in
	 * an Event stored under key "EVENT", and returns the body of the service's EventResponse.
	 */
	public FuncModel processModel(IHisInitializer hisInitializer, FuncModel funcModel) throws AppException {
		Event event = null;
		EventResponse response = null;
		IDTO dto = new DTO();
		// Holds the empty string when processModel is called before handle has assigned a serial
		// number.
		dto.setValue("YWLSH", this.hisLsh);
		HashMap fmMap = hisInitializer.getFMMap();
		try {
			// The lookup key is lower-cased, so a request with "SYS_LOGIN" finds an entry only if
			// the map key is stored as "sys_login".
			String funcNO = funcModel.getParam("FUNCNO").toString().toLowerCase();
			FMMapping fmmMapping = (FMMapping) fmMap.get(funcNO);
			if (fmmMapping == null) {
				throw new AppException("功能号为：" + funcNO + "未配置!");
			}
			 event = new Event();
			event.setInit(hisInitializer);
			event.setBody(funcModel);
			event.setFunctionNO(funcNO);
			event.setUserID((String) funcModel.getParam("FUNCNO"));
			event.setAgentServerIP(funcModel.getAgentServerIP());
			Map<String, Object> arguments = new HashMap<String, Object>();
			arguments.put("EVENT", event);
			dto.setData(arguments);

			// An operator is attached only when OPERATOR is not the empty string; a null value
			// makes equals throw NullPointerException, which the catch below wraps like any other
			// failure.
			Object operatorParam = funcModel.getParam("OPERATOR");
			if (!operatorParam.equals("")) {
				IOperator operator = (IOperator) funcModel.getParam("OPERATOR");
				dto.setUserInfo(operator);
			}
			// SERVICE, compared case-insensitively, is the only action type handled; any other
			// type is rejected.
			if (fmmMapping.getACTIONTYPE().equalsIgnoreCase("SERVICE")) {
				HisFucntionService hisFucntionService = (HisFucntionService) Util.getBean("hisFucntionService",
						HisFucntionService.class);
				response = hisFucntionService.execute(dto);
			} else {
				throw new AppException("功能号为：" + funcNO + "的动作类型" + fmmMapping.getACTIONTYPE() + "不支持!");
			}

		} catch (Exception e) {
			// Every failure in the block, including the AppExceptions thrown above, is rewrapped,
			// so callers see messages prefixed with "功能调用出错,".
			throw new AppException("功能调用出错," + e.getLocalizedMessage(), e);
		} finally {
			event = null;
			dto = null;
		}

		// Reached only after execute has returned, because every earlier failure has already
		// thrown.
		return response.getBody();
	}

	/**
	 * Turns one raw HTTP request into a serialized response string, or into "" when the body is
	 * empty. It also creates the session on login and checks it on later calls.
	 */
	private String processRequest(HttpServletRequest request, IHisInitializer hisInitializer) throws AppException {
		LOGGER.debug("[REQUEST OBJECT:]");
		LOGGER.debug("http head:");
		String headerName = null;
		Enumeration<?> en = request.getHeaderNames();
		while (en.hasMoreElements()) {
			headerName = (String) en.nextElement();
			LOGGER.debug(headerName + ": " + request.getHeader(headerName));
		}
		FuncModel respFuncModel = null;
		FuncModel reqFuncModel = null;
		HttpSession httpSession = null;
		String clientType = null;
		String isCompress = "false";
		// The same format parses the request and serializes the response, so the client gets a
		// reply in the format it sent.
		MsgModelUtil.MsgFormat format = MsgModelUtil.getMsgFormatByName(request.getHeader("MESSAGE_FORMAT"));
		try {
			// Passing false keeps a session from being created before the login rules below have
			// been checked.
			httpSession = request.getSession(false);
			// The Servlet API only applies this encoding if it is set before getReader is called.
			request.setCharacterEncoding(REQU_CHARACTER_ENCODING);
			long t = System.currentTimeMillis();

			BufferedReader bufReader = request.getReader();
			String str = bufReader.readLine();

			// An empty body, or one whose first line is "null", returns "" without any session
			// handling or dispatch, and handle then writes an essentially empty reply.
			if (str == null || str.equals("") || str.equals("null")) {
				return "";
			}
			StringBuffer sb = new StringBuffer();
			// readLine drops line terminators, so the lines are joined directly; a body of "a\nb"
			// becomes "ab".
			while (str != null) {
				sb.append(str);
				str = bufReader.readLine();
			}
			String strReq = sb.toString();
			LOGGER.debug("http body: \n" + strReq);
			sb = null;
			isCompress = request.getHeader("Compress");
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("请求数据:" + strReq);
				LOGGER.debug("read time ==" + (System.currentTimeMillis() - t));
			}

			// Only the exact header value "true" triggers decompression; a missing header gives
			// null and the body is used as read.
			if ("true".equals(isCompress)) {
				t = System.currentTimeMillis();
				strReq = CompressUtil.decompress(strReq);
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("请求数据解压耗时(ms):" + (System.currentTimeMillis() - t));
				}
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("解压后数据:" + strReq);
				}
			}

			t = System.currentTimeMillis();

			reqFuncModel = MsgModelUtil.msg2model(strReq, format);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("parse " + format.toString() + " time ==" + (System.currentTimeMillis() - t));
			}

			String sessionId = null;
			clientType = (String) reqFuncModel.getParam("CLIENTTYPE");
			// With no session, only a login call is accepted. HIS clients must send
			// HIS_FUNCTION_LOGIN as their function id, and all other clients must send FUNCNO
			// "sys_login". A new session is then created and the login identity is stored in it.
			if (httpSession == null) {
				// Without a session only a login request is accepted
				if (clientType != null && clientType.equalsIgnoreCase("HIS")) {
					if (!reqFuncModel.getParam(GlobalNames.HIS_FUNCTION_ID).toString()
							.equalsIgnoreCase(GlobalNames.HIS_FUNCTION_LOGIN)) {
						throw new AppException("从未登录或连接超时或服务器已被重启，请退出重新登录!");
					}

					httpSession = request.getSession(true);
					sessionId = httpSession.getId();
					// On WebSphere the id is decorated the same way in all three branches, so
					// "ABC" becomes "0000ABC:-1". This keeps the id sent back to the client
					// identical to the one compared on later requests.
					if (GlobalNames.APPSERVERNAME.equalsIgnoreCase("WebSphere")) {
						sessionId = "0000" + sessionId + ":-1";
					}
					httpSession.setAttribute("YYBH", reqFuncModel.getParam("YYBH"));
					httpSession.setAttribute("LOGINID", reqFuncModel.getParam("USERID"));

				} else {
					if (!reqFuncModel.getParam("FUNCNO").toString().equalsIgnoreCase("sys_login")) {
						throw new AppException("从未登录或连接超时或服务器已被重启，请退出重新登录!");
					}

					httpSession = request.getSession(true);
					sessionId = httpSession.getId();
					if (GlobalNames.APPSERVERNAME.equalsIgnoreCase("WebSphere")) {
						sessionId = "0000" + sessionId + ":-1";
					}
					httpSession.setAttribute("LOGINID", reqFuncModel.getParam("LOGINID"));
				}

				httpSession.setAttribute("CLIENTTYPE", reqFuncModel.getParam("CLIENTTYPE"));

			} else {
				// With an existing session, the request's SESSIONID must equal the decorated
				// session id, compared case-insensitively, or the call is refused.
				sessionId = httpSession.getId();
				if (GlobalNames.APPSERVERNAME.equalsIgnoreCase("WebSphere")) {
					sessionId = "0000" + sessionId + ":-1";
				}

				if (!reqFuncModel.getParam(GlobalNames.SESSIONID).toString().equalsIgnoreCase(sessionId)) {
					LOGGER.debug("reqFuncModel.getParam(GlobalNames.SESSIONID)=" + reqFuncModel.getParam(GlobalNames.SESSIONID)+ ",sessionId=" + sessionId);
					throw new AppException("会话不一致!");
				}
				// The client type recorded at login replaces the one in the request, and it is
				// used for every later HIS-specific check in this call.
				clientType = (String) httpSession.getAttribute("CLIENTTYPE");
				if (clientType != null && clientType.equalsIgnoreCase("HIS")) {
					String loginYYBH = (String) httpSession.getAttribute("YYBH");
					String yybh = (String) reqFuncModel.getParam("YYBH");
					// A HIS session stays bound to the hospital code it logged in with.
					if (!loginYYBH.equalsIgnoreCase(yybh)) {
						throw new AppException("YYBH(医院编号)参数值: " + yybh + " 与登录系统时使用的医院编号: " + loginYYBH + " 不一致!");
					}

				} else {
					String loginID = (String) httpSession.getAttribute("LOGINID");
					LOGGER.debug("LOGINID=====" + loginID);
					

				}

				// Values saved in the session after a successful HIS login are copied into the
				// request, where processModel turns OPERATOR into the DTO's user info.
				IOperator operator = (IOperator) request.getSession().getAttribute("OPERATOR");
				String aaz107 = (String) request.getSession().getAttribute("AAZ107");
				reqFuncModel.addParam("OPERATOR", operator);
				reqFuncModel.addParam("AAZ107", aaz107);
			}

			t = System.currentTimeMillis();

			reqFuncModel.setSessionID(sessionId);
			reqFuncModel.setAgentServerIP(request.getRemoteAddr());

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("httpSession.getId()====" + httpSession.getId() + ",sessionId====" + sessionId);
			}
			respFuncModel = processModel(hisInitializer, reqFuncModel);
			// A response that carries HIS_FUNCTION_LOGIN equal to GlobalNames.HIS_FUNCTION_LOGIN
			// marks a completed HIS login. Its OPERATOR and AAZ107 are then kept in the session
			// for later requests, and AAZ107 must be non-null for the toString call.
			Object loginFunction = respFuncModel.getParamsMap().get("HIS_FUNCTION_LOGIN") == null ? "" : respFuncModel.getParamsMap().get("HIS_FUNCTION_LOGIN");
			if(!loginFunction.toString().equals("")) {
				if (respFuncModel.getParamsMap().get("HIS_FUNCTION_LOGIN").toString().equals(GlobalNames.HIS_FUNCTION_LOGIN)) {								request.getSession().setAttribute("OPERATOR", respFuncModel.getParamsMap().get("OPERATOR"));
					request.getSession().setAttribute("AAZ107", respFuncModel.getParamsMap().get("AAZ107").toString());
				}									
			}
				
				
		    respFuncModel.setSessionID(sessionId);	

			// USERNAME comes from the request's YYBH on a HIS login, and from the response's
			// USERNAME on sys_login.
			if (clientType != null && clientType.equalsIgnoreCase("HIS")) {
				if (reqFuncModel.getParam(GlobalNames.HIS_FUNCTION_ID).toString().equalsIgnoreCase(GlobalNames.HIS_FUNCTION_LOGIN)) {
					httpSession.setAttribute("USERNAME", reqFuncModel.getParam("YYBH"));
				}
			} else {
				if (reqFuncModel.getParam("FUNCNO").toString().equalsIgnoreCase("sys_login")) {
					httpSession.setAttribute("USERNAME", respFuncModel.getParam("USERNAME"));
				}

			}
			reqFuncModel = null;
			LOGGER.debug("handle request time ==" + (System.currentTimeMillis() - t));

			t = System.currentTimeMillis();
			String respStr = MsgModelUtil.outputmodel2Msg(respFuncModel,format);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("respStr=====" + respStr);
			}

			return respStr;
		} catch (Exception e) {
			// If a login call fails, the session is invalidated, whether it was just created or
			// already existed. This way a failed login leaves no usable session behind.
			if (reqFuncModel != null) {
				if ("sys_login".equalsIgnoreCase((String) reqFuncModel.getParam("FUNCNO"))
						|| GlobalNames.HIS_FUNCTION_LOGIN
								.equalsIgnoreCase((String) reqFuncModel.getParam(GlobalNames.HIS_FUNCTION_ID))) {
					if (httpSession != null) {
						httpSession.invalidate();
					}
				}
			}
			throw new AppException(e.getLocalizedMessage(), e);
		} finally {
			reqFuncModel = null;
		}
	}

	/**
	 * Writes the reply produced by processRequest to the servlet response, compressing it when
	 * asked. When isTranFn is set, it also returns the updated execution count in the ExecNum
	 * header; otherwise that header is "0".
	 */
	public void handle(IDTO dto) throws AppException {
		long start = 0, handleStart = System.currentTimeMillis();
		ServletOutputStream out = null;
		FuncModel respFuncModel = null;
		HttpServletRequest request = (HttpServletRequest) dto.getValue("http_request");

		HttpServletResponse response = (HttpServletResponse) dto.getValue("http_response");
		IHisInitializer hisInitializer = (IHisInitializer) dto.getValue("INITIALIZER");

		String throwable_respMsg = "";
		String msg = "";
		String helpMsg = "";
		String isCompress = "false";
		MsgModelUtil.getMsgFormatByName(request.getHeader("MESSAGE_FORMAT"));						
		long backExecNum = 0;		
		start = System.currentTimeMillis();
		LOGGER.debug("processor create time ==" + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		isCompress = request.getHeader("Compress");
		String execNum = request.getHeader("ExecNum");		
		String hisIp = request.getHeader("HisIP");
		String funcNo = request.getHeader("FuncNo");		
		// parseBoolean turns a missing or non-"true" header into false, which skips the
		// execution-count update.
		Boolean isTranFun = Boolean.parseBoolean(request.getHeader("isTranFn"));
		// Assigned before processRequest, so processModel forwards this call's serial number as
		// YWLSH.
		hisLsh = HisUtil.getLSH();		
		if(isTranFun){			
			HisTransService hisTransService = (HisTransService) Util.getBean("hisTransService", HisTransService.class);	
			IDTO dto2 = new DTO();
			dto2.setValue("IP", hisIp);
			dto2.setValue("EXEC_NUM", execNum);
			dto2.setValue("YWLSH", hisLsh);
			dto2.setValue("FUNC_NO", funcNo);
			backExecNum = hisTransService.updateExecNum(dto2);
		}
		// Called outside the try block, so its AppException propagates unchanged and does not get
		// the output-error prefix.
		msg = processRequest(request, hisInitializer);
		try {
			LOGGER.debug("processRequest time ==" + (System.currentTimeMillis() - start));
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("返回信息:" + msg);
			}

			start = System.currentTimeMillis();
			if ("true".equals(isCompress)) {
				LOGGER.info("压缩传输...");
				// The reply is compressed from its COMPRESS_CHARACTER_ENCODING bytes, and the
				// compressed string is then encoded again with RESP_CHARACTER_ENCODING below.
				msg = CompressUtil.compress((msg.getBytes(COMPRESS_CHARACTER_ENCODING)));
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("返回信息(压缩) :" + msg);
				}
			}
			byte[] body = msg.getBytes(RESP_CHARACTER_ENCODING);
			// Content-Length counts the encoded bytes of the body, not msg.length(), which counts
			// characters.
			long size = body.length;
			LOGGER.info(" resp size:" + String.valueOf(size));
			// ServletOutputStream.println appends CRLF after the body. On WebSphere the header
			// counts those 2 bytes, while on other servers it covers only the body.
			if (GlobalNames.APPSERVERNAME.equalsIgnoreCase("WebSphere")) {
				size = size + 2;
			}
			response.setContentType("text/html;charset=" + RESP_CHARACTER_ENCODING);
			response.setCharacterEncoding(RESP_CHARACTER_ENCODING);
			response.setHeader("Content-Length", String.valueOf(size));
			response.setHeader("isCompress", isCompress);
			response.setHeader("ExecNum", String.valueOf(backExecNum));
			start = System.currentTimeMillis();
			out = response.getOutputStream();
			out.write(body);
			out.println();
			out.flush();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("返回信息大小:" + msg.length());
				LOGGER.debug("返回信息耗时:" + (System.currentTimeMillis() - start));
			}
		} catch (Exception e) {
			throwable_respMsg = "doProcess(HttpServletRequest,HttpServletResponse)中响应数据输出时出错："
					+ GlobalNames.EXCEPTION_MSG_SEPARATOR + e.getMessage();
			LOGGER.error(throwable_respMsg, e);

			throw new AppException(throwable_respMsg, e);
		} finally {
			msg = null;
			// out is still null if the failure happened before getOutputStream; the resulting
			// exception, like any other close failure, is ignored.
			try {
				out.close();
			} catch (Exception e) {
			}
			out = null;
		}

		LOGGER.debug("Request -- Response time == " + (System.currentTimeMillis() - handleStart));

	}


	/**
	 * Checks the user and password against the given hospital through the HISAPP.HISLOGIN_QS
	 * query. When a row comes back, it builds the operator from the login id and password through
	 * SecurityInfo.
	 */
	public IOperator getUserInfo(String yybh, String userId, String pw) throws AppException {
		

		IDAO commDAO = (IDAO) Util.getBean("commDAO");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("LOGINID", userId);
		paramsMap.put("YYBH", yybh);
		paramsMap.put("PWD", pw);
		paramsMap.put("ENCPWD", "ENCPWD");
		@SuppressWarnings("unchecked")
		Map<String, Object> pMap = (HashMap<String, Object>) commDAO.selectOne("HISAPP.HISLOGIN_QS", paramsMap);
		// No matching row means the login is rejected with code MYBDY000000, and the message names
		// the hospital and user.
		if (pMap == null) {
			Object[] args = { "登录出错，用户验证失败,医院:" + yybh + "不存在用户" + userId };
			throw new AppException("MYBDY000000", null, args);
		}
		SecurityInfo securityInfo = new SecurityInfo(commDAO);
		IOperator operator = securityInfo.getOperatorByLoginID(userId, pw);

		return operator;
	}

	@SuppressWarnings("unused")
	private String createTestRespXML(String msg, String helpMsg) throws Exception {
		FuncModel respFuncModel = new FuncModel();
		respFuncModel.addParam(GlobalNames.FHZ, "-1");
		respFuncModel.addParam(GlobalNames.MSG, msg);
		respFuncModel.addParam(GlobalNames.HELPMSG, helpMsg);

		String respMsg = new XMLSerializer().serialize(respFuncModel);
		return respMsg;
	}

}
