// Part of the stand-ins for the phone's call log and contacts: opens a provider's own database,
// made by the given statements on first use.
package phone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Tables {
    static SQLiteDatabase open(Context context, String name, final String... statements) {
        return new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : statements)
                    db.execSQL(statement);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
