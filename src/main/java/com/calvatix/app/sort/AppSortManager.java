package com.calvatix.app.sort;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

import syrebex.AppDatabaseHelper;
import syrebex.AppStartRecord;
import syrebex.AppStartRecordDao;

public class AppSortManager {
  private AppStartRecordDao mRecordDao;

  private static volatile AppSortManager instance;

  public static AppSortManager newInstance(Context context) {
    if (instance == null) {
      synchronized (AppSortManager.class) {
        if (instance == null)
          instance = new AppSortManager(context);
      }
    }
    return instance;
  }

  private AppSortManager(Context context) {
    SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
    mRecordDao = new AppStartRecordDao(db);
  }

  /**
   * @param packageName  not null
   * @param componetName null for nothing
   * @return true if the record was stored
   */
  public boolean addRecord(String packageName, String componetName) {
    boolean added = false;
    if (packageName != null && packageName.length() > 0) {
      ContentValues values = new ContentValues();
      values.put("PackageName", packageName);
      values.put("ComponentName", componetName == null ? "" : componetName);
      values.put("UpdateTime", System.currentTimeMillis());
      if (mRecordDao.db.insertWithOnConflict("app_start_record", "ComponentName", values,
        SQLiteDatabase.CONFLICT_REPLACE) != -1L) {
        added = true;
      }
    }
    return added;
  }

  public ISortable[] sortBy(ISortable[] sortable) {
    SortOptions.SortOptionsBuilder builder = new SortOptions.SortOptionsBuilder();
    if (builder.startTime == 0L) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      builder.startTime = calendar.getTimeInMillis();
    }
    return sortBy(sortable, new SortOptions(builder));
  }

  public ISortable[] sortBy(ISortable[] sortables, SortOptions options) {
    final boolean withComponet = options.sortMode == SortOptions.SortMode.PACKAGE_COMPONENT;
    final boolean ascending = options.sortOrder == SortOptions.SortOrder.ASC;
    List<AppStartRecord> records = mRecordDao.queryRecords(options.packageName,
      options.componentName, options.endTime, options.startTime, withComponet, ascending, options.limit);

    int i = 0;
    final int count = records.size();

    // Move each recorded app to the front in record order; records without a match may be deleted.
    for (int k = 0; k < count; k++) {
      AppStartRecord record = records.get(k);

      ISortable target = null;
      int j = -1;
      for (int m = i; m < sortables.length; m++) {
        ISortable sortable = sortables[m];
        if (strcmp(record.packageName, sortable.getPackageName()) &&
          strcmp(record.componentName, sortable.getComponentName())) {
          j = m;
          target = sortable;
          break;
        }
      }
      if (j >= 0) {
        System.arraycopy(sortables, i, sortables, i + 1, j - i);
        sortables[i++] = target;
      } else {
        if (options.deleteMissing) {
          String packageName = record.packageName;
          if (packageName != null && packageName.length() > 0) {
            mRecordDao.db.delete("app_start_record", "PackageName=?", new String[]{packageName});
          }
        }
      }
    }

    return sortables;
  }

  private boolean strcmp(String src, String dest) {
    return TextUtils.isEmpty(src) ? TextUtils.isEmpty(dest) :
      src.equals(dest);
  }
}
