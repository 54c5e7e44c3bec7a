/*
 * Runs NetPostAccess against a local HttpServer that echoes each request. A GET sends its query in
 * the URL and a POST sends it as the body. A 404 leaves the content empty. After stopNetAccess a
 * GET yields response code 0, while a POST still gets through.
 */
package com.calvatix.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetPostAccessTest {
  private HttpServer server;
  private String base;

  @Before
  public void serve() throws Exception {
    // answers with the method, the query and the body, one per line; /echo/missing answers 404
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/echo", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
      byte[] out = (ex.getRequestMethod() + "\n" + ex.getRequestURI().getQuery() + "\n" + body).getBytes("UTF-8");
      // HttpServer matches contexts by path prefix, so /echo/missing also reaches this handler and
      // is answered with 404.
      int code = ex.getRequestURI().getPath().equals("/echo") ? 200 : 404;
      ex.sendResponseHeaders(code, out.length);
      OutputStream os = ex.getResponseBody();
      os.write(out);
      os.close();
    });
    server.start();
    // Port 0 let the system pick a free port, and base uses the one actually bound.
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stop() {
    server.stop(0);
  }

  @Test
  public void getsAndPosts() {
    NetPostAccess net = new NetPostAccess();
    NetPostAccess.NetResponse get = net.getToGetResponse(base + "/echo", "id=7&p=2");
    assertEquals(200, get.mResponseCode);
    // The server sends "GET\nid=7&p=2\n" with an empty body. The expected "GETid=7&p=2" shows
    // mContent joins the lines without their line breaks.
    assertEquals("GETid=7&p=2", get.mContent.toString());

    NetPostAccess.NetResponse post = net.postToGetResponse(base + "/echo", "a=é");
    assertEquals(200, post.mResponseCode);
    // A POST carries no query in its URL, so getQuery gives null. The é arriving intact shows the
    // body goes out and comes back as UTF-8.
    assertEquals("POSTnulla=é", post.mContent.toString());
  }

  @Test
  public void errorsAndStopLeaveContentEmpty() {
    NetPostAccess net = new NetPostAccess();
    NetPostAccess.NetResponse missing = net.getToGetResponse(base + "/echo/missing", null);
    assertEquals(404, missing.mResponseCode);
    // An error status keeps the content empty even though the server sent an echo body with it.
    assertEquals("", missing.mContent.toString());

    net.stopNetAccess();
    NetPostAccess.NetResponse stopped = net.getToGetResponse(base + "/echo", null);
    // After stopNetAccess a GET returns code 0, yet the POST below still gets 200, so the stop
    // does not block POST.
    assertEquals(0, stopped.mResponseCode);
    assertEquals(200, net.postToGetResponse(base + "/echo", "a=1").mResponseCode);
  }
}
