package cn.draridex.sysmngr.service.security;

import cn.draridex.framework.comm.iface.IDAO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the system-management module's security service: login records go to
 * SYS_LOGININFO.
 */
@Service("securityYYService")
public class SecurityYYService implements ISecurityService {
	@Autowired
	private IDAO commDAO;

	public void insertLoginInfo(String operID, Map<String, Object> loginInfo) {
		Map<String, Object> record = new HashMap<String, Object>(loginInfo);
		record.put("OPERID", operID);
		commDAO.update("FRAMEWORK.LOGININFO_I", record);
	}
}
