package cn.draridex.framework.util;

import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.config.FrameworkConfig;

import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Stand-in for the framework's helpers: the Spring context of FrameworkConfig, built on first
 * use, its beans, a bean's method called by name, and stored procedures.
 */
public class Util {
	private static ApplicationContext context;

	public static synchronized ApplicationContext getContext() {
		if (context == null) {
			context = new AnnotationConfigApplicationContext(FrameworkConfig.class);
		}
		return context;
	}

	public static Object getBean(String name) {
		return getContext().getBean(name);
	}

	public static <T> T getBean(String name, Class<T> type) {
		return getContext().getBean(name, type);
	}

	/** Calls the bean's method that takes an IDTO and returns its result. */
	public static Object doMethod(String beanName, String methodName, IDTO dto) throws Exception {
		Object bean = getBean(beanName);
		try {
			return bean.getClass().getMethod(methodName, IDTO.class).invoke(bean, dto);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/**
	 * Calls the stored procedure with its IN parameters taken from params by name, and returns its
	 * OUT values by parameter name. The callers pass null as the third argument; nothing is read
	 * from it.
	 */
	public static Map<String, Object> doProcedure(String procedure, Map<String, Object> params, Object options)
			throws SQLException {
		try (Connection conn = getBean("dataSource", DataSource.class).getConnection()) {
			List<String> names = new ArrayList<String>();
			List<Integer> modes = new ArrayList<Integer>();
			List<Integer> types = new ArrayList<Integer>();
			try (ResultSet columns = conn.getMetaData().getProcedureColumns(conn.getCatalog(), null, procedure, "%")) {
				while (columns.next()) {
					names.add(columns.getString("COLUMN_NAME"));
					modes.add(columns.getInt("COLUMN_TYPE"));
					types.add(columns.getInt("DATA_TYPE"));
				}
			}
			StringBuilder call = new StringBuilder("{call ").append(procedure).append("(");
			for (int i = 0; i < names.size(); i++) {
				call.append(i == 0 ? "?" : ",?");
			}
			try (CallableStatement statement = conn.prepareCall(call.append(")}").toString())) {
				for (int i = 0; i < names.size(); i++) {
					if (modes.get(i) != DatabaseMetaData.procedureColumnOut) {
						statement.setObject(i + 1, params.get(names.get(i)));
					}
					if (modes.get(i) != DatabaseMetaData.procedureColumnIn) {
						statement.registerOutParameter(i + 1, types.get(i));
					}
				}
				statement.execute();
				Map<String, Object> outValues = new HashMap<String, Object>();
				for (int i = 0; i < names.size(); i++) {
					if (modes.get(i) != DatabaseMetaData.procedureColumnIn) {
						outValues.put(names.get(i), statement.getObject(i + 1));
					}
				}
				return outValues;
			}
		}
	}
}
