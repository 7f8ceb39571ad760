/*
 * Hands out one synchronized, shared writable database. withDB reopens it through PropertyDB when
 * it is missing, when it is closed, or when it belongs to a different Application object than the
 * caller's.
 */
package paid.com.didueattherat.lib.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import paid.com.didueattherat.properties.PropertyDB;

/** One shared writable PropertyDB for the application, opened again once it has been closed. */
public class DbManager {

	private static SQLiteDatabase db;
	private static Context application;

	public static synchronized SQLiteDatabase withDB(Context context) {
		if (db == null || !db.isOpen() || application != context.getApplicationContext()) {
			application = context.getApplicationContext();
			db = new PropertyDB(application).getWritableDatabase();
		}
		return db;
	}
}
