package com.calvatix.back;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import syrebex.WatchMonitor;
import syrebex.WatchWorker;

public class CalvatixWTService extends Service {

  public WatchMonitor monitor;
  private Handler handler;

  public CalvatixWTService() {
  }

  public static Handler getHandler(CalvatixWTService service) {
    return service.handler;
  }

  public static void setHandler(CalvatixWTService service, Handler handler) {
    service.handler = handler;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    new Thread(new WatchWorker(this)).start();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    handler.sendEmptyMessage(1);
  }
}
