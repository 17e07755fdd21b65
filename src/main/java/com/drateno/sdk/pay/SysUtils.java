/*
 * Finds a dotted IPv4 address for the device. getIP takes the Wi-Fi connection's address when
 * Wi-Fi is connected; otherwise it takes the first non-loopback IPv4 address across the network
 * interfaces, with a fixed fallback.
 */
package com.drateno.sdk.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drateno.sdk.kit.YLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class SysUtils {
	/**
	 * <p>是否存在连接的wifi</p>
	 *
	 * @return boolean
	 */
	public static boolean isWifiConnected(Context context) {
		// A null context or missing Wi-Fi network info counts as not connected.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <p>获取ip</p>
	 *
	 * @return String
	 */
	public static String getIP(Context context) {
		if (SysUtils.isWifiConnected(context)) {
			// WIFI接入的IP
			return getLocalIpAddress(context);
		} else {
			// 移动网络的IP
			return getIpAddress();
		}
	}

	/**
	 * <p>获取WiFi IP</p>
	 *
	 * @return String
	 */
	private static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return intToIp(wifiInfo.getIpAddress());
	}

	/**
	 * <p>获取移动网络的IP</p>
	 *
	 * @return String
	 */
	public static String getIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Interfaces and addresses are taken in enumeration order, so with several
					// IPv4 interfaces the first match wins.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned when no address qualifies or the enumeration throws.
		return "10.0.2.2";
	}

	/**
	 * <p>把整型IP格式化</p>
	 *
	 * @return String
	 */
	private static String intToIp(int ipAddress) {
		YLog.i("getIp, ip format, ipAddress = " + ipAddress);
		// The low byte becomes the first octet, so bytes are read low to high; e.g. 0x0501A8C0
		// gives 192.168.1.5. Shift binds tighter than &, and masking with 0xFF cancels sign
		// extension.
		String ip = String.format("%d.%d.%d.%d", ipAddress & 0xFF, 0xFF & ipAddress >> 8, 0xFF & ipAddress >> 16, 0xFF & ipAddress >> 24);
		YLog.i("getIp, ip format result = " + ip);
		return ip;
	}
}
