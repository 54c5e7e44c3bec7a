/*
 * Checks the error codes a task's caller receives through HttpTaskFactory. The cases are a server
 * error, a body of the wrong JSON shape, a server that accepts but never answers, and a stream
 * that breaks off. breaksOff starts a one-shot local server on a background thread and returns its
 * URL; FileDownloadTest reuses it.
 */
package com.alnolia.shopping.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnolia.shopping.Answers;
import com.alnolia.shopping.task.HomeTopicVideoTask;
import com.alnolia.shopping.task.ListTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import shopserver.ShopServer;

/** What a task's caller hears when the server fails, answers other JSON, or does not answer. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {

	@BeforeClass
	public static void server() {
		ShopServer.start();
	}

	@Test
	public void serverErrorAndUnexpectedBody() throws Exception {
		Answers answers = new Answers();
		// Event 4242 is unknown to the server, so the task gets no JSON result.
		HomeTopicVideoTask unknown = new HomeTopicVideoTask();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("event_id", "4242");
		unknown.setParams(params);
		HttpTaskFactory.getFactory().sendJsonRequest(answers, unknown);
		assertEquals(HttpConfig.HttpNoJsonResult, answers.next());

		// the patch list is a JSON array where the list task wants an object
		ListTask list = new ListTask(50, 1, new HashMap<String, String>());
		list.setHttpUrl(HttpConfig.PLATFORM_PARSER_LIB_URL);
		HttpTaskFactory.getFactory().sendJsonRequest(answers, list);
		assertEquals(HttpConfig.HttpJsonAnalysisError, answers.next());
	}

	@Test
	public void silentServerGivesTimeout() throws Exception {
		// accepts connections (the backlog) but never answers
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			Answers answers = new Answers();
			ListTask list = new ListTask(50, 1, new HashMap<String, String>());
			// Points the list task at the silent socket instead of the shop server.
			list.setHttpUrl("http://127.0.0.1:" + silent.getLocalPort() + "/v1/kankan_buy/list");
			HttpTaskFactory.getFactory().sendJsonRequest(answers, list);
			assertEquals(HttpConfig.SocketTimeoutException, answers.next());
		} finally {
			// Closed in finally so the port is released even when the assertion fails.
			silent.close();
		}
	}

	/** A server that answers one GET with a chunked body that breaks off after its first chunk. */
	public static String breaksOff() throws Exception {
		// Port 0 picks a free port, and a backlog of 1 on loopback is enough for the single
		// client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Reads request lines up to the blank line that ends the headers; if the client
				// closes first, readLine returns null and the exception is caught and printed.
				while (!in.readLine().isEmpty()) {
				}
				// Sends one 5-byte chunk with no terminating zero-length chunk; try-with-resources
				// then closes the socket, so the body ends mid-stream.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
				// Closing the server socket limits it to this one GET.
				server.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// Returns at once; the thread accepts the connection when the caller connects.
		return "http://127.0.0.1:" + server.getLocalPort() + "/";
	}

	@Test
	public void streamThatBreaksOffIsAnError() throws Exception {
		Answers answers = new Answers();
		HttpTaskFactory.getFactory().sendRequestGetStream(breaksOff(), answers, false);
		// Whatever answer arrives must not be a stream.
		assertFalse(answers.next() instanceof InputStream);
	}
}
