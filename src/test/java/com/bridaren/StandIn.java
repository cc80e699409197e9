package com.bridaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridaren.stub.CampusServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helper: the stand-in backend in this JVM, reached through the proxy settings. Each test class
 * gets a freshly seeded one, so no class sees what another left behind.
 */
public final class StandIn {
	private static CampusServer server;
	private static Class<?> owner;

	public static synchronized CampusServer server() throws Exception {
		Class<?> test = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
				.map(StackWalker.StackFrame::getDeclaringClass).filter(c -> c.getName().endsWith("Test"))
				.findFirst().orElse(owner));
		if (server == null || test != owner) {
			if (server != null) server.stop();
			server = CampusServer.start(0);
			CampusServer.useAsProxy(server);
			owner = test;
		}
		return server;
	}

	/** Whether none of these actions (host/m/a, or host/ and the r= route) came to the stand-in over plain HTTP. */
	public static boolean overTls(String... actions) throws Exception {
		return Collections.disjoint(server().state.cleartext, Arrays.asList(actions));
	}

	/** Returns what during gives while the stand-in is out of reach over https, as with no connection. */
	public static <T> T unreachable(Supplier<T> during) {
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1");
		try {
			return during.get();
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	/** Runs the main looper, its clock going with real time, until the condition holds, for up to 15 s. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 750) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
