/*
 * Reports whether the device has a usable network connection, using NetworkInfo objects for Wi-Fi
 * and mobile that are fetched once in the constructor. The boolean checks read those stored
 * objects directly. checkAllConnection combines Wi-Fi, mobile and WiMAX into a single 1 or 0
 * result, and it falls back step by step when a network type has no info.
 */
package paid.com.didueattherat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker {
	private ConnectivityManager cm = null;
	private NetworkInfo wifiInfo = null;
	private NetworkInfo moblieInfo = null;
	public ConnectionChecker(Context _context) {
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
	 * Returns 1 if any checked network is connected, else 0. A null NetworkInfo throws, and each
	 * catch retries with fewer types. For example, with Wi-Fi off and no mobile info, the first
	 * two attempts throw on the mobile check and the last returns 0 from Wi-Fi alone.
	 */
	public int checkAllConnection(){
		int connected = 0;
		try{
			if(wifiInfo.isConnected()==true){
				// wifi connected
				connected = 1;
			}else if(moblieInfo.isConnected()==true){
				//only moblie connected 
				connected = 1;
			}else if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected()==true){
				// only wimax connected
				connected = 1;
			}else{
				// none
				connected = 0;
			}
		}catch(NullPointerException e){
			try{
				
				if(wifiInfo.isConnected()==true){
					// wifi connected
					connected = 1;
				}else if(moblieInfo.isConnected()==true){
					// only moblie
					connected = 1;
				}else{
					// none
					connected = 0;
				}
			}catch(NullPointerException a){

				if(wifiInfo.isConnected()==true){

					// wifi only
					connected = 1;
				}else{
					// none
					connected = 0;
				}
				
			} 
		} 
		return connected;
	}
}
