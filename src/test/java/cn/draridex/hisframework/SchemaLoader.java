/*
 * Runs schema.sql, schema-stubs.sql and test-data.sql, in that order, from the classpath root
 * against the dataSource bean. The static flag is set only after all three succeed; setStopOnError
 * makes a bad statement throw, so a failed load is tried again by the next caller. synchronized
 * keeps two test classes from running the scripts at once.
 */
package cn.draridex.hisframework;

import cn.draridex.framework.util.Util;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import javax.sql.DataSource;

import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * Loads the schema of the main code and of the stand-ins, then the tests' own data, once.
 */
public class SchemaLoader {
	private static boolean loaded = false;

	public static synchronized void load() throws Exception {
		if (loaded) {
			return;
		}
		try (Connection conn = Util.getBean("dataSource", DataSource.class).getConnection()) {
			ScriptRunner runner = new ScriptRunner(conn);
			runner.setLogWriter(null);
			runner.setStopOnError(true);
			for (String script : new String[] { "schema.sql", "schema-stubs.sql", "test-data.sql" }) {
				runner.runScript(new InputStreamReader(SchemaLoader.class.getResourceAsStream("/" + script),
						StandardCharsets.UTF_8));
			}
		}
		loaded = true;
	}
}
