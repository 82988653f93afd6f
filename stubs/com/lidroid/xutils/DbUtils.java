/*
 * Maps plain bean classes to SQLite tables by reflection. Table.of reads each class once and
 * caches its columns, key and CREATE statement. insert runs that statement before writing, and
 * read rebuilds beans from a cursor through their no-argument constructor. Each public call goes
 * through run, which wraps any exception in DbException. For write calls, when
 * configAllowTransaction(true) was set, run commits only if the work returns normally.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DB half of xUtils 2's DbUtils (the library can't be had): a small bean store
 * on Android's SQLite. A bean class is a table named after the class ('.' -> '_'); its
 * non-static, non-transient String/number/boolean fields (superclasses included) are the columns;
 * the @Id field, else the field "id" or "_id", is the key (int/long: AUTOINCREMENT, 0 = unsaved).
 * Tables are created on the first save; reads of a table that doesn't exist give null.
 * Every value is bound as a parameter.
 */
public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbDir;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		/** A directory: the database is the file dbName inside it. */
		public void setDbDir(String dbDir) {
			this.dbDir = dbDir;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteDatabase database;
	private boolean allowTransaction;

	private DbUtils(DaoConfig config) {
		if (config.dbDir != null) {
			File dir = new File(config.dbDir);
			dir.mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null);
		} else {
			database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		}
		// On a version change this stub only stores the new number, whereas xUtils' DbUtils first
		// calls the configured upgrade listener or, when none is set, drops every table.
		if (database.getVersion() != config.dbVersion) {
			database.setVersion(config.dbVersion);
		}
	}

	/**
	 * Opens a new database handle on each call, whereas xUtils keeps one DbUtils per database name
	 * and returns that same instance.
	 */
	public static DbUtils create(DaoConfig config) {
		return new DbUtils(config);
	}

	/** With true, each write call runs in one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** INSERT; the generated id is not written back to the entity. */
	public void save(final Object entity) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				insert(entity, false);
				return null;
			}
		});
	}

	public void saveAll(final List<?> entities) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				for (Object entity : entities) {
					insert(entity, false);
				}
				return null;
			}
		});
	}

	/** Id 0 (auto key): INSERT and set the new id on the entity; else insert or replace by id. */
	public void saveOrUpdate(final Object entity) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				insert(entity, true);
				return null;
			}
		});
	}

	/** UPDATE the given columns (all when none given) of the row with the entity's id. */
	public void update(final Object entity, final String... columns) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				Table t = Table.of(entity.getClass());
				if (!exists(t)) {
					return null;
				}
				ContentValues values = new ContentValues();
				for (Field f : t.columns) {
					if (f != t.id && (columns == null || columns.length == 0 || contains(columns, f.getName()))) {
						put(values, f.getName(), f.get(entity));
					}
				}
				database.update(t.name, values, '"' + t.idColumn + "\"=?",
						new String[] { String.valueOf(t.id.get(entity)) });
				return null;
			}
		});
	}

	/** Deletes the row with the entity's id. */
	public void delete(final Object entity) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				Table t = Table.of(entity.getClass());
				if (exists(t)) {
					database.delete(t.name, '"' + t.idColumn + "\"=?",
							new String[] { String.valueOf(t.id.get(entity)) });
				}
				return null;
			}
		});
	}

	/** Deletes every row that matches. */
	public void delete(final Class<?> entityType, final WhereBuilder where) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				Table t = Table.of(entityType);
				if (exists(t)) {
					database.delete(t.name, where == null ? null : where.toString(),
							where == null ? null : where.getArgs());
				}
				return null;
			}
		});
	}

	/** The first matching row, or null (also when the table doesn't exist). */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(final Selector selector) throws DbException {
		List<Object> rows = query(selector, true);
		return rows == null || rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** The matching rows, or null when the table doesn't exist. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(final Selector selector) throws DbException {
		return (List<T>) query(selector, false);
	}

	public void dropTable(final Class<?> entityType) throws DbException {
		run(true, new Work<Void>() {
			public Void run() throws Exception {
				database.execSQL("DROP TABLE IF EXISTS \"" + Table.of(entityType).name + '"');
				return null;
			}
		});
	}

	private List<Object> query(final Selector selector, final boolean first) throws DbException {
		return run(false, new Work<List<Object>>() {
			public List<Object> run() throws Exception {
				Table t = Table.of(selector.getEntityType());
				if (!exists(t)) {
					return null;
				}
				WhereBuilder where = selector.getWhere();
				StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(t.name).append('"');
				if (where != null && where.toString().length() > 0) {
					sql.append(" WHERE ").append(where);
				}
				if (selector.getOrderBy() != null) {
					sql.append(" ORDER BY ").append(selector.getOrderBy());
				}
				if (first) {
					sql.append(" LIMIT 1");
				}
				List<Object> rows = new ArrayList<Object>();
				Cursor c = database.rawQuery(sql.toString(), where == null ? null : where.getArgs());
				try {
					while (c.moveToNext()) {
						rows.add(read(t, c));
					}
				} finally {
					c.close();
				}
				return rows;
			}
		});
	}

	private void insert(Object entity, boolean bindId) throws Exception {
		Table t = Table.of(entity.getClass());
		database.execSQL(t.createSql);
		Object id = t.id.get(entity);
		boolean unsaved = t.autoId && ((Number) id).longValue() == 0;
		ContentValues values = new ContentValues();
		for (Field f : t.columns) {
			if (f != t.id || !unsaved) {
				put(values, f == t.id ? t.idColumn : f.getName(), f.get(entity));
			}
		}
		if (!bindId) {
			database.insertOrThrow(t.name, null, values);
		} else if (unsaved) {
			long rowId = database.insertOrThrow(t.name, null, values);
			if (t.id.getType() == int.class || t.id.getType() == Integer.class) {
				t.id.set(entity, (int) rowId);
			} else {
				t.id.set(entity, rowId);
			}
		} else {
			database.insertWithOnConflict(t.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	private boolean exists(Table t) {
		Cursor c = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { t.name });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private static Object read(Table t, Cursor c) throws Exception {
		java.lang.reflect.Constructor<?> ctor = t.type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object entity = ctor.newInstance();
		for (Field f : t.columns) {
			int i = c.getColumnIndex(f == t.id ? t.idColumn : f.getName());
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			Class<?> type = f.getType();
			if (type == String.class) {
				f.set(entity, c.getString(i));
			} else if (type == int.class || type == Integer.class) {
				f.set(entity, c.getInt(i));
			} else if (type == long.class || type == Long.class) {
				f.set(entity, c.getLong(i));
			} else if (type == double.class || type == Double.class) {
				f.set(entity, c.getDouble(i));
			} else if (type == float.class || type == Float.class) {
				f.set(entity, c.getFloat(i));
			} else if (type == boolean.class || type == Boolean.class) {
				f.set(entity, c.getInt(i) != 0);
			}
		}
		return entity;
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).longValue());
		} else {
			values.put(column, value.toString());
		}
	}

	private static boolean contains(String[] names, String name) {
		for (String n : names) {
			if (name.equals(n)) {
				return true;
			}
		}
		return false;
	}

	private interface Work<T> {
		T run() throws Exception;
	}

	private <T> T run(boolean write, Work<T> work) throws DbException {
		boolean tx = write && allowTransaction;
		if (tx) {
			database.beginTransaction();
		}
		try {
			T result = work.run();
			if (tx) {
				database.setTransactionSuccessful();
			}
			return result;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (tx) {
				database.endTransaction();
			}
		}
	}

	/** A bean class read once by reflection: table name, key field and column fields. */
	private static final class Table {
		private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

		final Class<?> type;
		final String name;
		final List<Field> columns = new ArrayList<Field>();
		Field id;
		String idColumn;
		boolean autoId;
		String createSql;

		static synchronized Table of(Class<?> type) {
			Table t = TABLES.get(type);
			if (t == null) {
				t = new Table(type);
				TABLES.put(type, t);
			}
			return t;
		}

		private Table(Class<?> type) {
			this.type = type;
			this.name = type.getName().replace('.', '_');
			List<Class<?>> chain = new ArrayList<Class<?>>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				chain.add(0, c);
			}
			Field named = null;
			for (Class<?> c : chain) {
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Finder.class)
							|| sqlType(f.getType()) == null) {
						continue;
					}
					f.setAccessible(true);
					columns.add(f);
					if (f.isAnnotationPresent(Id.class)) {
						id = f;
					} else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
						named = f;
					}
				}
			}
			if (id == null) {
				id = named;
			}
			if (id == null) {
				throw new IllegalArgumentException("no id field in " + type.getName());
			}
			Id ann = id.getAnnotation(Id.class);
			idColumn = ann != null && ann.column().length() > 0 ? ann.column() : id.getName();
			Class<?> idType = id.getType();
			autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (\"")
					.append(idColumn).append("\" ").append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
			for (Field f : columns) {
				if (f != id) {
					sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
				}
			}
			createSql = sql.append(')').toString();
		}

		private static String sqlType(Class<?> t) {
			if (t == String.class) {
				return "TEXT";
			}
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
					|| t == Boolean.class) {
				return "INTEGER";
			}
			if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
				return "REAL";
			}
			return null;
		}
	}
}
