package cn.draridex.framework.comm.iface;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's data access interface. A statement id is a MyBatis
 * "namespace.id", such as HISAPP.LOGIN_Q; each row is a java.util.HashMap keyed by the column
 * names as the SQL writes them.
 */
public interface IDAO {

	List<Map<String, Object>> select(String statement, Map params);

	/** One row, or null where there is none. */
	Object selectOne(String statement, Map params);

	/** Runs the statement once a row, in one batch. */
	void batchInsert(String statement, List<Map<String, Object>> rows);

	int update(String statement, Map params);

	int delete(String statement, Map params);
}
