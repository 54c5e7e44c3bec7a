/*
 * Lazily creates one shared SQLiteOpenHelper for collection.db at schema version 1, using the
 * application context. The helper builds the collection table the first time the file is created
 * and does nothing on upgrade. getWritableDatabase hands out that helper's database for
 * CollectionDB's queries.
 */
package com.alnolia.shopping.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnolia.shopping.app.BaseApplication;

public class SQLiteManager
{
    private static SQLiteManager mSQLiteManager;
    private DBHelper mDBHelper;
    private int versionCode = 1;
    private String dbName = "collection.db";

    private SQLiteManager()
    {
        Context context = BaseApplication.getContext();
        mDBHelper = new DBHelper(context);
    }

    public static synchronized SQLiteManager getInstance()
    {
        if(mSQLiteManager == null)
            mSQLiteManager = new SQLiteManager();
        return mSQLiteManager;
    }

    public SQLiteDatabase getWritableDatabase()
    {
        return mDBHelper.getWritableDatabase();
    }

    class DBHelper extends SQLiteOpenHelper
    {
        public DBHelper(Context context)
        {
            super(context, dbName, null, versionCode);
        }
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            CollectionDB.createTable(db);
        }

        /**
         * Empty, so raising versionCode would open an existing file without changing its tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }


    }
}
