// Stand-in for xUtils 2 WhereBuilder: conditions joined with AND, values kept apart for ? binding.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhereBuilder {

	private static final Set<String> OPS = new HashSet<String>(Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE"));

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	/** op: = != <> < <= > >= like, "not like"; a null value with = or != becomes IS [NOT] NULL. */
	public WhereBuilder and(String column, String op, Object value) {
		String o = op.trim().toUpperCase();
		if (!OPS.contains(o)) {
			throw new IllegalArgumentException("bad operator: " + op);
		}
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(quote(column));
		if (value == null && ("=".equals(o) || "!=".equals(o) || "<>".equals(o))) {
			sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
		} else {
			sql.append(' ').append(o).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** The clause ("" when empty); its values are added to out, in order. */
	public String toSql(List<Object> out) {
		out.addAll(args);
		return sql.toString();
	}

	/** A checked, quoted column or table name. */
	public static String quote(String name) {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("bad name: " + name);
		}
		return '"' + name + '"';
	}
}
