/*
 * Runs the same connection checks as the general checker, except that checkAllConnection counts
 * only Wi-Fi.
 */
package paid.com.didueattherat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheckerForWifiOnly {
	private ConnectivityManager cm = null;
	private NetworkInfo wifiInfo = null;
	private NetworkInfo moblieInfo = null;
	public ConnectionCheckerForWifiOnly(Context _context) {
		cm = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		moblieInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}
	public boolean checkWiFiConnection() {
		return wifiInfo.isConnected();
	}
	public boolean checkWifiAvailable() {
		return wifiInfo.isAvailable();
	}
	public boolean checkMOBILEConnection() {
		return moblieInfo.isConnected();
	}
	public boolean checkMOBILEAvailable() {
		return moblieInfo.isAvailable();
	}
	
	/**
	 * Returns 1 only when Wi-Fi is connected. If the Wi-Fi info is null, the exception is
	 * swallowed and the initial 0 is returned, so mobile data never counts here.
	 */
	public int checkAllConnection() {
		// Wifi mode
		int connected = 0;
		try{
			
			if(wifiInfo.isConnected()==true){
				//wifi connect check
				connected = 1;
			}
			
		}catch(NullPointerException a){
		} 
		return connected;
	}
}
