/*
 * Checks a login. It reads LOGINID and PASSWORD from the event body and looks the user up with
 * query HISAPP.LOGIN_Q. It then hashes the password together with the found USERID and confirms
 * the match with HISAPP.LOGIN_QS. On success the first query's row, plus LOGINID, becomes the
 * response map. Any exception inside the try replaces that map with an empty one, sets the fail
 * code and turns the exception's help text into helpMsg. Prototype scope gives each injection its
 * own instance of the inherited per-call fields.
 */
package cn.draridex.hisframework.service.login;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.hisframework.common.EGSException;
import cn.draridex.hisframework.model.Event;
import cn.draridex.hisframework.model.EventResponse;
import cn.draridex.hisframework.service.BaseService;
import cn.draridex.hisframework.util.GlobalNames;
import cn.draridex.hisframework.util.HISUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LoginService extends BaseService {
	private static final Logger LOGGER = Logger.getLogger(LoginService.class);
	
	@Autowired
	IDAO commDAO;
	public EventResponse login(IDTO dto) {
		// The dto must hold an Event under key EVENT. This cast and init run before the try, so a
		// failure here is not turned into a failure response.
		Event event = (Event) dto.getValue("EVENT");

		init(event, this);
		try {
		    String loginID = reqFuncModel.getParam("LOGINID").toString();
		    String pwd = reqFuncModel.getParam("PASSWORD").toString();
		    String encPwd = "";
		    String ip = reqFuncModel.getAgentServerIP();
	
		    if (GlobalNames.DEBUG_OUTPUT_FLAG) {
		      System.out.println("loginID=" + loginID);
		      System.out.println("ip=" + ip);
		    }
		    Map<String,String>  paramsMap = new HashMap<String,String>();
		    paramsMap.put("LOGINID", loginID);
		    paramsMap.put("YXBZ", GlobalNames.YXBZ);
		    // The row found for the login ID supplies USERID, which is used both to hash the
		    // password and as OPERID below.
		    resultMap = (HashMap) this.commDAO.selectOne("HISAPP.LOGIN_Q",
		    				paramsMap);
		    //用户验证判断
		    if(resultMap == null)
			throw new EGSException().setHelpMessage("(0)登录出错：用户验证失败，请检查用户名和口令是否正确！");
		    if(resultMap.size()< 0)
			throw new EGSException().setHelpMessage("(2)登录出错：用户验证失败，请检查用户名和口令是否正确！");
		        //查询成功则md5加密数据和数据库内容进行比较，确定从select是否为空
			encPwd =  HISUtil.MD5(resultMap.get("USERID").toString(), pwd);
			// The second query receives LOGINID, YXBZ, the plain and hashed password and OPERID. A
			// null row means the credentials did not match and leads to the failure path.
			paramsMap.put("PWD",pwd);
			paramsMap.put("ENCPWD",encPwd);
			paramsMap.put("OPERID", resultMap.get("USERID").toString());
		    Map<String,Object> pMap = (HashMap<String, Object>) this.commDAO.selectOne("HISAPP.LOGIN_QS",paramsMap);
		    if(pMap == null)
			throw new EGSException().setHelpMessage("(1)登录出错：用户验证失败，请检查用户名和口令是否正确！");
		    
		    // The login ID is echoed back in the returned map next to the user row's columns.
		    resultMap.put("LOGINID", loginID);
		    // 输出登录用户信息
		    System.out.println("xtjgdm = " + resultMap.get("XTJGDM"));
		    System.out.println("sbjgh = " + resultMap.get("SBJGH"));
		    System.out.println("sbjgmc = " + resultMap.get("SBJGMC"));
		    System.out.println("userid = " + resultMap.get("USERID"));
		    System.out.println("username = " + resultMap.get("USERNAME"));
		    System.out.println("deptid = " + resultMap.get("DEPTID"));
		    System.out.println("deptname = " + resultMap.get("DEPTNAME"));
		    System.out.println("xzzw = " + resultMap.get("XZZW"));
		    System.out.println("yybh = " + resultMap.get("YYBH"));
		    System.out.println("jbr = "+ resultMap.get("JBR"));
		    System.out.println("jbrq = "+ resultMap.get("JBRQ"));

		} catch (Exception e) {
		    // Any partial row is discarded, so a failed login returns only the entries getResponse
		    // adds.
		    resultMap = new HashMap();
		    retCode = GlobalNames.PROCESS_FAIL_VALUE;
		    EGSException se = new EGSException(e);
		    String msg=EGSException.getSEHelpMsg(se);
		    // An exception without help text gets the default helpMsg. Otherwise its text becomes
		    // helpMsg, which getResponse sends under HELPMSG.
		    if (msg.trim().length() <= 0) {
		    	se.setHelpMessage(helpMsg);
		    } else {
		    	helpMsg = msg;
		    }
		    retErrMsg = EGSException.getMsg(se);
		}
		// No result array is passed, so the status comes only from retCode. The empty selecttype
		// leaves the message as retMsg.
		return getResponse(resultMap, retCode, helpMsg, retErrMsg, null,
				respFuncModel, eventResponse,"");
	}
	
}
