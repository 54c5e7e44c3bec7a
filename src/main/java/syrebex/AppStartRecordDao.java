package syrebex;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppStartRecordDao
{
	public final SQLiteDatabase db;

	public AppStartRecordDao(final SQLiteDatabase db)
	{
		this.db = db;
	}

	/**
	 * Records started from startTime on (and up to endTime unless it is 0), ordered by UpdateTime.
	 * Without component, one record a package with its latest start. Empty filters and a limit of
	 * 0 or less select everything.
	 */
	public final List<AppStartRecord> queryRecords(final String packageName, final String componentName,
		final long endTime, final long startTime, final boolean withComponent, final boolean ascending,
		final int limit)
	{
		final List<String> args = new ArrayList<String>();
		final StringBuilder sql = new StringBuilder(withComponent
			? "SELECT PackageName, ComponentName, UpdateTime FROM app_start_record WHERE UpdateTime >= ?"
			: "SELECT PackageName, NULL, MAX(UpdateTime) FROM app_start_record WHERE UpdateTime >= ?");
		args.add(String.valueOf(startTime));

		if (endTime != 0L)
		{
			sql.append(" AND UpdateTime <= ?");
			args.add(String.valueOf(endTime));
		}

		if (!TextUtils.isEmpty(packageName))
		{
			sql.append(" AND PackageName = ?");
			args.add(packageName);
		}

		if (withComponent && !TextUtils.isEmpty(componentName))
		{
			sql.append(" AND ComponentName = ?");
			args.add(componentName);
		}

		if (!withComponent)
		{
			sql.append(" GROUP BY PackageName");
		}

		// The third column is the start time in both forms.
		sql.append(ascending ? " ORDER BY 3 ASC" : " ORDER BY 3 DESC");

		if (limit > 0)
		{
			sql.append(" LIMIT ?");
			args.add(String.valueOf(limit));
		}

		final List<AppStartRecord> records = new ArrayList<AppStartRecord>();
		final Cursor cursor = this.db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));

		try
		{
			while (cursor.moveToNext())
			{
				final AppStartRecord record = new AppStartRecord();

				record.packageName = cursor.getString(0);
				record.componentName = cursor.getString(1);
				records.add(record);
			}
		}
		finally
		{
			cursor.close();
		}

		return records;
	}
}
