/*
 * Starts the CalvatixWTService background service through an explicit intent.
 */
package com.calvatix.back;

import android.content.Context;
import android.content.Intent;

public class BackManager {

  /**
   * Starts the background watch service.
   */
  public static void init(Context context) {
    context.startService(new Intent(context, CalvatixWTService.class));
  }
}
