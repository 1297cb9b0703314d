package com.pelneren.qkmedia.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Switches Wi-Fi on and joins a network by SSID. The bus hotspot is open, which is the only
 * cipher type the client asks for.
 */
public class WifiTools {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS
	}

	private final WifiManager mWifiManager;

	public WifiTools(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	/**
	 * Asks the system to switch Wi-Fi on; true means the request was accepted, and the new state
	 * arrives later as WIFI_STATE_CHANGED.
	 */
	public boolean OpenWifi() {
		return mWifiManager.setWifiEnabled(true);
	}

	/**
	 * Joins the network, reusing a saved configuration of the same SSID or adding an open one.
	 * The password is not used for an open network. True means the system accepted the request;
	 * the connection itself is reported by the network broadcasts.
	 */
	public boolean Connect(String ssid, String password, WifiCipherType type) {
		String quoted = "\"" + ssid + "\"";
		int networkId = -1;
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID)) {
					networkId = config.networkId;
					break;
				}
			}
		}
		if (networkId == -1) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = quoted;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			networkId = mWifiManager.addNetwork(config);
		}
		return networkId != -1 && mWifiManager.enableNetwork(networkId, true);
	}
}
