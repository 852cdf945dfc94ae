package cn.draridex.sysmngr.service.security;

import java.util.Map;

/**
 * Stand-in for the system-management module's security service.
 */
public interface ISecurityService {

	/** Writes one login record of the operator. */
	void insertLoginInfo(String operID, Map<String, Object> loginInfo);
}
