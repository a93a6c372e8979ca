/*
 * Wraps a SQLite database shipped as a raw resource with write helpers and queries that return
 * rows as string maps. init must run first: it places the file via Copyer and builds the SQLHelper
 * that getDb opens. The ContentValues overloads and both selects print any exception and close the
 * connection in finally.
 */
package dog.debug.hmlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HMLite {
	private Context context;
	private SQLiteDatabase db = null;
	private SQLHelper helper;
	private String db_name;
	private int db_resource;
	
	public HMLite(Context context,String db_name,int db_resource){
		this.context = context;
		this.db_name = db_name;
		this.db_resource = db_resource;
	}
	
	public void init(){
		new Copyer(this.context,this.db_name,this.db_resource).copyer();
		this.helper = new SQLHelper(this.context,this.db_name);
	}
	
	/**
	 * Each call stores the handle it returns, so closeDBConnect closes the latest one; before
	 * init, helper is null and this throws.
	 */
	public SQLiteDatabase getDb(){
		this.db = this.helper.getWritableDatabase();
		return this.db;
	}
	
	public void insert(String tab_name,ContentValues values){
		try{
			getDb().insert(tab_name, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDBConnect();
		}
	}
	
	/**
	 * Runs any statement through execSQL and leaves the connection open; errors reach the caller,
	 * as in the other SQL-string overloads.
	 */
	public void insert(String sql,String[] bindArgs){
		getDb().execSQL(sql,bindArgs);
	}
	
	public void delete(String tab_name,String whereClause,String[] whereArgs){
		try{
			getDb().delete(tab_name, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDBConnect();
		}
	}
	
	public void delete(String sql,String[] bindArgs){
		getDb().execSQL(sql,bindArgs);
	}
	
	public void update(String tab_name,ContentValues values,String whereClause,String[] whereArgs){
		try{
			getDb().update(tab_name, values, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDBConnect();
		}
	}
	
	public void update(String sql,String[] bindArgs){
		getDb().execSQL(sql,bindArgs);
	}
	
	/**
	 * Keys are column names in query order and values come from getString, so a row (1, null) for
	 * "SELECT a, b" gives {a="1", b=null}; repeated column names keep the last value, and no row
	 * or an error gives an empty map.
	 */
	public Map<String,String> selectOne(String sql,String[] selectionArgs){
		Map<String,String> result = new LinkedHashMap<String,String>();
		Cursor cursor = null;
		try{
			cursor = getDb().rawQuery(sql, selectionArgs);
			// only the first row is read, with all of its columns
			if(cursor.moveToNext()){
				for(int i = 0;i < cursor.getColumnCount();i++){
					result.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeDBConnect();
		}
		return result;
	}
	
	/**
	 * Each row gets its own map; if an error occurs mid-scan, the rows read so far are returned.
	 */
	public List<Map<String,String>> select(String sql,String[] selectionArgs){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Cursor cursor = null;
		Map<String,String> result = null;
		try{
			cursor = getDb().rawQuery(sql, selectionArgs);
			while(cursor.moveToNext()){
				result = new LinkedHashMap<String,String>();
				for(int i = 0;i < cursor.getColumnCount();i++){
					result.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(result);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
			closeDBConnect();
		}
		return list;
	}
	
	/**
	 * Closing the helper too means the next getDb reopens the file from scratch.
	 */
	public void closeDBConnect(){
		if(this.db != null){
			this.db.close();
		}
		if(this.helper != null){
			this.helper.close();
		}
	}
}
