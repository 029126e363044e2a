/*
 * Keeps a list of open SQLCipher databases, each addressed by an integer handle from LoadSql, with
 * at most one query cursor per handle. Callers open with LoadSql, run Prepare, then call Step
 * repeatedly. After each Step that returns 100 they read column 0 with GetInt, GetFloat or
 * GetString. CloseDB closes one handle and Term closes all. The getters return a default when the
 * handle is unknown or has no prepared query.
 */
package jp.jalrito.memories;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLManager {

	List<SQLData> sql_list;
	/**
	 * Handles start at 1 and only ever increase, so 0 never names a database.
	 */
	int sql_count = 1;

	public SQLManager() {
		sql_list = new ArrayList<SQLData>();
	}

	/**
	 * Linear search by handle; returns null for an unknown or already closed id.
	 */
	protected SQLData SerachBuffer( int id ) {

		SQLData sql_data = null;

		for( int i=0; i<sql_list.size(); i++ ) {

			SQLData tmp = sql_list.get( i );
			if( tmp.id == id ) {

				sql_data = tmp;
				break;
			}
		}

		return sql_data;
	}

	public void CloseDB( int id ) {

		SQLData sql_data = SerachBuffer( id );
		if( sql_data == null ) return;

		if( sql_data.c != null ) sql_data.c.close();
		sql_data.c = null;
		sql_data.db.close(); sql_data.db = null;
		sql_data.file_name = null;
		sql_list.remove( sql_data );
	}

	public float[] GetFloat( int id ) {
		// Results come back as one-element arrays holding 0 when no row can be read.
		float[] datas = { 0.0f };
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null && sql_data.c != null ) {
			datas[0] = sql_data.c.getFloat( 0 );
		}
		return datas;
	}

	public int[] GetInt( int id ) {
		int[] datas = new int[1];
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null && sql_data.c != null ) {
			datas[0] = sql_data.c.getInt( 0 );
		}
		return datas;
	}

	public String GetString( int id ) {
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null && sql_data.c != null ) {
			return sql_data.c.getString( 0 );
		}
		return "";
	}

	public int LoadSql( String unity_path, String pass ) {

		SQLData sql_data = new SQLData();
		// pass is the database key; the file is created if it does not exist.
		sql_data.db = SQLiteDatabase.openOrCreateDatabase( unity_path, pass, null );
		sql_data.id = sql_count++;
		sql_data.file_name = unity_path;

		sql_list.add( sql_data );
		return sql_data.id;
	}

	public void Prepare( int id, String query ) {
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null ) {
			if( sql_data.c != null ) sql_data.c.close();
			// A new query closes this handle's previous cursor and resets stepping.
			sql_data.c = sql_data.db.rawQuery( query, null );
			sql_data.step = 0;
		}
	}

	// Returns 100 (SQLITE_ROW) while the cursor has a row, otherwise 0
	public int[] Step( int id ) {
		int[] result = new int[1];
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null ) {
			boolean is_step = false;
			// The first Step moves to the first row and later ones to the next row, so a two-row
			// result gives 100, 100, then 0.
			if( sql_data.step == 0 ) is_step = sql_data.c.moveToFirst();
			else is_step = sql_data.c.moveToNext();
			sql_data.step++;
			if( is_step ) result[0] = 100;
		}
		return result;
	}

	public void Term() {

		for( int i=0; i<sql_list.size(); i++ ) {

			SQLData sql_data = sql_list.get( i );
			if( sql_data.c != null ) sql_data.c.close();
			sql_data.c = null;
			sql_data.db.close(); sql_data.db = null;
			sql_data.file_name = null;
		}
		sql_list.clear();
	}

	public void execSQL( int id, String cmd ) {
		SQLData sql_data = SerachBuffer( id );
		if( sql_data != null ) {
			sql_data.db.execSQL( cmd );
		}
	}

	class SQLData {

		int id;
		Cursor c;

		SQLiteDatabase db;
		String file_name;
		int step;
	}
};
