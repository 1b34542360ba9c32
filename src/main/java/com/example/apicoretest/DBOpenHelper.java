/*
 * Opens the SQLite database a90update.db and creates two tables: up_down, holding a threadid and a
 * downlength for each downpath row, and up_hash, holding a hash for each downpath row.
 */
package com.example.apicoretest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class  DBOpenHelper extends SQLiteOpenHelper {
	
	private static final String DBNAME = "a90update.db";
	private static final int VERSION = 1;
	public DBOpenHelper(Context context){
		super(context, DBNAME, null, VERSION);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS up_down (id integer primary key autoincrement, downpath varchar(200), threadid INTEGER, downlength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS up_hash (id integer primary key autoincrement, downpath varchar(200), hash varchar(64))");
	}

	/**
	 * Any version change drops both tables and recreates them empty, so all stored rows are lost
	 * on upgrade.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS up_down");
		db.execSQL("DROP TABLE IF EXISTS up_hash");
		onCreate(db);
	}
}
