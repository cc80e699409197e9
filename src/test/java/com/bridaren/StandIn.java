package com.bridaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridaren.stub.CampusServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the stand-in backend in this JVM, reached through the proxy settings. */
public final class StandIn {
	private static CampusServer server;

	public static synchronized CampusServer server() throws Exception {
		if (server == null) {
			server = CampusServer.start(0);
			CampusServer.useAsProxy(server);
		}
		return server;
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
