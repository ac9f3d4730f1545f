/*
 * Maps one annotated class onto one SQLite table and back by reflection. The constructor sorts the
 * @Column fields into the @Id field and the other columns, then makes the table. toValues turns an
 * object into a row for insert and update, and toList turns any cursor from find or rawQuery back
 * into new objects. Every read and write goes through getSQLiteDatabase, so the helper opens the
 * database on first use and later calls reuse it.
 */
package com.gallanix.ppmall.tools.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseDao over one table made from a class's @Table, @Column and @Id annotations. The @Id field
 * is an integer key the database assigns; the other columns hold text or integers.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

	private static final int VERSION = 1;

	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final String table;
	private Field idField;
	private final List<Field> columns = new ArrayList<Field>();

	public BaseDaoImpl(Context context, String dbName, Class<T> clazz) {
		this.clazz = clazz;
		this.table = clazz.getAnnotation(Table.class).name();
		// Only fields declared on the class itself are seen, so @Column fields of a superclass are
		// not mapped; setAccessible lets private fields be read and written.
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				if (field.isAnnotationPresent(Id.class)) {
					idField = field;
				} else {
					columns.add(field);
				}
			}
		}
		dbHelper = new SQLiteOpenHelper(context, dbName, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(createSql());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
				db.execSQL(createSql());
			}
		};
		// onCreate runs only when the database file is new, so this line makes the table for
		// another class in a file that already exists; IF NOT EXISTS makes the repeat harmless.
		getSQLiteDatabase().execSQL(createSql());
	}

	private String createSql() {
		// For CacheIo, with no type set on its annotations, this gives the id key followed by
		// user_id TEXT, post_url TEXT and content TEXT, in the order getDeclaredFields returns.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
				.append(" (").append(columnName(idField)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns) {
			sql.append(", ").append(columnName(field)).append(' ').append(columnType(field));
		}
		return sql.append(')').toString();
	}

	private static String columnName(Field field) {
		return field.getAnnotation(Column.class).name();
	}

	private static String columnType(Field field) {
		String type = field.getAnnotation(Column.class).type();
		// A type named on @Column wins; otherwise int and long fields, boxed or not, become
		// INTEGER and anything else TEXT.
		if (type.length() > 0) {
			return type;
		}
		Class<?> t = field.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class
				? "INTEGER" : "TEXT";
	}

	private ContentValues toValues(T element) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns) {
				Object value = field.get(element);
				// The id is left out so the database picks it on insert; each value goes in as its
				// toString text, and a null field stores SQL NULL.
				values.put(columnName(field), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T element = clazz.newInstance();
				// The id is read after the other columns; a column the cursor lacks, as with a
				// narrowed projection, or a NULL cell leaves the field at the value the
				// no-argument constructor gave it.
				List<Field> all = new ArrayList<Field>(columns);
				all.add(idField);
				for (Field field : all) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> t = field.getType();
					if (t == int.class || t == Integer.class) {
						field.set(element, cursor.getInt(index));
					} else if (t == long.class || t == Long.class) {
						field.set(element, cursor.getLong(index));
					} else {
						field.set(element, cursor.getString(index));
					}
				}
				list.add(element);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed here even when reflection fails, so callers must not use it
			// afterwards.
			cursor.close();
		}
		return list;
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return toList(getSQLiteDatabase().query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit));
	}

	@Override
	public T get(int id) {
		List<T> list = find(null, columnName(idField) + " = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public long insert(T element) {
		return getSQLiteDatabase().insert(table, null, toValues(element));
	}

	@Override
	public void delete(int id) {
		getSQLiteDatabase().delete(table, columnName(idField) + " = ?",
				new String[] { String.valueOf(id) });
	}

	@Override
	public void delete(Integer... ids) {
		for (Integer id : ids) {
			delete(id.intValue());
		}
	}

	@Override
	public void update(T element) {
		try {
			// The row is matched by the element's own id, so an object whose int id is still 0
			// changes no row.
			getSQLiteDatabase().update(table, toValues(element), columnName(idField) + " = ?",
					new String[] { String.valueOf(idField.get(element)) });
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void execSql(String sql, Object[] bindArgs) {
		getSQLiteDatabase().execSQL(sql, bindArgs);
	}

	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		return toList(getSQLiteDatabase().rawQuery(sql, selectionArgs));
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = getSQLiteDatabase().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every cell is read as a string; a column name that appears twice in the
					// result keeps the later cell.
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public boolean isExist(String sql, String[] selectionArgs) {
		Cursor cursor = getSQLiteDatabase().rawQuery(sql, selectionArgs);
		try {
			// True when the query yields at least one row.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onUpgrade(int oldVersion) {
		// Drops and remakes the table, so every stored row is lost.
		dbHelper.onUpgrade(getSQLiteDatabase(), oldVersion, VERSION);
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public SQLiteDatabase getSQLiteDatabase() {
		return dbHelper.getWritableDatabase();
	}
}
