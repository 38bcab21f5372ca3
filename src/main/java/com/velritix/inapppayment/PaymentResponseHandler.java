/*
 * Receives the payment outcome; Payment passes status code "200", "400" or "500" along with a
 * message.
 */
package com.velritix.inapppayment;

public interface PaymentResponseHandler {

	public void onSuccess(String status_code, String message);

	public void onCancel(String status_code, String message);

	public void onFailed(String status_code, String message);

}
