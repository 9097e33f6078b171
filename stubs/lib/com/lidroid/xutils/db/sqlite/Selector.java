// Stand-in for xUtils 2 Selector: a query on one entity table; where() calls chain with AND.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final WhereBuilder where = WhereBuilder.b();
	private final List<String> orders = new ArrayList<String>();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Each call adds an AND condition in this stub, unlike xUtils 2, where where() replaces the
	 * condition and and() adds to it.
	 */
	public Selector where(String column, String op, Object value) {
		where.and(column, op, value);
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orders.add(WhereBuilder.quote(column) + (desc ? " DESC" : " ASC"));
		return this;
	}

	/** SELECT * on table. Values are added to args. */
	public String toSql(String table, List<Object> args) {
		StringBuilder sb = new StringBuilder("SELECT * FROM ").append(WhereBuilder.quote(table));
		String w = where.toSql(args);
		if (w.length() > 0) {
			sb.append(" WHERE ").append(w);
		}
		for (int i = 0; i < orders.size(); i++) {
			sb.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
		}
		return sb.toString();
	}
}
