/*
 * Reports whether any network is connected, and builds an encrypted hardware identifier from the
 * telephony device id, or the Wi-Fi MAC address when that id is null, joined with the device
 * model.
 */
package com.velritix.inapppayment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

final class DeviceUtils 
{
	protected static boolean isNetworkConnected(Context context)
	{
	    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if(conMan != null)
	    {
	    	NetworkInfo[] infoList = conMan.getAllNetworkInfo();
	    	if (infoList != null)
	    	{
	    		// Returns true at the first network in the CONNECTED state, and false when none is
	    		// connected or the service or list is null.
	    		for (int i = 0; i < infoList.length; i++)
	    			if (infoList[i].getState() == NetworkInfo.State.CONNECTED)
	    				return true;
	    	}
	    }
	    
		return false;	
	}
	
	protected static String getHardwareId(Context context) throws InAppException 
	{		
		String hardwareId = "";

		String model = Build.MODEL;
		
		try 
		{
			String device_id = "";
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager.getDeviceId() != null)
				device_id = telephonyManager.getDeviceId();
			else
			{
				// If telephonyManager.getDeviceId() is null, put MAC as hardwareID
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				device_id = wifiInfo.getMacAddress();
			}
			
			// For example, an id "X" and a model "M" give "X|M" before encryption.
			hardwareId = String.format(device_id + "|%s", model);
			
			hardwareId = UrlEncryptor.encrypt(hardwareId);
		}
		catch (Exception ex) 
		{
			// Any exception from the service lookups, formatting or encryption surfaces as
			// InAppException with the cause attached.
			throw new InAppException("Failed to generate hardwareID", ex);
		}
		
		return hardwareId;
	}
	
}
