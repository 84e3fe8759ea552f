/*
 * Caches the latest admission message for each form number in a local SQLite table. The nested
 * MyOpenHelper creates the admissiondetails table when the database is first opened, and the
 * constructor keeps one writable handle for all later calls. Every column is text and the table
 * has no key, so keeping one row per form number depends on callers deleting before they insert.
 * selectAdmission returns the matching rows as maps keyed by column name.
 */
package com.drarenex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Database_admissionstatus {
	
	SQLiteDatabase sqLiteDatabase;
	Context mContext;
	
	class MyOpenHelper extends SQLiteOpenHelper
    {
	
    	public MyOpenHelper(Context context)
		{
			// Version 1 with an empty onUpgrade, so the table is created only by onCreate on a
			// fresh database.
			super(context, "Admissiondb", null, 1);
		}

		public void onCreate(SQLiteDatabase db) {
			
			
			String createtblquery = "Create table admissiondetails(formno text, sessiontime text, childnames text, message_text text,lastupdated text);";
			
			db.execSQL(createtblquery);
			
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
    }
	
	public Database_admissionstatus(Context context)
	{
		this.mContext = context;
		MyOpenHelper myopenhelper = new MyOpenHelper(mContext);
		sqLiteDatabase = myopenhelper.getWritableDatabase();
		
	}
	
	/*....................INSERTING DATA  TO DATABASE....................*/
	
		public long insertAdmissiondetais(String formno, String sessiontime, String childnames, String message_text, String lastupdated)
		{
			ContentValues cv = new ContentValues();
			cv.put ("formno", formno);
			cv.put ("sessiontime", sessiontime);
			cv.put ("childnames", childnames);
			cv.put ("message_text", message_text);
			cv.put ("lastupdated", lastupdated);
			
			
			// Returns the new row id, or -1 if the insert fails.
			return sqLiteDatabase.insert ( "admissiondetails", null, cv);
		}
		
		public int deleteAdmissiondetails(String  formnumber)  {
			System.out.println("formnumner--"+formnumber);
			   // Returns the number of rows removed. A null form number becomes the text "null"
			   // through String.valueOf.
			   return sqLiteDatabase.delete ("admissiondetails", "formno=?", new String[]{String.valueOf(formnumber)});
			}
		
		

		public int deleteall_admissiondetails(){
		   int cnt = sqLiteDatabase.delete("admissiondetails", null , null);
		   System.out.println("record deleted >>>>>> "+cnt);
		   return cnt;
		}
		
		
		public int countAdmissiondetails(String forn) {
			System.out.println("selectQuery------------=");
			String selectQuery = "SELECT * FROM admissiondetails where formno=?";
			System.out.println("selectQuery="+selectQuery);
			Cursor cursor = sqLiteDatabase.rawQuery( selectQuery, new String[]{String.valueOf(forn)} );
			
			// Counts every row with that form number, so duplicates left by inserts without a
			// delete are included.
			int cnt = cursor.getCount();
			cursor.close();
			return cnt;
		}

	
	public ArrayList<HashMap<String,String>> selectAdmission(String formn)
	{
		ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
		
		
		String selectQuery = "SELECT * FROM admissiondetails where formno=?" ;
		
		System.out.println("selectQuery="+selectQuery);
		
		Cursor cursor = sqLiteDatabase.rawQuery( selectQuery, new String[]{String.valueOf(formn)} );
		
		// On an empty result the loop does not run and an empty list is returned.
		cursor.moveToFirst();
		
		for(int i=0; i<cursor.getCount(); i++)
		{
			HashMap<String,String> map = new HashMap<String, String>();
			
			map.put("formno",cursor.getString(cursor.getColumnIndex("formno")));
			map.put("sessiontime",cursor.getString(cursor.getColumnIndex("sessiontime")));
			map.put("childnames",cursor.getString(cursor.getColumnIndex("childnames")));
			map.put("message_text",cursor.getString(cursor.getColumnIndex("message_text")));
			map.put("lastupdated",cursor.getString(cursor.getColumnIndex("lastupdated")));
			
			
			
			mylist.add(map);
			
			cursor.moveToNext();
		}
		
		cursor.close();
		
		
		return mylist;
	}
	
	
}
