/*
 * Creates and migrates the app's SQLite database of timer, feed, download, radio and key-value
 * property tables. onCreate builds the full current schema for a new install. onUpgrade brings an
 * existing database forward step by step from its stored version.
 */
package paid.com.didueattherat.properties;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PropertyDB extends SQLiteOpenHelper{

	
	 /**
	  * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so any schema
	  * change must go into both onCreate and a new onUpgrade step.
	  */
	 private static final int VERSION = 14;
	 private static final String DATABASE_NAME = "rat_poison.db";

	
	public PropertyDB(Context context) {
		super(context, DATABASE_NAME, null, VERSION );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
		     db.execSQL("CREATE TABLE TIMER (podtitle TEXT, filetitle TEXT, timer INTEGER, downym TEXT, playflag TEXT);");
		     db.execSQL("CREATE TABLE PROPERTY (NAME_PROPERTY TEXT, VALUE_PROPERTY TEXT);");
		     db.execSQL("CREATE TABLE RSSLIST (rsstitle TEXT, rsssubtitle TEXT, addr TEXT, typerss TEXT, reverse INTEGER, videotype TEXT, column1 TEXT, column2 TEXT, columns3 TEXT, donation_url TEXT, sort_value TEXT);");
		     // donation_url has no declared type here, which SQLite allows; databases that come
		     // through onUpgrade get it as TEXT from the version 9 step.
		     db.execSQL("CREATE TABLE FIXEDLIST (title TEXT, url TEXT, subtitle TEXT, streaming TEXT, type TEXT, video TEXT, reverse TEXT, title_icon TEXT, icon_string1 TEXT,icon_string2 TEXT,icon_string3 TEXT,icon1 TEXT,icon2 TEXT,icon3 TEXT,icon4 TEXT,bicon1 TEXT,bicon2 TEXT, bicon3 TEXT,bicon4 TEXT,aicon1 TEXT,aicon2 TEXT,aicon3 TEXT,aicon4 TEXT,donation_url);");
		     db.execSQL("CREATE TABLE NEWEPISODECHEKER (podtitle TEXT, episodetitle TEXT);");
		     db.execSQL("CREATE TABLE DOWNLOADED (podtitle TEXT, filetitle TEXT, fileposition TEXT, podcastimg TEXT, podcastxml TEXT);");
		     db.execSQL("CREATE TABLE RADIOLIST (podtitle TEXT, episodetitle TEXT,  category TEXT, reverse TEXT);");
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		// The blocks have no else, so every step at or above the old version runs in order; a
		// version 11 database runs the 11, 12 and 13 steps, and a version 7 one runs all seven.
		if(oldv<=7){
			db.execSQL("ALTER TABLE TIMER ADD COLUMN playflag TEXT");
		}
		if(oldv<=8){
			// This table lacks donation_url; the version 9 step below always follows it and adds
			// the column, so the order of these blocks matters.
			db.execSQL("CREATE TABLE FIXEDLIST (title TEXT, url TEXT, subtitle TEXT, streaming TEXT, type TEXT, video TEXT, reverse TEXT, title_icon TEXT, icon_string1 TEXT,icon_string2 TEXT,icon_string3 TEXT,icon1 TEXT,icon2 TEXT,icon3 TEXT,icon4 TEXT,bicon1 TEXT,bicon2 TEXT, bicon3 TEXT,bicon4 TEXT,aicon1 TEXT,aicon2 TEXT,aicon3 TEXT,aicon4 TEXT);");
		}
		if(oldv<=9){
			db.execSQL("ALTER TABLE RSSLIST ADD COLUMN donation_url TEXT");
			db.execSQL("ALTER TABLE FIXEDLIST ADD COLUMN donation_url TEXT");
		}
		if(oldv<=10){
			db.execSQL("CREATE TABLE NEWEPISODECHEKER (podtitle TEXT, episodetitle TEXT);");
		}
		if(oldv<=11){
			db.execSQL("CREATE TABLE DOWNLOADED (podtitle TEXT, filetitle TEXT, fileposition TEXT, podcastimg TEXT, podcastxml TEXT);");
		}
		if(oldv<=12){
			db.execSQL("ALTER TABLE RSSLIST ADD COLUMN sort_value TEXT");
		}
		if(oldv<=13){
			db.execSQL("CREATE TABLE RADIOLIST (podtitle TEXT, episodetitle TEXT, category TEXT, reverse TEXT);");
		}
		
	}

}
