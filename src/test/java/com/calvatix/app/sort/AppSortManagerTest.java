/*
 * Records app starts through AppSortManager, each one simulated second after the last, into the
 * app_start_record table. Rows are then inserted directly around today's midnight to test sortBy's
 * default order, and the package-plus-component ascending order with deleteMissing. Both the
 * manager and the direct queries use the same AppDatabaseHelper database.
 */
package com.calvatix.app.sort;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import syrebex.AppDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class AppSortManagerTest {

  /**
   * App does not override equals, so assertArrayEquals compares its entries by identity, and
   * sortBy must return the very objects it was given.
   */
  static class App implements ISortable {
    final String pkg, comp;

    App(String pkg, String comp) {
      this.pkg = pkg;
      this.comp = comp;
    }

    public String getPackageName() {
      return pkg;
    }

    public String getComponentName() {
      return comp;
    }
  }

  private void start(AppSortManager m, String pkg, String comp) {
    assertTrue(m.addRecord(pkg, comp));
    // Moving the clock forward one second gives each start a distinct, later time, which fixes the
    // order.
    ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
  }

  @Test
  public void recordsStartsAndSortsMostRecentFirst() {
    Context ctx = RuntimeEnvironment.getApplication();
    AppSortManager m = AppSortManager.newInstance(ctx);
    App a = new App("p.a", null), b = new App("p.b", null), c = new App("p.c", null);
    start(m, "p.a", null);
    start(m, "p.c", "p.c.Main");
    start(m, "p.a", null);
    // An empty package name is rejected and no row is written.
    assertFalse(m.addRecord("", null));
    // one row per package and component; by package, p.c's start counts for it
    SQLiteDatabase db = AppDatabaseHelper.getInstance(ctx).getReadableDatabase();
    Cursor cur = db.rawQuery("SELECT COUNT(*) FROM app_start_record", null);
    cur.moveToFirst();
    // Three starts give two rows: p.a's second start updates its row rather than adding one.
    assertEquals(2, cur.getInt(0));
    cur.close();
    // since today's midnight: a start just after it counts, one just before does not
    Calendar midnight = Calendar.getInstance();
    midnight.set(Calendar.HOUR_OF_DAY, 0);
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.SECOND, 0);
    midnight.set(Calendar.MILLISECOND, 0);
    App old = new App("p.old", null);
    // Columns in order are package, component (empty here) and start time.
    db.execSQL("INSERT INTO app_start_record VALUES (?, '', ?)", new Object[]{"p.b", midnight.getTimeInMillis() + 1000});
    db.execSQL("INSERT INTO app_start_record VALUES (?, '', ?)", new Object[]{"p.old", midnight.getTimeInMillis() - 1000});
    // a started last, then c, then b just after midnight, and old, before midnight, comes after
    // all of them.
    assertArrayEquals(new ISortable[]{a, c, b, old}, m.sortBy(new ISortable[]{old, b, c, a}));

    // by package and component, ascending; p.gone has no entry and its records go
    start(m, "p.gone", null);
    SortOptions.SortOptionsBuilder builder = new SortOptions.SortOptionsBuilder();
    builder.sortMode = SortOptions.SortMode.PACKAGE_COMPONENT;
    builder.sortOrder = SortOptions.SortOrder.ASC;
    builder.deleteMissing = true;
    App cMain = new App("p.c", "p.c.Main"), cOther = new App("p.c", "p.c.Other");
    ISortable[] sorted = m.sortBy(new ISortable[]{a, cOther, c, cMain, b}, new SortOptions(builder));
    // b, cMain and a each have a matching record and come first, oldest first. cOther and c have
    // none and come after them in the order they were passed in.
    assertArrayEquals(new ISortable[]{b, cMain, a, cOther, c}, sorted);
    // No p.gone rows remain to delete, because deleteMissing already removed them.
    assertEquals(0, db.delete("app_start_record", "PackageName=?", new String[]{"p.gone"}));
  }
}
