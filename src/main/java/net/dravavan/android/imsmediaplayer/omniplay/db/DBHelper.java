/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper. init must run once, then
 * getInstance hands out that same helper. The platform calls onCreate, onUpgrade or onDowngrade
 * when the database is first opened or its stored version differs from DATABASE_VERSION.
 */
package net.dravavan.android.imsmediaplayer.omniplay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;

/**
 * Process-wide SQLite helper behind MediaPlanProvider. It holds the media_plan table only;
 * raising DATABASE_VERSION drops and recreates that table (see MediaPlanTable.upgradeTable).
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name in the app's database folder; changing it starts a new, empty database.
     */
    public static final String DATABASE_NAME = "omniplay.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Guarded by the class lock, since every static method that touches it is synchronized.
     */
    private static DBHelper sInstance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized boolean isInited() {
        return sInstance != null;
    }

    /** Creates the helper once, bound to the application context. */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding an Activity alive; later
            // init calls with another context change nothing.
            sInstance = new DBHelper(context.getApplicationContext());
        }
    }

    /** @throws IllegalStateException when init has not been called */
    public static synchronized DBHelper getInstance() {
        if (sInstance == null) {
            // Fails at once instead of returning null.
            throw new IllegalStateException("DBHelper.init(Context) must be called first");
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        L.v("creating database " + DATABASE_NAME);
        MediaPlanTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.v("upgrading database from " + oldVersion + " to " + newVersion);
        MediaPlanTable.upgradeTable(db, oldVersion, newVersion);
    }

    /**
     * Without this override SQLiteOpenHelper throws on a downgrade; here the stored plans are
     * dropped and an empty table is built.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // upgradeTable keeps the table when the version does not rise; a downgrade rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + MediaPlanTable.TABLE_NAME);
        MediaPlanTable.createTable(db);
    }
}
