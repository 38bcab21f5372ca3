/*
 * Runs one live payment through the Payment singleton under Robolectric and prints the answer,
 * which the listener records with its status code and message. setApp_mode must precede
 * initiatePayment, because PaymentTest shows that a payment without it fails and sends no request.
 */
package com.velritix.inapppayment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, hosted by Robolectric: an app runs a live payment and prints the answer.
 * Start the payment server's stand-in first (see README), then: mvn -q test -Dtest=PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
	private String answer;

	@Test
	public void run() throws InterruptedException {
		Payment payment = Payment.getInstance(RuntimeEnvironment.getApplication());
		payment.setListener(new PaymentResponseHandler() {
			public void onSuccess(String status_code, String message) {
				answer = "onSuccess " + status_code + ": " + message;
			}

			public void onCancel(String status_code, String message) {
				answer = "onCancel " + status_code + ": " + message;
			}

			public void onFailed(String status_code, String message) {
				answer = "onFailed " + status_code + ": " + message;
			}
		});
		System.out.println("isAvailable: " + payment.isAvailable());

		payment.setApp_mode();
		payment.initiatePayment("SAMPLE-ITEM-1", "1.50");
		// Up to 200 passes of 50 ms, about 10 s in all. Idling the main looper runs posted
		// callbacks, and answer prints as null if none came.
		for (int i = 0; i < 200 && answer == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(answer);
	}
}
