/*
 * Drives FileDownLoad on the test thread against a local HttpServer and records every status it
 * reports. A full download with a matching MD5 finishes, and a repeat finds the file already
 * there. A wrong MD5 deletes the file. A 404, a truncated body or a refused connection each leave
 * no file behind.
 */
package com.tv.plugin.download;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class FileDownLoadTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  private HttpServer server;
  private byte[] data;
  private String md5;
  private String base;
  /**
   * Collects statuses across every download in one test, and is cleared by hand where a test
   * downloads twice.
   */
  private final List<Integer> statuses = new ArrayList<Integer>();

  @Before
  public void serve() throws Exception {
    // a body whose MD5 begins with 0
    for (int i = 0; md5 == null || !md5.startsWith("0"); i++) {
      data = ("plugin body " + i).getBytes("UTF-8");
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
        // OR-ing with 0x100 makes toHexString give three digits and dropping the first keeps two,
        // so byte 0x0a becomes 0a rather than a. The leading zero this loop looks for checks that
        // FileDownLoad keeps such zeros too.
        hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
      }
      md5 = hex.toString();
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/plugin.jar", ex -> {
      ex.sendResponseHeaders(200, data.length);
      OutputStream out = ex.getResponseBody();
      out.write(data);
      out.close();
    });
    server.createContext("/short.jar", ex -> {
      ex.sendResponseHeaders(200, data.length);
      // Declares the full length but writes only half, then closes the exchange, so the client
      // sees the body end early.
      ex.getResponseBody().write(data, 0, data.length / 2);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @After
  public void stop() {
    server.stop(0);
  }

  private File download(String name, String expectedMd5) {
    File dir = tmp.getRoot();
    // Gives the folder 100 blocks in total, free and available, so any StatFs read on it under
    // Robolectric sees free space.
    ShadowStatFs.registerStats(dir, 100, 100, 100);
    FileDownLoad load = new FileDownLoad();
    String url = base + name;
    load.setParams(url, dir.getPath(), FileDownLoad.getSavePath(url), expectedMd5, new FileDownLoad.DownloadCallback() {
          public void notifyDownload(int total, int now) {
          }

          public void notifyStatus(int status, String url, String savePath) {
            statuses.add(status);
          }

          public void notifyCheck(boolean isValidity) {
          }
        });
    // run() executes on the test thread, so every callback has arrived when it returns.
    load.run();
    // The saved file is expected under the URL's last segment, the same name that was requested.
    return new File(dir, name);
  }

  @Test
  public void downloadsAndChecksMd5WithLeadingZero() throws Exception {
    File file = download("plugin.jar", md5);
    assertEquals(FileDownLoad.STATUS_FINISH, (int) statuses.get(statuses.size() - 1));
    assertArrayEquals(data, Files.readAllBytes(file.toPath()));

    statuses.clear();
    download("plugin.jar", md5);
    // The second run with the same MD5 must report STATUS_EXISTED as its first status.
    assertEquals(FileDownLoad.STATUS_EXISTED, (int) statuses.get(0));
  }

  @Test
  public void wrongMd5DeletesFile() {
    File file = download("plugin.jar", "0123456789abcdef0123456789abcdef");
    assertEquals(FileDownLoad.STATUS_MD5_CHECKED_FAILED, (int) statuses.get(statuses.size() - 1));
    assertFalse(file.exists());
  }

  @Test
  public void failedDownloadsReportAnErrorAndLeaveNoFile() throws Exception {
    // not found, a body that ends short, no server at all
    assertFalse(download("missing.jar", "").exists());
    assertFalse(download("short.jar", "").exists());
    // Binding port 0 and then closing frees a port nothing listens on, so the later connection is
    // refused.
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    base = "http://127.0.0.1:" + closed.getLocalPort() + "/";
    assertFalse(download("plugin.jar", "").exists());
    // The 404 fails without beginning, the short body begins and then fails, and the refused
    // connection fails without beginning: four statuses in all.
    assertEquals(Arrays.asList(FileDownLoad.STATUS_OTHER_ERRO, FileDownLoad.STATUS_BEGIN_DOWNLOAD,
        FileDownLoad.STATUS_OTHER_ERRO, FileDownLoad.STATUS_OTHER_ERRO), statuses);
  }
}
