// Stand-in for xUtils 2 DbUtils: entity tables over android.database.sqlite, all values bound with ? parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table per entity class (name = full class name with '_'), columns = declared non-static, non-transient fields of
 * a supported type (own and inherited). A field "id" is the primary key; an int/long id is AUTOINCREMENT: a zero id
 * is assigned on insert and set back on the object, a non-zero id is stored as given.
 */
public class DbUtils {

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	private final SQLiteDatabase db;
	private final Set<String> created = Collections.synchronizedSet(new HashSet<String>());

	private static final class Table {
		String name;
		Field id;
		boolean auto;
		final List<Field> columns = new ArrayList<Field>();
	}

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** The app's database "xUtils.db" in its database folder (one instance per file). */
	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath("xUtils.db").getPath();
		DbUtils d = INSTANCES.get(path);
		if (d == null || !d.db.isOpen()) {
			d = new DbUtils(app.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
			INSTANCES.put(path, d);
		}
		return d;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector);
	}

	/**
	 * In xUtils, save leaves a generated id off the object and saveBindingId writes it back,
	 * whereas this stub writes it back on save too.
	 */
	public void save(Object entity) throws DbException {
		insert(entity, "INSERT");
	}

	/** Insert, or replace the row with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		insert(entity, t.id == null || emptyId(get(t.id, entity)) ? "INSERT" : "INSERT OR REPLACE");
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		List<Object> args = new ArrayList<Object>();
		String w = where.toSql(args);
		exec("DELETE FROM " + WhereBuilder.quote(table(entityType).name) + (w.length() > 0 ? " WHERE " + w : ""), args);
	}

	// ---- internals

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector) throws DbException {
		Table t = table(selector.getEntityType());
		List<Object> args = new ArrayList<Object>();
		String sql = selector.toSql(t.name, args);
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, strings(args));
			Constructor<?> make = selector.getEntityType().getDeclaredConstructor();
			make.setAccessible(true);
			while (c.moveToNext()) {
				Object o = make.newInstance();
				for (Field f : t.columns) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) {
						Object v = read(c, i, f.getType());
						if (v != null || !f.getType().isPrimitive()) {
							f.set(o, v);
						}
					}
				}
				list.add((T) o);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void insert(Object entity, String verb) throws DbException {
		Table t = table(entity.getClass());
		boolean generate = t.auto && emptyId(get(t.id, entity));
		StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : t.columns) {
			if (generate && f == t.id) {
				continue;
			}
			cols.append(cols.length() == 0 ? "" : ", ").append(WhereBuilder.quote(f.getName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(get(f, entity));
		}
		String sql = verb + " INTO " + WhereBuilder.quote(t.name)
				+ (cols.length() == 0 ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")");
		try {
			SQLiteStatement st = db.compileStatement(sql);
			try {
				bind(st, args);
				long row = st.executeInsert();
				if (row == -1) {
					return;
				}
				if (generate) {
					Class<?> type = t.id.getType();
					t.id.set(entity, type == int.class || type == Integer.class ? Integer.valueOf((int) row) : Long.valueOf(row));
				}
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, List<Object> args) throws DbException {
		try {
			SQLiteStatement st = db.compileStatement(sql);
			try {
				bind(st, args);
				st.executeUpdateDelete();
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Metadata of the entity class; its table is created on first use. */
	private Table table(Class<?> type) throws DbException {
		Table t = TABLES.get(type);
		if (t == null) {
			t = new Table();
			t.name = type.getName().replace('.', '_').replace('$', '_');
			Set<String> names = new HashSet<String>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null
							|| !names.add(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					if (t.id == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
						t.id = f;
					}
					t.columns.add(f);
				}
			}
			if (t.id != null) {
				Class<?> it = t.id.getType();
				t.auto = it == long.class || it == Long.class || it == int.class || it == Integer.class;
			}
			TABLES.put(type, t);
		}
		if (!created.contains(t.name)) {
			StringBuilder sb = new StringBuilder();
			for (Field f : t.columns) {
				sb.append(sb.length() == 0 ? "" : ", ").append(WhereBuilder.quote(f.getName())).append(' ')
						.append(f != t.id ? sqlType(f.getType()) : t.auto ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()) + " PRIMARY KEY");
			}
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + WhereBuilder.quote(t.name) + " (" + sb + ")");
			} catch (Exception e) {
				throw new DbException(e);
			}
			created.add(t.name);
		}
		return t;
	}

	private static String sqlType(Class<?> c) {
		if (c == long.class || c == Long.class || c == int.class || c == Integer.class || c == short.class || c == Short.class
				|| c == byte.class || c == Byte.class || c == boolean.class || c == Boolean.class || Date.class.isAssignableFrom(c)) {
			return "INTEGER";
		}
		if (c == double.class || c == Double.class || c == float.class || c == Float.class) {
			return "REAL";
		}
		if (c == String.class || c == char.class || c == Character.class) {
			return "TEXT";
		}
		return c == byte[].class ? "BLOB" : null;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (c.isNull(i)) {
			return null;
		}
		if (type == long.class || type == Long.class) {
			return c.getLong(i);
		}
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		}
		if (type == short.class || type == Short.class) {
			return c.getShort(i);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		}
		if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		}
		if (type == char.class || type == Character.class) {
			String s = c.getString(i);
			return s.isEmpty() ? null : s.charAt(0);
		}
		if (type == java.sql.Date.class) {
			return new java.sql.Date(c.getLong(i));
		}
		if (Date.class.isAssignableFrom(type)) {
			return new Date(c.getLong(i));
		}
		return type == byte[].class ? c.getBlob(i) : c.getString(i);
	}

	/** The stored form of a value: Date as epoch ms, boolean as 1/0. */
	private static Object toDb(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		return v instanceof Character ? v.toString() : v;
	}

	private static void bind(SQLiteStatement st, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object v = toDb(args.get(i));
			if (v == null) {
				st.bindNull(i + 1);
			} else if (v instanceof Double || v instanceof Float) {
				st.bindDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				st.bindLong(i + 1, ((Number) v).longValue());
			} else if (v instanceof byte[]) {
				st.bindBlob(i + 1, (byte[]) v);
			} else {
				st.bindString(i + 1, v.toString());
			}
		}
	}

	private static String[] strings(List<Object> args) {
		String[] s = new String[args.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = String.valueOf(toDb(args.get(i)));
		}
		return s;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static boolean emptyId(Object id) {
		return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
	}
}
