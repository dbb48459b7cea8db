/*
 * Checks CommonUtil's formatting, HttpMultiPart's request body and Util_HtmlPaser's link preview.
 * The last two run against a JDK HttpServer started fresh for each test. Its handler stores each
 * request's body and Content-Type in fields, so the test can inspect exactly what HttpMultiPart
 * sent.
 */
package com.obvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvevel.util.CommonUtil;
import com.obvevel.util.HttpMultiPart;
import com.obvevel.util.Util_HtmlPaser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private HttpServer server;
	private String url;
	/**
	 * These are volatile because the server's handler thread writes them and the test thread reads
	 * them.
	 */
	private volatile String request, contentType;

	/** A small server on 127.0.0.1 that keeps the last request; /full is a page with title, description and image. */
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for url below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			// The /full page escapes & as &amp; and gives the image as a path relative to the
			// server.
			byte[] b = (ex.getRequestURI().getPath().equals("/full") ? "<title>Cats &amp; dogs</title><meta name=\"description\" "
					+ "content=\"All about pets\"><meta property=\"og:image\" content=\"/img/cat.png\">" : "<p>ok</p>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// The multipart test calls stop itself; setting server to null makes the later call from
		// @After do nothing.
		if (server != null) server.stop(0);
		server = null;
	}

	/** nvl forms and the elapsed and score times as the channel list and the ranking show them. */
	@Test
	public void nvlAndTimerFormats() {
		assertEquals("", CommonUtil.nvl(null));
		assertEquals("", CommonUtil.nvl(JSONObject.NULL));
		assertEquals("12", CommonUtil.nvl(12));
		assertEquals("d", CommonUtil.nvl(null, "d"));
		assertEquals("d", CommonUtil.nvl("", "d"));
		assertEquals("x", CommonUtil.nvl("x", "d"));

		// getTimer shows only the largest whole unit, rounded down: 3599 s is 59m and 86399 s is
		// 23h.
		assertEquals("59s", CommonUtil.getTimer(59));
		assertEquals("1m", CommonUtil.getTimer(60));
		assertEquals("59m", CommonUtil.getTimer(3599));
		assertEquals("1h", CommonUtil.getTimer(3600));
		assertEquals("23h", CommonUtil.getTimer(86399));
		assertEquals("1d", CommonUtil.getTimer(86400));

		// Under a minute shows as 0m. 3725 s is 1 h 2 m 5 s, and the seconds are dropped. Once
		// days are present, zero hours still shows.
		assertEquals("0m", CommonUtil.getTimerHMD(59));
		assertEquals("1h 2m", CommonUtil.getTimerHMD(3725));
		assertEquals("1d 0h 1m", CommonUtil.getTimerHMD(86460));
		// 90061 = 86400 + 3600 + 60 + 1, with the unit words taken from the app's resources.
		assertEquals("1일 1시간 1분", CommonUtil.getTimerHMDText(RuntimeEnvironment.getApplication(), 90061));
	}

	/** The multipart body a server reads: UTF-8 fields, files as file1..fileN with empty streams skipped, the answer returned. */
	@Test
	public void multipartCarriesFieldsAndNonEmptyFiles() throws Exception {
		Map<String, String> params = TestServer.map("CT_SUBJECT", "안녕 hi");
		ByteArrayOutputStream one = new ByteArrayOutputStream(), empty = new ByteArrayOutputStream(), three = new ByteArrayOutputStream();
		one.write(new byte[] { 'A', 'B' });
		three.write(new byte[] { 'C', 'D' });

		// The empty second stream is left out but keeps its number, so the parts sent are file1
		// and file3.
		assertEquals("<p>ok</p>", new HttpMultiPart().transfer(url + "/json", params, new ByteArrayOutputStream[] { one, empty, three }));
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		// The boundary is read back from the header to build the delimiter that starts each part.
		String dash = "--" + contentType.substring(contentType.indexOf('=') + 1);
		assertTrue(request.contains(dash + "\r\nContent-Disposition: form-data; name=\"CT_SUBJECT\"\r\n\r\n안녕 hi\r\n"));
		assertTrue(request.contains("name=\"file1\"; filename=\"file1.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nAB\r\n"));
		assertFalse(request.contains("name=\"file2\""));
		assertTrue(request.contains("name=\"file3\"; filename=\"file3.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nCD\r\n"));
		assertTrue(request.endsWith(dash + "--\r\n"));

		stop();
		// With the server stopped the request fails, and transfer returns an empty string instead
		// of throwing.
		assertEquals("", new HttpMultiPart().transfer(url + "/json", params));
	}

	/** The shared link's page gives its title, description and image (made absolute); a page without them gives "". */
	@Test
	public void htmlPaserReadsTitleDescriptionImage() {
		// The URL is found inside the surrounding text.
		Map<String, String> page = new Util_HtmlPaser().isUrlCheck("look at " + url + "/full please");
		assertEquals(url + "/full", page.get("HTML_URL"));
		// The title's entity is decoded, and the relative image path is joined to the page's host.
		assertEquals("Cats & dogs", page.get("HTML_TITLE"));
		assertEquals("All about pets", page.get("HTML_DESC"));
		assertEquals(url + "/img/cat.png", page.get("HTML_IMG"));

		Map<String, String> bare = new Util_HtmlPaser().isUrlCheck(url + "/bare");
		assertEquals(url + "/bare", bare.get("HTML_URL"));
		assertEquals("", bare.get("HTML_TITLE"));
		assertEquals("", bare.get("HTML_DESC"));
		assertEquals("", bare.get("HTML_IMG"));
	}
}
