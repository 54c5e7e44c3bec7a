/*
 * Checks MemoryClear against Robolectric's ActivityManager shadow. getMemoryInfo must report the
 * available memory first and a larger figure second. clearMemory must leave alone the foreground
 * process, this app and packages on the white list.
 */
package com.calvatix.memclear;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoryClearTest {

  /**
   * Builds a process record named after its first package, with the given importance and a pid
   * fixed at 1.
   */
  private static RunningAppProcessInfo proc(int importance, String... pkgs) {
    RunningAppProcessInfo info = new RunningAppProcessInfo(pkgs[0], 1, pkgs);
    info.importance = importance;
    return info;
  }

  @Test
  public void reportsMemory() {
    Application app = RuntimeEnvironment.getApplication();
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    info.availMem = 300L << 20;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    long[] mem = new MemoryClear(app).getMemoryInfo();
    assertEquals(300L << 20, mem[0]);
    // Only availMem was set on the shadow, and mem[1] is checked just to be larger than it.
    assertTrue(mem[1] > mem[0]);
  }

  @Test
  public void clearsOnlyBackgroundPackagesOffTheWhiteList() {
    Application app = RuntimeEnvironment.getApplication();
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    int background = RunningAppProcessInfo.IMPORTANCE_CACHED;
    // the one package to kill comes first, so any later kill would show as the last one
    shadowOf(am).setProcesses(Arrays.asList(
        proc(background, "com.kill.me"),
        proc(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "com.front"),
        proc(background, app.getPackageName()),
        proc(background, "com.keep.tv", "")));
    // The white list holds a null entry and com.keep. Sparing com.keep.tv shows an entry that
    // begins a package name keeps it, and the null entry must not stop the run.
    new MemoryClear(app).clearMemory(Arrays.asList(null, "com.keep"));
    assertEquals("com.kill.me", shadowOf(am).getBackgroundPackage());
  }
}
