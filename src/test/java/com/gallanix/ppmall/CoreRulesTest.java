/*
 * Checks three core pieces of the app under Robolectric: the phone, blank and pinyin helpers in
 * StringUtils, the path a RequestTask takes from an HTTP reply to its finish listener, and the
 * cache table's keeping of one row per user and URL. The request test runs a local HTTP server.
 * post() starts a task and runs the main looper through Wait.until until the Listener holds either
 * a result or a network error, so each assertion reads state set on the main thread. The server is
 * stopped before the last post, so that request cannot connect.
 */
package com.gallanix.ppmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.gallanix.ppmall.io.UserInfro;
import com.gallanix.ppmall.tools.db.cache.CacheDbTbaleImp;
import com.gallanix.ppmall.tools.db.cache.CacheIo;
import com.gallanix.ppmall.tools.model.UserInfroParser;
import com.gallanix.ppmall.tools.net.ITaskFinishListener;
import com.gallanix.ppmall.tools.net.RequestTask;
import com.gallanix.ppmall.tools.net.RequestTaskResult;
import com.gallanix.ppmall.tools.net.TaskParams;
import com.gallanix.ppmall.tools.parser.IParser;
import com.gallanix.ppmall.tools.utils.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(PPMallTestRunner.class)
public class CoreRulesTest {

	@Test
	public void stringChecks() {
		// An 11-digit number starting with 1 passes; the next three lines reject 10 digits, a
		// leading 2, and a letter in the last place.
		assertTrue(StringUtils.isPhone("13800138000"));
		assertFalse(StringUtils.isPhone("1380013800"));
		assertFalse(StringUtils.isPhone("23800138000"));
		assertFalse(StringUtils.isPhone("1380013800a"));
		// A string of only a space counts as empty here, not just a zero-length one.
		assertTrue(StringUtils.isEmpty(" "));
		assertFalse(StringUtils.isEmpty("a"));
		// Each character becomes its uppercase pinyin and the parts are joined by the given
		// separator; with an empty separator the result still starts with the initial Z.
		assertEquals("ZHANG SAN", StringUtils.getPinying("张三", " "));
		assertEquals("Z", StringUtils.getPinying("张三", "").substring(0, 1));
	}

	/** Records what a RequestTask hands its listener. */
	static class Listener implements ITaskFinishListener {
		/**
		 * Set by onTaskFinished; null until the task reports back, and it stays null for a
		 * cancelled task.
		 */
		RequestTaskResult result;
		boolean networkError;

		@Override
		public void onTaskFinished(RequestTaskResult result) {
			this.result = result;
		}

		@Override
		public void onNetWorkError() {
			networkError = true;
		}

		/**
		 * True once either callback has fired; this is the condition post() and the cancel check
		 * poll.
		 */
		boolean done() {
			return result != null || networkError;
		}
	}

	/**
	 * Sends one form field, user_mobile, as a POST to url and blocks through Wait.until until the
	 * listener is done, or Wait's timeout fails the test. A null parser makes the task hand back
	 * the raw body.
	 */
	private static Listener post(String url, IParser parser) throws Exception {
		final Listener listener = new Listener();
		RequestTask task = new RequestTask(RuntimeEnvironment.getApplication(), parser);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("user_mobile", "13800138000"));
		TaskParams params = new TaskParams();
		params.put("url", url);
		params.put("httpmethod", "POST");
		params.put("param", param);
		task.setTaskFinishListener(listener);
		task.execute(params);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return listener.done();
			}
		});
		return listener;
	}

	@Test
	public void requestTaskHandsOnRepliesAndErrors() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				boolean bad = exchange.getRequestURI().getPath().equals("/bad");
				byte[] reply = ("{\"errorcode\":" + (bad ? 30 : -1) + ",\"echo\":\"" + body + "\"}")
						.getBytes("UTF-8");
				exchange.sendResponseHeaders(bad ? 400 : 200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			// 200 without a parser: the raw body, tagged with the request URL; the form was posted.
			Listener ok = post(base + "/ok", null);
			assertEquals(200, ok.result.stateCode);
			// The result's what field carries the request URL, so a listener can tell replies
			// apart.
			assertEquals(base + "/ok", ok.result.what);
			assertTrue(ok.result.retObj.toString().contains("user_mobile=13800138000"));

			// 400 with a parser: the parsed body, status kept.
			Listener bad = post(base + "/bad", new UserInfroParser(UserInfro.class));
			assertEquals(400, bad.result.stateCode);
			// The parser runs even on a 400, and its errorcode comes from the reply body.
			assertEquals(30, ((UserInfro) bad.result.retObj).getErrorcode());

			// 400 without a parser: no body.
			assertNull(post(base + "/bad", null).result.retObj);

			// cancel() abandons a request: the task is cancelled and the listener hears nothing.
			final RequestTask task = new RequestTask(RuntimeEnvironment.getApplication(), null);
			Listener none = new Listener();
			task.setTaskFinishListener(none);
			TaskParams params = new TaskParams();
			params.put("url", base + "/ok");
			task.execute(params);
			// cancel() is called right after execute(); waiting for FINISHED rather than done() is
			// needed because a cancelled task never calls the listener.
			task.cancel();
			Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			assertTrue(task.isCancelled());
			assertFalse(none.done());
		} finally {
			// stop(0) closes at once, so the post after this block finds nothing listening on the
			// port and must end in onNetWorkError.
			server.stop(0);
		}
		// Nobody listening: the listener hears of a network error.
		assertTrue(post(base + "/ok", null).networkError);
	}

	@Test
	public void cacheTableKeepsTheLatestReplyPerUserAndUrl() {
		CacheDbTbaleImp table = new CacheDbTbaleImp(RuntimeEnvironment.getApplication());
		assertEquals("", table.find(key("1", "u1")).getContent());

		CacheIo io = key("1", "u1");
		io.setContent("first");
		table.insertCacheIo(io);
		io.setContent("second");
		table.insertCacheIo(io);
		CacheIo other = key("2", "u1");
		other.setContent("other user");
		table.insert(other);
		other.setContent("other user, later");
		table.insert(other);

		assertEquals("second", table.find(key("1", "u1")).getContent());
		assertEquals("other user, later", table.find(key("2", "u1")).getContent());
		assertEquals("", table.find(key("1", "u2")).getContent());
	}

	private static CacheIo key(String user, String url) {
		CacheIo io = new CacheIo();
		io.setUserId(user);
		io.setPostUrl(url);
		return io;
	}
}
