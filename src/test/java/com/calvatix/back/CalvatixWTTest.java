/*
 * Robolectric tests for the watch component. They check that a boot broadcast starts
 * CalvatixWTService, that an id broadcast naming another package is saved while one naming this
 * app is ignored, that the service's worker thread lives until destroy, and that a WatchInfo comes
 * back from a Parcel unchanged. Broadcasts are delivered on the main looper, so each send is
 * followed by idling it before anything is asserted.
 */
package com.calvatix.back;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import syrebex.WatchIdUtils;

@RunWith(RobolectricTestRunner.class)
public class CalvatixWTTest {

  /**
   * Sends the id broadcast with its id and package extras, then idles the main looper so the
   * receiver has run before the caller reads the saved id.
   */
  private void sendId(Application app, String id, String pkg) {
    app.sendBroadcast(new Intent("com.calvatix.watch.action.id")
        .putExtra("com.calvatix.watch.extra.id", id)
        .putExtra("com.calvatix.watch.extra.package", pkg));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void receiverStartsServiceOnBootAndSavesOtherPackagesId() {
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(CalvatixWTService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    sendId(app, "id-1", "com.other.app");
    assertEquals("id-1", WatchIdUtils.getWatchId(app));
    // This broadcast names this app's own package and must be ignored, so the id stays id-1 from
    // the earlier broadcast.
    sendId(app, "id-2", app.getPackageName());
    assertEquals("id-1", WatchIdUtils.getWatchId(app));
  }

  @Test
  public void serviceRunsWorkerUntilDestroyed() throws Exception {
    ServiceController<CalvatixWTService> controller = Robolectric.buildService(CalvatixWTService.class).create();
    CalvatixWTService service = controller.get();
    // The handler may not exist right after create(). This polls up to 500 times at 10 ms, about
    // five seconds, until getHandler returns one.
    for (int i = 0; i < 500 && CalvatixWTService.getHandler(service) == null; i++) {
      Thread.sleep(10);
    }
    Handler handler = CalvatixWTService.getHandler(service);
    Thread worker = handler.getLooper().getThread();
    assertTrue(worker.isAlive());
    assertNotNull(service.monitor);
    controller.destroy();
    // destroy() must end the worker's looper. join waits at most five seconds, so a thread still
    // alive then fails the next assertion.
    worker.join(5000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void watchInfoSurvivesParcel() {
    WatchInfo info = new WatchInfo();
    info.mAction = WatchInfo.ACTION_UPDATE;
    info.mActionID = 42L;
    info.mPackageName = "com.other.app";
    info.mVersionName = "1.2";
    info.mVersionCode = 12;
    info.mActionTime = 1000L;
    info.mDuring = 50L;
    info.mIsSystem = true;
    info.mLastUpdateTime = 900L;
    Parcel parcel = Parcel.obtain();
    info.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    WatchInfo back = WatchInfo.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertEquals(WatchInfo.ACTION_UPDATE, back.mAction);
    assertEquals(42L, back.mActionID);
    assertEquals("com.other.app", back.mPackageName);
    // mLabel was never set, so it must come back null after the round trip.
    assertNull(back.mLabel);
    assertEquals("1.2", back.mVersionName);
    assertEquals(12, back.mVersionCode);
    assertEquals(1000L, back.mActionTime);
    assertEquals(50L, back.mDuring);
    assertTrue(back.mIsSystem);
    assertEquals(900L, back.mLastUpdateTime);
  }
}
