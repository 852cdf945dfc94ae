package cn.draridex.framework.service.webservice;

import cn.draridex.framework.comm.iface.IDAO;
import cn.draridex.framework.comm.iface.IDTO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's record of HIS executions: each one is written to HIS_TRANSLOG.
 */
@Service("hisTransService")
public class HisTransService {
	@Autowired
	private IDAO commDAO;

	/**
	 * Records the execution that IP, EXEC_NUM, YWLSH and FUNC_NO describe, and returns how many
	 * executions are recorded for that IP and function number.
	 */
	public long updateExecNum(IDTO dto) {
		Map<String, Object> execution = new HashMap<String, Object>();
		for (String name : new String[] { "IP", "EXEC_NUM", "YWLSH", "FUNC_NO" }) {
			execution.put(name, dto.getValue(name));
		}
		commDAO.update("FRAMEWORK.HISTRANS_I", execution);
		Map count = (Map) commDAO.selectOne("FRAMEWORK.HISTRANS_COUNT_Q", execution);
		return ((Number) count.get("EXECNUM")).longValue();
	}
}
