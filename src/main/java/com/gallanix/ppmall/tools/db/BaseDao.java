/*
 * Generic data-access contract for entity type T on Android SQLite: finders, get by int id, insert
 * returning a long, deletes by one or several ids, update, raw SQL execution, queries returning
 * entities or rows as string maps, an existence check and an upgrade hook. Implementations also
 * expose their SQLiteOpenHelper and database.
 */
package com.gallanix.ppmall.tools.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * @category 处理数据库多态添加，删除，修改，查询。
 */
public interface BaseDao<T> {

	public List<T> find();
	
	/**
	 * The parameters follow the argument order of SQLiteDatabase.query: columns, selection,
	 * selection args, groupBy, having, orderBy, limit.
	 */
	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, 
			String orderBy, String limit);
	
	public T get(int id);
	
	public long insert(T element);
	
	public void delete(int id);
	
	public void delete(Integer... id);
	
	public void update(T element);
	
	public void execSql(String sql, Object[] bindArgs);
	
	public List<T> rawQuery(String sql,String[] selectionArgs);
	
	public List<Map<String, String>> query2MapList(String sql,String[] selectionArgs);
	
	public boolean isExist(String sql, String[] selectionArgs);
	
	/**
	 * Receives only the old schema version; no new version is passed.
	 */
	public void onUpgrade(int oldVersion);
	
	public SQLiteOpenHelper getDbHelper();
	
	public SQLiteDatabase getSQLiteDatabase();
	
}
