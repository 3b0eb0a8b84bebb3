package com.evsabex.radiotv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in API server (stubs/api/server.py) for the tests and points the JVM's HTTP
 * proxy at it, or at a closed port for the API-down cases.
 */
final class Api {

	private static int port;
	private static NetworkInfo connected;

	static void up() {
		if (port == 0) {
			try {
				port = freePort();
				Process server = new ProcessBuilder("python3", "stubs/api/server.py", String.valueOf(port))
						.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
				Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
				for (int i = 0; i < 100; i++) {
					try (Socket s = new Socket("127.0.0.1", port)) {
						break;
					} catch (IOException notYet) {
						Thread.sleep(50);
					}
				}
			} catch (IOException | InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		proxy(port);
	}

	static void down() {
		try {
			proxy(freePort());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Takes the device's network away; online() gives it back. */
	static void offline() {
		connected = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	static void online() {
		shadowOf(connectivity()).setActiveNetworkInfo(connected);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	private static void proxy(int to) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(to));
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
