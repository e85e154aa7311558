/*
 * Shared helpers for the service tests: opening the database, building PageValues from name/value
 * pairs, and running a COUNT query.
 */
package taiji.snappy.plugin.system.webcore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import taiji.snappy.host.SnappyHost;
import taiji.snappy.web.page.PageValues;
import taiji.snappy.webcore.service.SnappydbServiceTemplate;

/** Test helpers: the database with the plug-in's schema, form values and row counts. */
public class TestData {

	public static void openDatabase() throws Exception {
		SnappyHost.openDatabase();
	}

	/**
	 * Reads the arguments as alternating name and value. values("name", "x", "status", "0") sets
	 * two values, and an odd count fails on the missing last value.
	 */
	public static PageValues values(Object... namesAndValues) {
		PageValues values = new PageValues();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.setValue((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return values;
	}

	/**
	 * Binds the parameters to placeholders 1, 2, ... in order and returns the first column of the
	 * first row, so the SQL must return at least one row.
	 */
	public static int count(String sql, Object... parameters) throws Exception {
		try (Connection connection = SnappydbServiceTemplate.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				statement.setObject(i + 1, parameters[i]);
			}
			try (ResultSet result = statement.executeQuery()) {
				result.next();
				return result.getInt(1);
			}
		}
	}
}
