package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's WhereBuilder (the library can't be had): "col op ?" terms joined by AND,
 * each value kept apart and bound as a parameter. "=" / "!=" with a null value become IS NULL /
 * IS NOT NULL; booleans are stored as 1/0.
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		String o = "!=".equals(op) ? "<>" : op;
		sql.append('"').append(columnName).append('"');
		if (value == null) {
			sql.append("<>".equals(o) ? " IS NOT NULL" : " IS NULL");
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	/** The condition, with a "?" for each value in {@link #getArgs()}. */
	@Override
	public String toString() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
