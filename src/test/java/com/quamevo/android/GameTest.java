/*
 * Base for tests that run the app against a StandInServer. startServer creates the server and
 * routes the JVM's HTTPS traffic to it through the proxy properties and a default SSL socket
 * factory. The server is kept in server so the @After hook can stop it. until drives the main
 * looper while background tasks run, so their posted results reach the UI before the assertions.
 */
package com.quamevo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamevo.android.hjsg.HJSG;
import com.quamevo.stub.StandInServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;

/** Runs the stand-in server on a free port; update.example reaches it through the JVM's https proxy setting. */
public abstract class GameTest {

	protected StandInServer server;

	@Before
	public void notDownloading() {
		// isDownloading is static and survives between tests in the same JVM, so each test starts
		// with it cleared.
		HJSG.isDownloading = false;
	}

	protected StandInServer startServer(int version, int resourceVersion) throws Exception {
		return startServer(new File("stubs/products.tsv"), version, resourceVersion, false);
	}

	protected StandInServer startServer(File products, int version, int resourceVersion, boolean forced) throws Exception {
		server = new StandInServer(0, products, version, resourceVersion, forced);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getProxyPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
		return server;
	}

	protected String gameServerUrl() {
		// The URL ends in a query string, so code that appends &c=... parameters still forms a
		// valid address.
		return "http://127.0.0.1:" + server.getPort() + "/game.php?sid=1";
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep give the 10 s in the failure message, plus the time spent
		// idling.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in 10 s");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
