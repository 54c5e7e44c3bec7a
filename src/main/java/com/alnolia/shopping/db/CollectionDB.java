/*
 * Keeps HomeShoppingPlayInfoBean items in a SQLite table keyed by the bean's id, with the time
 * each row was added. The helper in SQLiteManager calls createTable when the database file is
 * first created. The synchronized instance methods each fetch the shared writable database from
 * SQLiteManager to insert, update, delete, check or list rows. The list is ordered newest first by
 * the stored time.
 */
package com.alnolia.shopping.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnolia.shopping.bean.HomeShoppingPlayInfoBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionDB
{
    public final static String TABLE_NAME = "collection";
    public final static String ID = "id";
    public final static String TITLE = "title";
    public final static String PRICE = "price";
    public final static String THUMBNAIL = "thumbnail";
    public final static String COLLECTIONTIME = "collectiontime";

    static void createTable(SQLiteDatabase db)
    {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(TABLE_NAME).append(" (");

        // Primary key, so a second row with the same id is rejected.
        sql.append(ID).append(" INTEGER PRIMARY KEY, ");
        sql.append(TITLE).append(" TEXT, ");
        sql.append(PRICE).append(" TEXT, ");
        sql.append(THUMBNAIL).append(" TEXT, ");
        sql.append(COLLECTIONTIME).append(" LONG");

        sql.append(")");
        db.execSQL(sql.toString());
    }

    public synchronized boolean insert(HomeShoppingPlayInfoBean hspib)
    {
        SQLiteDatabase db = SQLiteManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ID,hspib.getId());
        cv.put(TITLE,hspib.getTitle());
        cv.put(PRICE,hspib.getPrice());
        cv.put(THUMBNAIL,hspib.getThumbnail());
        // The time is set only on insert. update leaves it alone, so an updated item keeps its
        // place in queryAll's order.
        cv.put(COLLECTIONTIME, System.currentTimeMillis());

        // insert returns -1 on failure, such as a duplicate id, so adding an existing item gives
        // false rather than replacing it.
        return db.insert(TABLE_NAME,null,cv) != -1;
    }
    public synchronized boolean update(HomeShoppingPlayInfoBean hspib)
    {
        SQLiteDatabase db = SQLiteManager.getInstance().getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ID,hspib.getId());
        cv.put(TITLE,hspib.getTitle());
        cv.put(PRICE,hspib.getPrice());
        cv.put(THUMBNAIL,hspib.getThumbnail());

        // Gives false when no row has this id; nothing is inserted in that case.
        return db.update(TABLE_NAME,cv,"id=?",new String[]{String.valueOf(hspib.getId())}) > 0;
    }
    public synchronized boolean delete(String id)
    {
        SQLiteDatabase db = SQLiteManager.getInstance().getWritableDatabase();
        int count = db.delete(TABLE_NAME, "id=?", new String[]{id});
        return count>0;
    }
    public synchronized boolean isCollected(String id)
    {
        SQLiteDatabase db = SQLiteManager.getInstance().getWritableDatabase();
        int count;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_NAME, null, "id=?", new String[]{id},null,null,null);
            // Because id is the primary key, this count is at most 1.
            count = cursor.getCount();
        }
        finally
        {
            // Closes the cursor even if the query throws; the exception still propagates to the
            // caller.
            if(cursor!=null) cursor.close();
        }

        return count>0;
    }
    public synchronized List<HomeShoppingPlayInfoBean> queryAll()
    {
        List<HomeShoppingPlayInfoBean> list = new ArrayList<HomeShoppingPlayInfoBean>();
        SQLiteDatabase db = SQLiteManager.getInstance().getWritableDatabase();
        Cursor cursor = null;
        try
        {
            // Newest collection first.
            cursor = db.query(TABLE_NAME,null,null,null,null,null,COLLECTIONTIME + " DESC");
            // getColumnIndex gives -1 for a missing column, and the checks below skip such fields.
            int idIndex = cursor.getColumnIndex(ID);
            int titleIndex = cursor.getColumnIndex(TITLE);
            int priceIndex = cursor.getColumnIndex(PRICE);
            int thumbnailIndex = cursor.getColumnIndex(THUMBNAIL);

            while(cursor.moveToNext())
            {
                HomeShoppingPlayInfoBean hspib = new HomeShoppingPlayInfoBean();
                if(idIndex >= 0) hspib.setId(cursor.getInt(idIndex));
                if(titleIndex >= 0) hspib.setTitle(cursor.getString(titleIndex));
                if(priceIndex >= 0) hspib.setPrice(cursor.getString(priceIndex));
                if(thumbnailIndex >= 0) hspib.setThumbnail(cursor.getString(thumbnailIndex));
                list.add(hspib);
            }

        }catch (Exception ex)
        {
            // Errors are swallowed, so the caller gets whatever rows were read before the failure,
            // possibly none.
            ex.printStackTrace();
        }
        finally
        {
            if(cursor!=null) cursor.close();
        }
        return list;
    }
}
