/*
 * Opens the named database at version 1 with empty create and upgrade hooks, so its schema comes
 * only from the copied file.
 */
package dog.debug.hmlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {
	public SQLHelper(Context context,String db_name) {
		super(context, db_name, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
