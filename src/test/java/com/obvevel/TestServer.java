/*
 * start is the one call with an order: it must run before any model call or activity that reaches
 * the server. The other helpers stand alone.
 */
package com.obvevel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvevel.model.MemberModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Starts the server replacement (stubs/server/Server.java) once for the run, on the port that the
 * build passes as obvevel.server.port, and lets the app's threads and the main looper run until a
 * condition holds; the key/value maps the models take, and new members.
 */
public final class TestServer {

	private static Process process;

	public static synchronized void start() throws Exception {
		int port = Integer.getInteger("obvevel.server.port", 18282);
		// A server already listening, for instance from an earlier run, is used as it is and never
		// stopped here.
		if (process != null || answers(port)) return;
		// Uses the running JVM's own java, which runs the .java path as a single source file.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/server/Server.java", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!answers(port)) {
			// Polls every 200 ms for up to 60 s, giving up early if the process has exited; its
			// output goes to target/server.log.
			if (System.currentTimeMillis() > end || !process.isAlive()) throw new IllegalStateException("server did not start");
			Thread.sleep(200);
		}
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper (its clock moving 100 ms a step) until the condition holds; fails after 20 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Each step moves the looper's clock 100 ms but sleeps only 20 ms, so scheduled work
			// runs up to five times faster than the wall clock. The 20 s limit is wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Key/value pairs as the models take them. */
	public static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Keys and values alternate: an odd count throws on the last key, and a repeated key keeps
		// its last value.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** A new member of the nation, logged in through MemberModel; returns its UUID. */
	public static String member(String nation) throws Exception {
		return MemberModel.procMemberLoginUUID(map("UUID", "", "LANG", "en", "NATION", nation)).getString("UUID");
	}

	/** A real JPEG of this width (4:3) at the file, its folder made as needed. */
	public static File jpeg(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		// Height is width * 3 / 4 rounded down, e.g. 640 gives 480 and 10 gives 7.
		ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}
}
