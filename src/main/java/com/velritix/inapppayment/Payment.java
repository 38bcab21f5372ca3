/*
 * Runs one in-app purchase through a single shared instance. In app mode 1, initiatePayment
 * records the order and title, registers PaymentResultReceiver and starts a GET_ITEM_DETAIL
 * request. onRequestCompleted then stores a preference value and launches an activity in another
 * package with the item's data. The receiver takes the result broadcast, stores the returned
 * status and starts a PROCURE request, whose completion or error reaches finishPayment.
 * finishPayment turns the status into one message field, resets the mode to 0 and posts to
 * messageHandler, which passes that message to the listener; initiateTest posts a canned result in
 * mode 0 without any request.
 */
package com.velritix.inapppayment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Payment class to initiate payment to server after processing the request.
 */
@SuppressLint("HandlerLeak")
public class Payment implements MyAsyncRequest.RequestListener {
	/**
	 * instance and appContext are assigned together, once; later getInstance calls ignore their
	 * context argument.
	 */
	private static Payment instance = null;
	private static Context appContext;

	/**
	 * Kept so that the same receiver object can unregister itself once the result arrives.
	 */
	PaymentResultReceiver receiver = null;
	
	/**
	 * Set to the formatted current time at cancel delivery, at activity launch, when a result
	 * broadcast is accepted and when PROCURE completes.
	 */
	String lastEventTime = null;
	
	/**
	 * setListener ignores null, so a listener that was set earlier keeps receiving results.
	 */
	private PaymentResponseHandler listener;
	MyAsyncRequest request;

	/**
	 * Replaced on each initiatePayment and by a non-empty GET_ITEM_DETAIL or PROCURE result;
	 * finishPayment reads its status, so it must exist before any path reaches finishPayment.
	 */
	private ItemDetails itemDetails = null;

	/**
	 * 1 lets initiatePayment proceed and 0 lets initiateTest respond; finishPayment always sets it
	 * back to 0, so setApp_mode is needed again before each real payment.
	 */
	private int appMode = 0;

	// message fields

	protected String mError = null;
	/**
	 * One message handled by messageHandler reports at most one of these three, and clears only
	 * the one it reported.
	 */
	protected String mforceCancel = null;
	protected String mSuccess = null;


	// private constructor of payment

	private Payment() {

	}

	// Returns the single instance; the context is kept from the first call

