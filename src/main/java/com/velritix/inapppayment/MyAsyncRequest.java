/*
 * Runs one payment-server request off the main thread and reports the outcome through a listener.
 * The ItemDetails given to the constructor supplies the request values. Its values go into the URL
 * query string of an HttpURLConnection call, and the JSON reply is parsed back into that same
 * object. The outcome is either the filled item or an InAppException. It is stored in fields and
 * then posted to a Handler, which calls the listener on the thread that built the task. Every
 * literal string comes from decodeString over one static byte table. The listener must be assigned
 * before execute, because onPreExecute already reads it.
 */
package com.velritix.inapppayment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class MyAsyncRequest extends AsyncTask<Void, Void, Void> {

	/**
	 * onRequestStarted is called from onPreExecute; the other two methods are called only from the
	 * handler, never from the background thread.
	 */
	protected interface RequestListener {
		void onRequestStarted(Type type);

		void onRequestCompleted(ItemDetails result, Type type);

		void onRequestError(InAppException error, Type type);
	}

	/**
	 * Selects the parameter set, the URL path and which reply fields are read.
	 */
	protected enum Type {PROCURE, GET_ITEM_DETAIL}

	private Context context = null;
	/**
	 * Set from outside the class; while null, every callback is skipped.
	 */
	Payment listener = null;
	/**
	 * Serves as both input and output: its getters feed the request, and parseResponse sets its
	 * fields in place.
	 */
	ItemDetails result = null;
	InAppException error = null;
	Type requestType;
	/**
	 * Set on the background thread and cleared on the handler thread, so it is true only while a
	 * request is in flight.
	 */
	boolean running = false;
	private String serviceUrl = decodeString(MyAsyncRequest.encodedBytes[188], MyAsyncRequest.encodedBytes[199], MyAsyncRequest.key & 1000);
	private static ArrayList params = null;

	// Delivers the outcome of the background request to the listener on the main thread
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			running = false;

			// An error takes priority. Completion is reported only when there is no error and
			// result is non-null. A successful call always hands back the constructor's item, even
			// if no reply fields were set.
			if (error == null || listener == null) {
				if (result == null || listener == null) {
					return;
				}

				listener.onRequestCompleted(result, requestType);
				return;
			}
			listener.onRequestError(error, requestType);
		}
	};

	protected MyAsyncRequest() {
	}

	/**
	 * The context is used only to obtain the hardware id sent with each request.
	 */
	protected MyAsyncRequest(Context context, Type type, ItemDetails item) {
		this.context = context;
		this.requestType = type;
		this.result = item;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		if (listener != null) {
			listener.onRequestStarted(requestType);
		}
	}

	@Override
	protected final Void doInBackground(Void... params) {
		return runRequest();
	}

	/**
	 * Only InAppException is caught here. procure and getItemDetail wrap every other exception
	 * into one, so any failure ends up in error.
	 */
	private Void runRequest() {
		running = true;

		try {
			if (requestType == Type.PROCURE) {
				this.result = procure();
			}

			if (requestType == Type.GET_ITEM_DETAIL) {
				this.result = getItemDetail();
			}
		} catch (InAppException e) {
			error = e;
		}

		// The fields are written before the message is posted, so handleMessage sees the final
		// result or error.
		handler.sendEmptyMessage(1);
		return null;
	}

	/**
	 * Sends the item id, status and title, the device language, the hardware id and fixed pairs.
	 * If result is null or a getter returns null, the NullPointerException is wrapped in the
	 * thrown InAppException.
	 */
	private ItemDetails procure() throws InAppException {
		try {
			params = new ArrayList();

			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[30], MyAsyncRequest.encodedBytes[196], -MyAsyncRequest.encodedBytes[85]), decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[188], 126)));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[108], MyAsyncRequest.encodedBytes[3], 293), Locale.getDefault().getLanguage()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[30], MyAsyncRequest.encodedBytes[188], MyAsyncRequest.encodedBytes[188] << 1), decodeString(MyAsyncRequest.encodedBytes[31], MyAsyncRequest.encodedBytes[114], key)));

			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[205], 155), this.result.getItemId()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[205], MyAsyncRequest.encodedBytes[228]), decodeString(MyAsyncRequest.encodedBytes[30], MyAsyncRequest.encodedBytes[196], 137)));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[38], -MyAsyncRequest.encodedBytes[80], 140), this.result.getStatus()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[38], MyAsyncRequest.encodedBytes[188], key - 4), this.result.getItemTitle()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[62], MyAsyncRequest.encodedBytes[190], 106), DeviceUtils.getHardwareId(this.context)));

			JSONObject json;

			if ((json = postRequest(params, Type.PROCURE)) != null) {
				parseResponse(json, Type.PROCURE);
			}
		} catch (Exception e) {
			throw new InAppException(decodeString(MyAsyncRequest.encodedBytes[56], MyAsyncRequest.encodedBytes[0], 214), e);
		}

		return result;
	}

	private ItemDetails getItemDetail() throws InAppException {
		try {
			params = new ArrayList();
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[30], MyAsyncRequest.encodedBytes[196], -MyAsyncRequest.encodedBytes[85]), decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[188], 126)));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[108], MyAsyncRequest.encodedBytes[3], 293), Locale.getDefault().getLanguage()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[30], MyAsyncRequest.encodedBytes[188], MyAsyncRequest.encodedBytes[188] << 1), decodeString(MyAsyncRequest.encodedBytes[31], MyAsyncRequest.encodedBytes[114], key)));
			// Uses the same parameter name as procure's item id but sends the order id.
			// parseResponse later reads this same name back into setItemId.
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[205], 155), this.result.getOrderId()));
			params.add(new BasicNameValuePair(decodeString(MyAsyncRequest.encodedBytes[62], MyAsyncRequest.encodedBytes[190], 106), DeviceUtils.getHardwareId(this.context)));
			JSONObject json;

			if ((json = postRequest(params, Type.GET_ITEM_DETAIL)) != null) {
				parseResponse(json, Type.GET_ITEM_DETAIL);
			}
		} catch (Exception e) {
			throw new InAppException(decodeString(MyAsyncRequest.encodedBytes[56], MyAsyncRequest.encodedBytes[54] - 1, 76), e);
		}

		return result;
	}

	/**
	 * Both request types differ only in the path segment. The method is chosen by decodeString,
	 * and all parameters travel in the URL query, since nothing is written to the body.
	 * synchronized serialises calls on one instance.
	 */
	private synchronized JSONObject postRequest(ArrayList params, Type type) throws IOException, JSONException, InAppException, UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();

		if (type == Type.GET_ITEM_DETAIL) {
			// The two paths differ only in the table offset: here the third argument is ORed with
			// 238.
			sb.append(decodeString(encodedBytes[62], encodedBytes[30], encodedBytes[30] | 238));

			// key & 127 is 181 & 127 = 53, so lengthOffset is 55 and decodeString returns a 56 -
			// 55 = 1 byte string.
			sb.append(decodeString(key & 127, (key & 127) + 2, 300));
		}

		if (type == Type.PROCURE) {
			sb.append(decodeString(encodedBytes[62], encodedBytes[30], encodedBytes[30]));

			sb.append(decodeString(key & 127, (key & 127) + 2, 300));
		}

		sb.append(buildQuery(params));

		HttpURLConnection connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
		connection.setRequestMethod(decodeString(MyAsyncRequest.encodedBytes[285], MyAsyncRequest.key & 127, (MyAsyncRequest.key & 127) << 2));
		connection.setDoOutput(true);
		connection.setDoInput(true);
		// Connect and read limits are 60000 ms each, so one call can block for about two minutes.
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);
		connection.connect();

		// Any non-200 status throws an InAppException without a message; the caller then wraps it
		// with its own message.
		if (connection.getResponseCode() != 200) {
			throw new InAppException();
		} else {
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sbResponse = new StringBuffer();

			String strRead;

			// readLine drops line breaks, which is harmless because JSON treats them as
			// whitespace.
			while ((strRead = reader.readLine()) != null) {
				sbResponse.append(strRead);
			}

			// If the top-level value is not an object, the cast throws ClassCastException, which
			// the caller wraps.
			JSONObject json = (JSONObject) new JSONTokener(sbResponse.toString()).nextValue();

			if (connection != null) {
				connection.disconnect();
			}

			return json;
		}
	}

	/**
	 * Joins URL-encoded name and value pairs. The first flag puts the separator only between
	 * pairs, never before the first one, and an empty list yields an empty string.
	 */
	private static String buildQuery(ArrayList params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		boolean first = true;

		for (Object entry : params) {
			NameValuePair nvp = (NameValuePair) entry;

			if (first) {
				first = false;
			} else {
				builder.append(decodeString(-MyAsyncRequest.encodedBytes[229], MyAsyncRequest.encodedBytes[7] - 1, 130));
			}

			String name = nvp.getName();
			// If the decoded charset name is unknown, URLEncoder throws
			// UnsupportedEncodingException.
			builder.append(URLEncoder.encode(name, decodeString(-MyAsyncRequest.encodedBytes[151], MyAsyncRequest.encodedBytes[188], MyAsyncRequest.encodedBytes[188] | 64)));
			builder.append(decodeString(MyAsyncRequest.encodedBytes[7] - 1, MyAsyncRequest.encodedBytes[7] - 1, 300));
			String val = nvp.getValue();
			builder.append(URLEncoder.encode(val, decodeString(-MyAsyncRequest.encodedBytes[151], MyAsyncRequest.encodedBytes[188], MyAsyncRequest.encodedBytes[188] | 64)));
		}

		return builder.toString();
	}

	private void parseResponse(JSONObject json, Type type) throws InAppException, JSONException {

		JSONObject response = json.getJSONObject(decodeString(MyAsyncRequest.encodedBytes[11], MyAsyncRequest.encodedBytes[205], 130));
		// Success is decided by comparing one string field of the nested object with a decoded
		// constant; any other value throws. A missing key throws JSONException instead.
		if (response.getString(decodeString(MyAsyncRequest.encodedBytes[59], MyAsyncRequest.encodedBytes[196], 152)).equals(decodeString(-MyAsyncRequest.encodedBytes[99], MyAsyncRequest.key & 127, 135))) {

			if (type == Type.GET_ITEM_DETAIL) {
				// json is reassigned to the nested object, so the next lookup reads from it rather
				// than from the top level.
				json = json.getJSONObject(decodeString(MyAsyncRequest.encodedBytes[112], MyAsyncRequest.encodedBytes[196], MyAsyncRequest.encodedBytes[39] + 1));

				// Only the first array element is used; an empty array makes getJSONObject(0)
				// throw JSONException.
				JSONObject details = json.getJSONArray(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[188], 234)).getJSONObject(0);

				result.setItemPrice(details.getString(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[3], MyAsyncRequest.encodedBytes[3] | 71)));
				result.setItemId(details.getString(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[205], 155)));
				result.setItemDescription(details.getString(decodeString(MyAsyncRequest.encodedBytes[73], MyAsyncRequest.encodedBytes[3], 300)));
				result.setItemName(details.getString(decodeString(MyAsyncRequest.encodedBytes[38], MyAsyncRequest.encodedBytes[285], MyAsyncRequest.encodedBytes[7] - 1)));
			}

			if (type == Type.PROCURE) {
				// The receipt is read from the same object checked for success, not from the
				// nested detail object.
				result.setReceipt(response.getString(decodeString(MyAsyncRequest.encodedBytes[25], MyAsyncRequest.encodedBytes[215], 171)));
			}
		} else {
			throw new InAppException();
		}
	}

	/**
	 * key is used only as arguments to decodeString; changing it shifts every string derived from
	 * it.
	 */
	private static int key = 181;
	/**
	 * Calls read overlapping windows of this table, so editing any byte can alter several decoded
	 * strings at once.
	 */
	private static final byte[] encodedBytes = {35, -97, 25, 48, -10, 2, 6, 56, 13, 2, -51, 1, -15, 19, -5, -1, 1, 13, -11, 70, -54, -1, -7, 1, 1, 7, -4, 20, -3, -3, 0, 15, -5, -1, 9, 57, -51, -10, 4, 64, -48, -13, 9, 60, -54, 4, -13, 6, 0, 5, 14, -16, 5, 15, 30, -35, 47, -45, 2, 17, 0, -6, 12, -4, 4, 25, -17, -10, 10, 5, -17, 21, -3, 11, 13, -8, 37, -15, -6, 7, -43, 2, 5, -1, 84, -68, 3, -13, 19, -3, 1, -3, 9, 73, -39, -41, 17, -6, 79, -66, 1, -13, 21, -6, -1, -5, 7, 6, 8, -7, 9, -15, 16, -17, 24, -15, 15, 30, -25, 3, 16, 27, -9, -9, 17, -6, 33, -17, -10, 10, -3, 15, -13, 2, 1, 21, -17, 1, 4, 4, 2, 4, -1, 18, 17, -22, 14, 10, -7, -4, 35, -31, 21, -17, 1, 4, -10, 13, 1, -9, 17, -6, 38, -25, -48, -4, 13, 13, 19, -17, -10, -2, 18, -12, 1, 10, -12, 2, 20, -4, 4, 0, 11, 8, 0, 4, 47, -42, 51, -50, 46, 8, 1, 4, -2, -45, 52, -48, 4, 44, -39, 46, -44, 5, -2, 50, -46, 51, 4, -49, 3, 50, 0, 1, -41, 49, 4, -13, -43, 2, 5, -1, 84, -85, 17, 1, -1, 9, 71, -78, 0, 5, 14, -16, 5, 11, -3, 9, -9, 17, -6, -4, -10, 2, 6, 56, 13, 2, -51, 1, -15, 19, -5, -1, 1, 13, -11, 70, -54, -1, -7, 1, 1, 7, -4, 20, -3, -3, 0, 15, -5, -1, 9, 57, -51, -10, 4, 64, -48, -13, 9, 60, -54, 4, -13, 45, -41, 17, -6, 38, -35, 47, -45, 2, 34, -15, -22, 13, -11, 9, -12, 22, -4, 4, -9, 17, -6, 38, -24, -10, 3};

	// Rebuilds an obfuscated string: first char from the base, then each next one from a delta in the table
	private static String decodeString(int base, int lengthOffset, int arrayStartPoint) {
		// Reading always starts four entries after the given offset.
		arrayStartPoint += 4;
		byte[] table = MyAsyncRequest.encodedBytes;
		// The result length is 56 - lengthOffset, so lengthOffset must be below 56. For example,
		// lengthOffset 54 yields two bytes and reads one table entry.
		int lastIndex = 56 - lengthOffset;
		int index = 0;
		// The first byte comes from base alone; only the following bytes consume table entries.
		int current = 116 - base;
		byte[] decoded = new byte[lastIndex];
		lastIndex--;

		while (true) {
			decoded[index] = (byte) current;
			// Returns right after writing the last slot, so a string of n bytes reads n - 1 table
			// entries.
			if (index++ == lastIndex) {
				// The zero high byte maps each byte to a char from 0 to 255. intern returns one
				// shared instance for equal results.
				return (new String(decoded, 0)).intern();
			}
			byte delta = table[arrayStartPoint];
			arrayStartPoint++;
			// Each next byte is the previous value minus the table delta plus 2, truncated to a
			// byte on the next store.
			current = current + (-delta) + 2;
		}
	}
}
