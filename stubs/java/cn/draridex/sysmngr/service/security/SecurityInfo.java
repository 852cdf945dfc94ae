package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.hisframework.util.HISUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the system-management module's operator security: reads the operator of a login
 * and checks the password against the stored hash, HISUtil.MD5(OPERID, password).
 */
public class SecurityInfo {
	private final IDAO commDAO;

	public SecurityInfo(IDAO commDAO) {
		this.commDAO = commDAO;
	}

	public IOperator getOperatorByLoginID(String loginID, String pwd) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("LOGINID", loginID);
		Map row = (Map) commDAO.selectOne("FRAMEWORK.OPERATOR_Q", params);
		if (row == null) {
			throw new AppException("操作员" + loginID + "不存在!");
		}
		String operID = String.valueOf(row.get("OPERID"));
		if (!HISUtil.MD5(operID, pwd).equals(row.get("ENCPWD"))) {
			throw new AppException("操作员" + loginID + "的密码不正确!");
		}
		return new Operator(operID, (String) row.get("BAE001"), (String) row.get("OPERUNITID"),
				(String) row.get("OPERTYPE2"));
	}
}