	public static synchronized Payment getInstance(Context context) {

		if (instance == null) {
			// The first caller's context is used for preferences, receivers and activity launches
			// for the life of the process.
			appContext = context;
			instance = new Payment();
		}
		return instance;
	}

	
	public void setListener(PaymentResponseHandler listener) {
		if(listener != null){
		this.listener = listener;
		}
	}

	
	/**
	 * The content of the message is ignored; the outcome comes entirely from the three fields, so
	 * they must be set before sendEmptyMessage. With no listener set, nothing is reported and the
	 * field stays set for a later message.
	 */
	private Handler messageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			// If several fields are set, error wins, then cancel, then success; fields not
			// reported stay set and are delivered by the next message.
			if (mError != null && listener != null) {
				listener.onFailed("500", mError);
				mError = null;
			} else if (mforceCancel != null && listener != null) {

				lastEventTime = new SimpleDateFormat().format(new Date());
				
				listener.onCancel("400", mforceCancel);
				mforceCancel = null;
			} else if (mSuccess != null && listener != null) {
				listener.onSuccess("200", mSuccess);
				mSuccess = null;
			}

		};
	};

	/**
	 *Checks whether an installed application has the package name this class looks for.
	 *
	 *@return true if such an application is installed
	 */
	public boolean isAvailable() {
		boolean avail = false;
		List pack = null;

		PackageManager manager = appContext.getPackageManager();
		pack = manager.getInstalledApplications(PackageManager.GET_META_DATA);

		// Scans every installed application and stops at the first match, so the result is true as
		// soon as one name matches.
		for (Iterator iterator = pack.iterator(); iterator.hasNext();) {
			ApplicationInfo applicationInfo = (ApplicationInfo) iterator.next();
			decodeString(encodedStrings[35], encodedStrings[35] | 0x228, 43);
			decodeString(encodedStrings[365], 398, 40);
			new StringBuilder().append(decodeString(encodedStrings[4], 256, encodedStrings[128]))
					.append(manager.getLaunchIntentForPackage(applicationInfo.packageName));
			// The name compared here is decoded with the same arguments as the package that
			// onRequestCompleted targets with its launch intent.
			if (applicationInfo.packageName
					.equalsIgnoreCase(decodeString(encodedStrings[361], 588, encodedStrings[32]))) {
				avail = true;
				break;
			}
		}

		return avail;
	}
	
	
	/*Method for initializing payment thread
	 * 
	 *@param order_id  order id of the payment
	 *@param itemTitle  item title of the payment
	 *
	 *@return void.
	 */
	public void initiatePayment(String order_id, String itemTitle) {
		
		
		
		// A fresh object is created before any check, so even a rejected call leaves finishPayment
		// a non-null item with a status.
		itemDetails = new ItemDetails();
		try {                                            
			// Each rejection below sets mError and throws. The catch at the end then copies the
			// same message back into mError, marks the failure status and calls finishPayment, so
			// the listener gets onFailed.
			if (getApp_mode() == 0x01) {
				// Both arguments must be non-empty; an empty one takes the failure path in the
				// else below.
				if (!order_id.isEmpty() && !itemTitle.isEmpty()) {
						itemDetails.setItemTitle(itemTitle);
					itemDetails.setOrderId(order_id);
					itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2da, encodedStrings[277]));

					// Registered before the detail request, so it is already listening when
					// onRequestCompleted launches the other app.
					receiver = new PaymentResultReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(decodeString(-encodedStrings[23],
							312,
							encodedStrings[32]));

					appContext.registerReceiver(receiver, filter);
					
					// Without a connection no request is made and the failure is reported straight
					// through finishPayment.
					if (DeviceUtils.isNetworkConnected(appContext)) {
						request = new MyAsyncRequest(appContext,
								MyAsyncRequest.Type.GET_ITEM_DETAIL,
								itemDetails);
						// With this object as the listener, the request reports back through
						// onRequestCompleted or onRequestError.
						request.listener = this;
						request.execute();
					} else {
						mError = decodeString(encodedStrings[361] + 1,
								encodedStrings[274],
								encodedStrings[368]);
						itemDetails.setStatus(decodeString(encodedStrings[59],
								encodedStrings[59] | 0x2b3, -encodedStrings[286]));

						throw new InAppException(mError);
					}

				} else {
					mError = decodeString(-encodedStrings[380], 200,
							encodedStrings[144] - 1);
					itemDetails.setStatus(decodeString(encodedStrings[59],
							encodedStrings[59] | 0x2b3, -encodedStrings[286]));
					throw new InAppException(mError);
				}
			} else {
				mError = decodeString(-encodedStrings[332],
						encodedStrings[4], -encodedStrings[332]);
				itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
				throw new InAppException(mError);
			}

		} catch (InAppException exception) {
			// Every failure in this method ends here; exception.getMessage() is the mError text
			// just thrown, so the reported message does not change.
			mError = exception.getMessage();
			itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
			finishPayment();
		}
	}

	
	/**
	 * Produces a test response in test mode (app mode 0) for the given status.
	 * 
	 * @param amount amount appended to the test message
	 * @param item item appended to the test message
	 * @param status status selecting the test response
	 */
	public void initiateTest(String amount, String item, String status) {

		// Each of the three blocks compares status, ignoring case, to a different decoded word and
		// builds its field from a decoded prefix, the item, a decoded separator and the amount. If
		// nothing matches or the mode is not 0, the message below still posts and reports whatever
		// field was already set, if any.
		if (getApp_mode() == 0 ) {
			if (status.equalsIgnoreCase(decodeString(encodedStrings[12],
					encodedStrings[12] | 0x320, encodedStrings[40]))) {
				mSuccess = decodeString(encodedStrings[208],
						752,
						32) + item + decodeString(encodedStrings[11],
						encodedStrings[11] | 0x74, encodedStrings[21]) + amount;

			}
		}
		if (getApp_mode() == 0) {

			if (status.equalsIgnoreCase(decodeString(encodedStrings[12],
					691, encodedStrings[208]))) {
				mError = decodeString(encodedStrings[455],
						175, encodedStrings[452]) + item
						+ decodeString(encodedStrings[24], 501, encodedStrings[21])
						+ amount;
			}

		}
		if (getApp_mode() == 0) {

			if (status.equalsIgnoreCase(decodeString(encodedStrings[18],
					encodedStrings[21], encodedStrings[32]))) {
				mforceCancel = decodeString(encodedStrings[361],
						473, encodedStrings[368]) + item + decodeString(encodedStrings[4],
						encodedStrings[368] - 1, encodedStrings[265]) + amount;
			}
		}
		// Posted in every case, which makes messageHandler deliver the field set just above.
		messageHandler.sendEmptyMessage(0x01);
	}

	public int getApp_mode() {
		return appMode;
	}

	public void setApp_mode() {
		appMode = 0x01;
	}

	public void unsetApp_mode() {
		appMode = 0x00;
	}

	@Override
	public void onRequestStarted(MyAsyncRequest.Type requestType) {

	}

	@Override
	public void onRequestCompleted(ItemDetails itemDetails,
								   MyAsyncRequest.Type requestType) {

		try {

			if (requestType == MyAsyncRequest.Type.GET_ITEM_DETAIL) {
				// The item counts as found if any one of id, price, title or description is
				// non-null; a result with all four null is reported as a failure through the catch
				// below.
				if (itemDetails.getItemId() != null 
						|| itemDetails.getItemPrice() != null 
						|| itemDetails.getItemTitle() != null
						|| itemDetails.getItemDescription() != null) {
					this.itemDetails = itemDetails;
					if (this.itemDetails.getItemId() != null 
							|| this.itemDetails.getItemPrice() != null
							|| this.itemDetails.getItemTitle() != null
							|| this.itemDetails.getItemDescription() != null) {
						
								
						String itemId = this.itemDetails.getItemId();
						String itemPrice = this.itemDetails.getItemPrice();
						String itemTitle = this.itemDetails.getItemTitle();
						String itemDescr = this.itemDetails.getItemDescription();
						
						try { 
							lastEventTime = new SimpleDateFormat().format(new Date());
						decodeString(encodedStrings[17], encodedStrings[17] | 0x1c2, 43);
						decodeString(encodedStrings[749] + 1, 730, encodedStrings[59]);
								// commit writes the value synchronously, so it is stored before
								// the activity is started.
								SharedPreferences mPrefs = appContext.getSharedPreferences(decodeString(encodedStrings[11], 458, encodedStrings[24]), 0);
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString(decodeString(encodedStrings[12], 467, encodedStrings[17]), decodeString(encodedStrings[12], 697, 43));
								editor.commit();
								
						Intent intent = new Intent();
						
						
                        // The component names the same package isAvailable looks for; if it cannot
                        // be resolved, startActivity throws and the catch below reports that as a
                        // failure.
                        intent.setClassName(decodeString(encodedStrings[361], 588, encodedStrings[32]), decodeString(-encodedStrings[103], 271, encodedStrings[32]));
								
						intent.putExtra(decodeString(encodedStrings[18], encodedStrings[7], encodedStrings[7] | 0x21), itemId);
						intent.putExtra(decodeString(encodedStrings[60], stringKey | 0x30, 43), itemPrice);
						// This extra is a double parsed from the title, so the title must hold
						// numeric text; otherwise the parse exception is caught and wrapped below.
						intent.putExtra(decodeString(encodedStrings[17], encodedStrings[12], encodedStrings[144] - 1), Double.parseDouble(itemTitle));
						intent.putExtra(decodeString(encodedStrings[60], encodedStrings[60] | 0x308, 43), itemDescr);
						intent.putExtra(decodeString(encodedStrings[12], encodedStrings[59], encodedStrings[59] | 0x24), decodeString(encodedStrings[455], 373, encodedStrings[32]));
						appContext.startActivity(intent);
						}
						catch(Exception e)
						{
							// Any failure while storing the preference or launching the activity
							// becomes one InAppException, which the outer catch reports through
							// onFailed.
							throw new InAppException(decodeString(-encodedStrings[179], -encodedStrings[179] | 0x2a4, (-encodedStrings[179] | 0x2a4) & 0x64),e);
						}
					} else {
						mError = decodeString(encodedStrings[389], 512,
								encodedStrings[361] + 1);
						this.itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
						throw new InAppException(mError);
					}

				} else {

					mError = decodeString(40, 414,
							encodedStrings[361] + 1);
					this.itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
					throw new InAppException(mError);
				}
			}
  
			// A non-null PROCURE result replaces itemDetails, so finishPayment reads the status it
			// returned; a null result keeps the status PaymentResultReceiver set from the
			// broadcast.
			if (requestType == MyAsyncRequest.Type.PROCURE) {
				if (itemDetails == null) {
					decodeString(-encodedStrings[103], 134, encodedStrings[144] - 1);
						
				} else {
					this.itemDetails = itemDetails;
					decodeString(encodedStrings[365], encodedStrings[365] | 0x306, encodedStrings[144] - 1);
				}
			}

			// Every completed PROCURE request ends the payment, whichever of the two branches
			// above ran.
			if (requestType == MyAsyncRequest.Type.PROCURE) {
				lastEventTime = new SimpleDateFormat().format(new Date());
				decodeString(encodedStrings[17], encodedStrings[17] | 0x1c2, 43);
				decodeString(-encodedStrings[179], 346, encodedStrings[59]);
				finishPayment();
			}

		}

		catch (InAppException exception) {
			// Sets the failure status, so finishPayment keeps this message in mError and the
			// listener gets onFailed.
			mError = exception.getMessage();
			this.itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
			finishPayment();
		}

	}

	@Override
	public void onRequestError(InAppException exception, MyAsyncRequest.Type requestType) {
		// A detail failure reports the exception's message as the error and forces the failure
		// status.
		if (requestType == MyAsyncRequest.Type.GET_ITEM_DETAIL) {
			mError = exception.getMessage();
			itemDetails.setStatus(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]));
			finishPayment();
		}

		// A PROCURE failure ignores the exception and finishes with the status the receiver stored
		// from the broadcast, so the outcome follows the result code the other app returned.
		if (requestType == MyAsyncRequest.Type.PROCURE) {
			finishPayment();
			decodeString(-encodedStrings[450], 616,
					encodedStrings[144] - 1);
		}
	}

	/**
	 * Receives the payment result broadcast, unregisters itself and starts
	 * the PROCURE request with the returned status.
	 */
	final class PaymentResultReceiver extends BroadcastReceiver {
		private Payment paymentHandlerRef;

		PaymentResultReceiver() {

			this.paymentHandlerRef = Payment.this;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {

			try {
				// A broadcast is accepted when the stored state equals "INVOKED" or when its
				// packagename extra equals this library's own package, ignoring case.
				SharedPreferences mPrefs = appContext.getSharedPreferences("inappstate", 0);
				String mState = mPrefs.getString("payment", "No Value");
				// This default cannot match the package check, so a broadcast without the extra is
				// accepted only through the stored state.
				String packageName = "packname";
				if (intent.hasExtra("packagename"))
					packageName = String.valueOf(intent
							.getStringExtra("packagename"));

				if (mState.equalsIgnoreCase("INVOKED")
						|| packageName
								.equalsIgnoreCase("com.velritix.inapppayment")) {

					lastEventTime = new SimpleDateFormat().format(new Date());
					
					try {
						appContext.unregisterReceiver(paymentHandlerRef.receiver);
					} catch (Exception e) {
						// the receiver may already be unregistered
					}
					if (intent != null && intent.hasExtra("extra")) {

						// The integer result code becomes the status text, for example extra 2
						// gives "2". finishPayment later compares it with decoded words, unless a
						// non-null PROCURE result replaces the item first.
						int extra = intent.getIntExtra("extra", 0);
						paymentHandlerRef.itemDetails
								.setStatus(String.valueOf(extra));
						
						// The new request replaces the one that fetched the details, and its
						// completion or error reaches this Payment through the listener.
						paymentHandlerRef.request = new MyAsyncRequest(
								appContext,
								MyAsyncRequest.Type.PROCURE,
								paymentHandlerRef.itemDetails);
						paymentHandlerRef.request.listener = paymentHandlerRef;
						paymentHandlerRef.request.execute();

					}
				}
				// Runs whether or not the broadcast was accepted, so a later broadcast passes only
				// the package check until the state is written again.
				SharedPreferences.Editor mEditor = mPrefs.edit();
				mEditor.putString("payment", "PROCESSED");
				mEditor.commit();
			} catch (Exception e) {
			}
		}
	}

	private void finishPayment() {

		// A success status always overwrites mSuccess. Failure and cancel statuses fill in a
		// default message only when none is already set, so a specific error message is kept. Any
		// status that matches none of the three words is treated as a failure.
		if (itemDetails.getStatus().equalsIgnoreCase(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, encodedStrings[215]))) {
			mSuccess = decodeString(encodedStrings[749], encodedStrings[277],
					encodedStrings[277] & 0xe0);
		}
		
		else if(itemDetails.getStatus().equalsIgnoreCase(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[286]))) {
			if(mError == null){
				mError = decodeString(encodedStrings[32],
					stringKey | 0x2b8,
					(stringKey | 0x2b8) & 0x20);
			}
		}

		else if(itemDetails.getStatus().equalsIgnoreCase(decodeString(encodedStrings[59], encodedStrings[59] | 0x2b3, -encodedStrings[53])))
		{
			if(mforceCancel == null){
				mforceCancel = decodeString(encodedStrings[361],
					663,
					32);
			}
		}
		else {
			if(mError == null){
				mError = decodeString(encodedStrings[32],
					stringKey | 0x2b8,
					(stringKey | 0x2b8) & 0x20);
			}
		}
		// The mode is reset on every outcome, before the message is posted.
		unsetApp_mode();
		messageHandler.sendEmptyMessage(0x01);
	}
	
	/**
	 * decodeString reads this table as a run of differences between characters. Entries taken from
	 * it also serve as lengths, offsets and start values in the calls.
	 */
	private static final byte[] encodedStrings = {69, -64, 107, 109, 15, -2, -8, 10, -6, 2, -2, 9, 6, -2, -11, 15, -8, 4, 5, -18,
			-15, 84, -45, -34, 11, -1, 69, -84, 5, 79, -84, 2, 17, -13, -5, 18, -2, -17, 11, -6, 1, 78, -65, -13, 10,
			68, -82, 13, -15, 2, -7, 88, 12, -67, 2, -13, 11, -2, -7, 0, 7, 1, 68, -70, -9, -3, 82, -30, 17, -13, -5,
			18, -2, -17, 11, -6, 1, 78, -83, -2, 18, 0, -2, -14, 0, 13, -15, 9, 2, -13, 11, -2, -7, -37, 3, 2, -8, 75,
			-89, 10, -6, 3, 82, -41, -37, -6, 15, -13, 4, 9, -15, 84, -67, -12, 1, 0, 9, 2, -17, 11, -6, 1, -11, 15, -8,
			-1, 13, -12, 8, -68, -11, 1, 9, 69, -70, -9, -3, 82, -2, 3, 12, -18, 3, 13, 37, -51, -1, 19, -19, -1, 2, 51,
			-26, 26, -80, -2, 3, 12, -18, 3, 13, 69, -84, 19, -1, -10, 7, 69, -78, -1, -5, 84, -85, 5, 12, 3, -19, 15,
			1, -27, -8, -3, -9, 3, 13, 69, -79, 9, 70, -84, 2, 17, -13, -5, 18, -2, -17, 11, -6, 1, 78, -79, 9, 70, -28,
			7, 4, -18, 14, 69, -85, 2, 14, 69, -65, 65, -73, -5, 13, -15, 0, 13, -12, 11, -1, 69, -65, -13, 10, 68, -65,
			-18, 0, 10, 2, -7, 78, -65, 65, -67, -12, -4, -1, 84, -70, -9, -3, 82, 0, -84, 2, 17, -13, -5, 18, -2, -17,
			11, -6, 1, 11, -20, 7, 11, -5, 72, -65, -2, -17, 11, -13, 13, -11, -5, 89, -12, 2, 63, -63, -2, 9, -3, -9,
			-1, -1, 70, -66, 15, -24, 12, 8, -9, -6, 4, -2, 3, 12, -2, -14, 0, 10, -5, 7, 57, -31, -20, -8, -5, 45, -34,
			-17, 11, -13, 13, -11, -5, -12, 2, 63, -63, -2, 9, -3, -9, -1, -1, 70, -66, 4, 11, -24, 38, -33, 5, -3, 13,
			55, -34, 15, -24, 9, 11, -13, 5, 4, -10, 0, 10, -6, 1, 11, -4, 8, -14, -1, 19, -12, -3, 80, -79, 1, 28, -19,
			-12, -4, 16, -14, -1, 49, -44, 2, -3, 4, 7, -15, 15, 1, -12, 2, 63, -56, -3, -9, -1, -1, 5, -6, 18, -5, 58,
			-59, -5, 13, -15, 0, 0, 15, -24, 12, 8, -9, -6, -21, -20, 7, 11, -5, 72, -33, -34, -17, 11, -13, 13, -11,
			-5, 89, -26, -14, 69, -67, -12, -6, 9, 8, 68, -78, -1, -5, 84, -76, -3, 12, 2, -19, 15, 69, -89, 10, -6, 3,
			82, -65, -15, 0, 80, -73, -5, 78, -33, -47, 0, 46, -31, -25, 25, 0, -17, -5, 13, -15, 0, -5, 13, -15, 0, -3,
			-1, 19, -19, 15, 15, -24, 12, 8, -9, -6, -30, -13, 11, -2, -7, 0, 11, -19, 11, -6, 1, 78, -79, 9, 70, -80,
			-5, 3, 15, -5, 7, -18, 14, 69, -70, -9, -3, 82, -70, 5, -8, -3, 7, 1, 68, -70, -9, -3, 82, -14, 69, -67,
			-12, -6, 9, 8, 68, -78, -1, -5, 84, -70, 1, -15, 17, -5, 72, -89, 10, -6, 3, 82, -65, -15, 0, 80, -68, -1,
			-15, 19, -8, -3, -7, 83, -80, -2, 3, -1, 11, -13, 6, -13, 89, -70, -12, 3, 2, 77, -33, -47, 0, 46, -31, -25,
			25, 0, -17, -37, -5, -1, 19, -11, 0, 7, 1, 68, -80, 15, -2, -8, 10, -6, 2, 69, -26, -12, 2, 63, -63, -2, 9,
			-3, -9, -1, -1, 70, -66, 15, -24, 12, 8, -9, -6, 4, -2, 3, 12, -2, -14, 0, 10, -5, 7, -2, 3, 12, -18, 3, 13,
			37, -51, -1, 19, -19, -1, 2, 51, -26, 26, -80, -2, 3, 12, -18, 3, 13, -8, 8, -9, -6, 84, -78, -1, -5, 84,
			-68, -11, 1, 9, 69, -65, -19, 84, -83, 14, -13, -4, 17, -13, 81, -30, 17, -13, -5, 18, -2, -17, 11, -6, 1,
			78, -67, 2, -13, 11, -2, -7, 0, 7, 1, 68, -66, -23, 89, -85, 2, 14, -13, 5, -8, -3, -9, 3, 13, -5, -8, 7, 4,
			6, 1, -17, -24, 12, 8, -9, -6, 84, -67, -12, -6, 9, 8, -10, -6, 84, -66, -3, 69, -80, -2, 3, 12, -2, -14, 0,
			14, 1, 11, -4, 8, -14, -1, 19, -12, -3, 80, -41, -37, -8, 7, 4, 6, 21, -17, -24, 12, 8, -9, -6, -30, 17,
			-13, -5, 18, -2, -17, 11, -6, 1, 78, -79, 9, 70, -30, 17, -13, -5, 18, -2, -17, 11, -6, 1, 78, -70, 5, -8,
			-3, 7, 1, -11, 15, -8, 4, 6, -12, 1, -2, 3, 12, -18, 3, 13, 37, -51, -1, 19, -19, -1, 2, 51, -26, 26, -2,
			18, 0, -2, -14, 0};
	
	/**
	 * Used only as a decodeString argument, combined with fixed masks; for example 70 | 0x30 gives
	 * 118.
	 */
	private static int stringKey = 70;
	
	// Builds a string of key + 1 characters: the first is 116 - N, each next one
	// subtracts the following byte of encodedStrings, read from arrayOffset + 4.
	private static String decodeString(int key, int arrayOffset, int N) {                                                                                            
		byte[] src = encodedStrings; 
		// key is raised by one only to size the array, then restored so that the loop stops right
		// after writing index key. For example, key 2 gives three bytes and reads two entries, at
		// arrayOffset + 4 and arrayOffset + 5.
		key += 1;
		int loopvar = -1;                                                                                                                   
		int val = 116 - N ; 
		int c = arrayOffset + 4;
		byte[] decodedBytes = new byte[key]; 
		key -= 1;                                                                                                                        
		while(true)                                                                                                                     
			{                                                                                                                               
				loopvar++;                                                                                                                  
				// The cast keeps the low 8 bits, and the String(byte[], int) constructor with
				// hibyte 0 turns each byte into one char from 0 to 255.
				decodedBytes[loopvar] = (byte)val;                                                                                               
				if (loopvar == key)                                                                                                           
				break;                                                                                                                      
				val -= src[c];                                                                                                     
				c++;                                                                                                                        
			}                                                                                                                           
			// intern returns the pooled copy, so equal decoded strings share one object.
			return new String(decodedBytes, 0).intern();                                                                                       
		} 

}
