package paid.com.didueattherat.lib.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import paid.com.didueattherat.properties.PropertyDB;

/** One shared writable PropertyDB for the whole app, opened again once it has been closed. */
public class DbManager {

	private static SQLiteDatabase db;

	public static synchronized SQLiteDatabase withDB(Context context) {
		if (db == null || !db.isOpen()) {
			db = new PropertyDB(context.getApplicationContext()).getWritableDatabase();
		}
		return db;
	}
}
