/*
 * Stand-in for the host framework's database template: runs the named statements of the plug-in's
 * systemdb.properties on the database of the snappy.webcore.jdbc.url setting. A statement binds
 * :name parameters from the row; a {...} part is kept only when each parameter in it has a value;
 * statements are separated by ';'.
 */
package taiji.snappy.webcore.service;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taiji.snappy.db.DataObject;
import taiji.snappy.db.Result;
import taiji.snappy.web.pagination.WebPagination;
import taiji.snappy.webcore.WebCoreConfiguration;

public class SnappydbServiceTemplate {
	private static final Pattern OPTIONAL = Pattern.compile("\\{([^}]*)\\}");
	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)");
	private static final Properties statements = new Properties();

	static {
		try (Reader reader = new InputStreamReader(SnappydbServiceTemplate.class.getResourceAsStream("/systemdb.properties"),
				StandardCharsets.UTF_8)) {
			statements.load(reader);
		} catch (Exception e) {
			throw new IllegalStateException("systemdb.properties cannot be read", e);
		}
	}

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(WebCoreConfiguration.getProperty("snappy.webcore.jdbc.url"));
	}

	protected void create(String name, DataObject value) {
		execute(name + ".create", value);
	}

	protected void create(String name, List<DataObject> values) {
		execute(name + ".create", values);
	}

	protected void update(String name, DataObject value) {
		execute(name + ".update", value);
	}

	protected void delete(String name, String id) {
		execute(name + ".delete", idValue(id));
	}

	protected void delete(String name, String[] ids) {
		List<DataObject> values = new ArrayList<DataObject>();
		for (String id : ids) {
			values.add(idValue(id));
		}
		execute(name + ".delete", values);
	}

	protected DataObject findById(String name, String id) {
		return executeQueryFirstRow(name + ".findById", idValue(id));
	}

	protected Result findAll(String name) {
		return executeQuery(name + ".findAll", null);
	}

	protected void execute(String name, DataObject value) {
		execute(name, Collections.singletonList(value));
	}

	/** Runs the statement once per row. */
	protected void execute(String name, List<DataObject> values) {
		String[] sqls = statement(name).split(";");
		try (Connection connection = getConnection()) {
			for (DataObject value : values) {
				for (String sql : sqls) {
					try (PreparedStatement statement = prepare(connection, sql, value, null)) {
						statement.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(name + ": " + e.getMessage(), e);
		}
	}

	protected Result executeQuery(String name, DataObject value) {
		return query(name, statement(name), value, null);
	}

	protected DataObject executeQueryFirstRow(String name, DataObject value) {
		Result result = executeQuery(name, value);
		return result.isEmpty() ? null : result.get(0);
	}

	/** The rows of one page (from 1), with the total count. */
	protected WebPagination executeQuery(String name, DataObject value, int currentPage, int pageSize) {
		String sql = statement(name);
		int total = query(name, "SELECT COUNT(*) AS TOTAL FROM (" + sql + ")", value, null).get(0).getInt("total");
		int page = Math.max(currentPage, 1);
		Result rows = query(name, sql + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", value,
				new Object[] { (page - 1) * pageSize, pageSize });
		return new WebPagination(rows, total, page, pageSize);
	}

	private Result query(String name, String sql, DataObject value, Object[] extra) {
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, sql, value, extra);
				ResultSet resultSet = statement.executeQuery()) {
			ResultSetMetaData meta = resultSet.getMetaData();
			Result result = new Result();
			while (resultSet.next()) {
				DataObject row = new DataObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.setValue(camelCase(meta.getColumnLabel(i)), resultSet.getObject(i));
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			throw new IllegalStateException(name + ": " + e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, DataObject value, Object[] extra)
			throws SQLException {
		DataObject values = value == null ? new DataObject() : value;
		StringBuffer kept = new StringBuffer();
		Matcher optional = OPTIONAL.matcher(sql);
		while (optional.find()) {
			boolean given = true;
			Matcher parameter = PARAMETER.matcher(optional.group(1));
			while (parameter.find()) {
				Object v = values.get(parameter.group(1));
				given &= v != null && !"".equals(v) && !(v instanceof Object[] && ((Object[]) v).length == 0);
			}
			optional.appendReplacement(kept, given ? Matcher.quoteReplacement(optional.group(1)) : "");
		}
		optional.appendTail(kept);
		List<Object> parameters = new ArrayList<Object>();
		Matcher parameter = PARAMETER.matcher(kept);
		while (parameter.find()) {
			Object v = values.get(parameter.group(1));
			parameters.add(v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
		}
		PreparedStatement statement = connection.prepareStatement(parameter.replaceAll("?"));
		for (int i = 0; i < parameters.size(); i++) {
			statement.setObject(i + 1, parameters.get(i));
		}
		for (int i = 0; extra != null && i < extra.length; i++) {
			statement.setObject(parameters.size() + i + 1, extra[i]);
		}
		return statement;
	}

	private static String statement(String name) {
		String sql = statements.getProperty(name);
		if (sql == null) {
			throw new IllegalArgumentException("no statement " + name);
		}
		return sql;
	}

	private static DataObject idValue(String id) {
		DataObject value = new DataObject();
		value.setValue("id", id);
		return value;
	}

	/** ITEM_ID becomes itemId. */
	private static String camelCase(String column) {
		StringBuilder name = new StringBuilder();
		for (String part : column.toLowerCase().split("_")) {
			name.append(name.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return name.toString();
	}
}
