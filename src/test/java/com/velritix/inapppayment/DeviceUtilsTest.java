/*
 * Checks that DeviceUtils.getHardwareId turns a shadowed telephony device ID into a non-empty
 * string without the raw digits. It also checks that with no TelephonyManager the call throws
 * InAppException, keeping a fixed message and a cause.
 */
package com.velritix.inapppayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

	@Test
	public void hardwareIdIsEncryptedAndItsFailureKeepsMessageAndCause() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		String id = DeviceUtils.getHardwareId(app);
		assertFalse(id.isEmpty());
		assertFalse(id.contains("356938035643809"));

		Context noTelephony = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				// Only the telephony lookup yields null, so the failure must come from that path.
				return Context.TELEPHONY_SERVICE.equals(name) ? null : super.getSystemService(name);
			}
		};
		try {
			DeviceUtils.getHardwareId(noTelephony);
			// The AssertionError from fail() is not an InAppException, so it escapes the catch and
			// fails the test if no exception came.
			fail();
		} catch (InAppException e) {
			assertEquals("Failed to generate hardwareID", e.getMessage());
			assertNotNull(e.getCause());
		}
	}
}
