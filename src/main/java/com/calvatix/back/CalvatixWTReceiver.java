package com.calvatix.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import syrebex.WatchIdUtils;

public class CalvatixWTReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      BackManager.init(context.getApplicationContext());
    } else if ("com.calvatix.watch.action.id".equals(action)) {
      String id = intent.getStringExtra("com.calvatix.watch.extra.id");
      String packageName = intent
          .getStringExtra("com.calvatix.watch.extra.package");
      if (!context.getPackageName().equals(packageName)) {
        String oldId = WatchIdUtils.getWatchId(context);
        if (!TextUtils.isEmpty(id) && !id.equals(oldId)) {
          WatchIdUtils.saveWatchId(context, id);
        }
      }
    }
  }
}
