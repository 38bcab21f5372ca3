/*
 * Tests Payment under Robolectric against a local HTTP server on the JVM proxy port, which answers
 * every request as unpaid and counts them. setUp resets Payment's static singleton, so each test
 * gets a fresh instance whose listener appends every callback as "code message" to answers.
 * awaitAnswer pumps the main looper until one answer arrives.
 */
package com.velritix.inapppayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static PaymentServer server;

	private final List<String> answers = new ArrayList<>();
	private Application app;
	private Payment payment;

	@BeforeClass
	public static void startServer() throws Exception {
		// Integer.parseInt throws when http.proxyPort is unset, so the tests need that property.
		server = new PaymentServer(Integer.parseInt(System.getProperty("http.proxyPort")));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Clears the static fields so getInstance builds a new Payment instead of returning one
		// that an earlier test configured.
		for (String name : new String[] {"instance", "appContext"}) {
			Field field = Payment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		payment = Payment.getInstance(app);
		payment.setListener(new PaymentResponseHandler() {
			public void onSuccess(String status_code, String message) {
				answers.add(status_code + " " + message);
			}

			public void onCancel(String status_code, String message) {
				answers.add(status_code + " " + message);
			}

			public void onFailed(String status_code, String message) {
				answers.add(status_code + " " + message);
			}
		});
	}

	private void awaitAnswer() throws InterruptedException {
		// Up to 400 passes of 25 ms, about 10 s in all, where idling runs callbacks posted to the
		// main looper. Exactly one answer must exist afterwards: none means a timeout, and two
		// mean a duplicate callback.
		for (int i = 0; i < 400 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (answers.isEmpty())
				Thread.sleep(25);
		}
		assertEquals(1, answers.size());
	}

	private void assertFailed() {
		// A failure is status 500 with a message, since "500 null" would mean a null message. The
		// mode must read 0 afterwards.
		assertTrue(answers.get(0), answers.get(0).startsWith("500 ") && !answers.get(0).equals("500 null"));
		assertEquals(0, payment.getApp_mode());
	}

	private IntentFilter registeredResultFilter() {
		// Returns the filter of the registered PaymentResultReceiver, or null when none is
		// registered.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof Payment.PaymentResultReceiver)
				return wrapper.intentFilter;
		return null;
	}

	@Test
	public void isAvailableIsFalseWithoutThePaymentApp() {
		// Only unrelated packages are installed, so the payment app is absent.
		for (String name : new String[] {"com.example.mail", "com.example.maps"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		assertFalse(payment.isAvailable());
	}

	@Test
	public void initiateTestAnswersNothingInLiveModeOrForAnUnknownStatus() {
		payment.initiateTest("10", "item", "no-such-status");
		payment.setApp_mode();
		// Tried once in the default mode and once in live mode. Idling then runs anything posted,
		// and neither call may answer.
		payment.initiateTest("10", "item", "no-such-status");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answers.isEmpty());
	}

	@Test
	public void livePaymentFailsWhenTheServerAnswersUnpaid() throws Exception {
		// The server answers unpaid, so exactly one request must reach it and the payment must
		// fail.
		int before = server.answered();
		payment.setApp_mode();
		payment.initiatePayment("ITEM-1", "1.50");
		awaitAnswer();
		assertFailed();
		assertEquals(before + 1, server.answered());
	}

	@Test
	public void livePaymentErrorPathsFailWithoutARequest() throws Exception {
		int before = server.answered();
		// Three paths: no setApp_mode, an empty item ID, and no active network. The count check at
		// the end shows that none of them sent a request.
		payment.initiatePayment("ITEM-1", "1.50");
		awaitAnswer();
		assertFailed();

		answers.clear();
		payment.setApp_mode();
		payment.initiatePayment("", "1.50");
		awaitAnswer();
		assertFailed();

		answers.clear();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		payment.setApp_mode();
		payment.initiatePayment("ITEM-1", "1.50");
		awaitAnswer();
		assertFailed();
		assertEquals(before, server.answered());
	}

	@Test
	public void paymentResultUnregistersRecordsAndAnswersOnce() throws Exception {
		payment.setApp_mode();
		payment.initiatePayment("ITEM-1", "1.50");
		awaitAnswer();
		answers.clear();

		IntentFilter filter = registeredResultFilter();
		assertNotNull(filter);
		// Simulates the result broadcast. It must produce one answer, unregister the receiver and
		// store PROCESSED under payment in inappstate.
		app.sendBroadcast(new Intent(filter.getAction(0)).putExtra("packagename", "com.velritix.inapppayment").putExtra("extra", 1));
		awaitAnswer();

		assertNull(registeredResultFilter());
		assertEquals("PROCESSED", app.getSharedPreferences("inappstate", 0).getString("payment", null));
	}
}
