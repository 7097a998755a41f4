/*
 * Static helpers for the device's network. Connection type and state come from
 * ConnectivityManager, MAC and IP addresses from NetworkInterface, and mask, gateway and DNS from
 * Wi-Fi DHCP info or, for Ethernet, from dhcp.eth0 system properties. IPv4 and IPv6 addresses are
 * cached in static fields that getIPAddress and the setters share. Wi-Fi and Ethernet can be
 * switched on or off, Ethernet through reflection on the "ethernet" system service. attemptReset
 * uses both switches on a background thread to cycle whichever link is available when nothing is
 * connected.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

	/**
	 * Once one of these is non-empty, getIPAddress returns it without scanning again; only the
	 * setters or a later scan replace it.
	 */
	private static String ipAddress4, ipAddress6;
	
	/**
	 * Returned by getMask, getGateway and getDns when there is no active network or the type is
	 * neither Wi-Fi nor Ethernet, and used as the default for a missing Ethernet property.
	 */
	public static final String UNAVAILABLE = "Unavailable";

	private NetworkUtils() {
	}
	
	public static String getNetworkTypeName(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo != null) {
			return networkInfo.getTypeName();
		}
		return null;
	}

	/**
	 * Compares the active network's type name with "wifi", ignoring case. With no active network
	 * the name is null and the result is false.
	 */
	public static boolean isWIFI(Context context) {
		try{
			boolean isWIFI = false;
			String name = getNetworkTypeName(context);
			if(name != null && name.equalsIgnoreCase("wifi")) {
				isWIFI = true;
			}
			return isWIFI;
		}catch (Exception x){
			L.i("error in getting iswifi::"+x.getMessage());
			return false;
		}
	}
	
	public static int getNetworkType(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		if (networkInfo != null) {
			return networkInfo.getType();
		}
		// Used when there is no active network.
		return ConnectivityManager.TYPE_DUMMY;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Returns null when no network is active, which every caller in this class checks for.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Get MAC address of the named interface, or of the first interface when no name is given
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			// With a name given, other named interfaces are skipped, but an interface whose name
			// is null is not skipped and can match.
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null && intf.getName() != null
						&& !intf.getName().equalsIgnoreCase(interfaceName)) {
					continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// An interface without a hardware address ends the search with "" instead of
				// moving on to the next interface.
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits and a colon; the trailing colon is
				// then removed, giving a form like "00:1A:2B:3C:4D:5E".
				for (byte aMac : mac)
					buf.append(String.format("%02X:", aMac));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
			L.e("Error", ex);
		}
		return "";
	}

	/**
	 * Get IP address from a non-loopback interface
	 * 
	 * @param useIPv4
	 *            true=return ipv4, false=return ipv6
	 * @return address or empty string
	 */
	public static String getIPAddress(boolean useIPv4) {
		// Cache hit: no interfaces are scanned.
		if(useIPv4 && !TextUtils.isEmpty(ipAddress4))
			return ipAddress4;
		if(!useIPv4 && !TextUtils.isEmpty(ipAddress6))
			return ipAddress6;
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			
			// Every matching address overwrites the cache, so the last match in enumeration order
			// wins, not the first.
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						if (addr instanceof Inet4Address || addr instanceof Inet6Address) {
							String sAddr = addr.getHostAddress()
									.toUpperCase();
							// An address counts as IPv4 only if it is an Inet4Address and its text
							// also resolves through Inet4Address.getByName.
							boolean isIPv4 = addr instanceof Inet4Address && isValidIp4Address(sAddr);
							
							if (useIPv4) {
								if (isIPv4)
									ipAddress4 = sAddr;
							} else {
								if (!isIPv4) {
									int delim = sAddr.indexOf('%'); // drop
																	// ip6
																	// zone
																	// suffix
									ipAddress6 = delim < 0 ? sAddr : sAddr
											.substring(0, delim);
								}
							}
							continue;
						}
					}
				}
			}

		} catch (Exception ex) {
			L.e("Error", ex);
		}
		// If the scan found nothing, the method returns "" and the cache stays empty, so the next
		// call scans again.
		if(useIPv4 && !TextUtils.isEmpty(ipAddress4))
			return ipAddress4;
		if(!useIPv4 && !TextUtils.isEmpty(ipAddress6))
			return ipAddress6;

		return "";
	}

	private static boolean isValidIp4Address(String ipv4) {
		try {
			return Inet4Address.getByName(ipv4) != null;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	private static boolean isValidIp6Address(String ipv6) {
		try {
			return Inet6Address.getByName(ipv6) != null;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Wi-Fi reads the netmask integer from DhcpInfo and formats it as a dotted quad. Ethernet
	 * reads the dhcp.eth0.mask property. Wi-Fi without DHCP info falls through to UNAVAILABLE.
	 */
	public static String getMask(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(networkInfo==null) return UNAVAILABLE;
		
		int type = networkInfo.getType();
		switch(type){
		case ConnectivityManager.TYPE_WIFI: {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if(wm!=null){
				DhcpInfo dhcpInfo = wm.getDhcpInfo();
				if (dhcpInfo != null) 
					return Formatter.formatIpAddress(dhcpInfo.netmask);
			}
			break;
		} case ConnectivityManager.TYPE_ETHERNET: {
			return SystemPropertiesProxy.get(context, "dhcp.eth0.mask", UNAVAILABLE);
		}}
		
		return UNAVAILABLE;
	}
	
	/**
	 * Follows the same Wi-Fi or Ethernet split as getMask, using the DHCP gateway or the
	 * dhcp.eth0.gateway property.
	 */
	public static String getGateway(Context context) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(networkInfo==null) return UNAVAILABLE; 
		
		int type = networkInfo.getType();
		switch(type){
		case ConnectivityManager.TYPE_WIFI: {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if(wm!=null){
				DhcpInfo dhcpInfo = wm.getDhcpInfo();
				if (dhcpInfo != null) 
					return Formatter.formatIpAddress(dhcpInfo.gateway);
			}
			break;
		} case ConnectivityManager.TYPE_ETHERNET: {
			return SystemPropertiesProxy.get(context, "dhcp.eth0.gateway", UNAVAILABLE);
		}}
		
		return UNAVAILABLE;
	}
	
	/**
	 * isDns1 selects dns1 or dns2 from Wi-Fi DHCP info, or the dhcp.eth0.dns1 or dhcp.eth0.dns2
	 * property for Ethernet.
	 */
	public static String getDns(Context context, boolean isDns1) {
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(networkInfo==null) return UNAVAILABLE;
		
		int type = networkInfo.getType();
		switch(type)
		{
		case ConnectivityManager.TYPE_WIFI: {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if(wm!=null){
				DhcpInfo dhcpInfo = wm.getDhcpInfo();
				if (dhcpInfo != null) 
					return Formatter
						.formatIpAddress(isDns1 ? dhcpInfo.dns1 : dhcpInfo.dns2);
			}
			break;
		} case ConnectivityManager.TYPE_ETHERNET: {
			return SystemPropertiesProxy.get(context, 
					String.format("dhcp.eth0.dns%d", isDns1 ? 1 : 2), UNAVAILABLE);
		}}
		
		return UNAVAILABLE;
	}
	
	/**
	 * setWifiEnabled is called only when the current state differs from the requested one.
	 */
	public static void enableWifi(Context context, boolean enable){
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(enable && !wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);
			if(!enable && wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(false);
		} catch (Exception ex) {
			L.e("Error", ex);
		} 
	}

	/**
	 * Looks up EthernetManager by reflection, treats an interface state of 1 as up, and calls
	 * setEthernetEnabled only when the state must change. Failures are logged, not thrown.
	 */
	public static void enableLAN(Context context, boolean enable) {
		try {
			Class<?> ethernetManagerClass = null;
			try {
				ethernetManagerClass = Class
						.forName("android.net.ethernet.EthernetManager");
			} catch (ClassNotFoundException cnfe) {
				L.e("enableLAN: " + cnfe.getMessage());
			}
			Object ethernetManager = context
					.getSystemService("ethernet");
			Method getEthernetIfaceState = ethernetManagerClass
					.getMethod("getEthernetIfaceState");
			boolean ethIfaceUp = ((Integer) getEthernetIfaceState
					.invoke(ethernetManager)) == 1;
			Method setEthernetEnabled = null;
			try {
				setEthernetEnabled = ethernetManagerClass.getMethod(
						"setEthernetEnabled", boolean.class);
			} catch (NoSuchMethodException nsme) {
				L.e("enableLAN: " + nsme.getMessage());
			}
			setEthernetEnabled.setAccessible(true);
			try {
				if (enable && !ethIfaceUp)
					setEthernetEnabled.invoke(ethernetManager,new Boolean(true));
				if (!enable && ethIfaceUp)
					setEthernetEnabled.invoke(ethernetManager, new Boolean(false));
			} catch (IllegalArgumentException nsme) {
				L.e("enableLAN: " + nsme.getMessage());
			} catch (IllegalAccessException nsme) {
				L.e("enableLAN: " + nsme.getMessage());
			} catch (InvocationTargetException nsme) {
				L.e("enableLAN: " + nsme.getMessage());
			}
		} catch (Exception nsme) {
			Log.e("enableLAN: ", nsme.getMessage());
		}
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (conman != null && conman.getActiveNetworkInfo() != null && conman
				.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	/**
	 * Runs the netcfg command and scans its output. An eth0 line counts as up if it contains "UP"
	 * anywhere. With no eth0 line, or if the command fails, the result is false.
	 */
	public static boolean isLanOn() {
		BufferedReader reader = null;
		try {
			boolean isEthOn = false;
			Process p = Runtime.getRuntime().exec("netcfg");
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str;
			// the last eth0 line decides the state
			while ((str = reader.readLine()) != null) {
				if (str.contains("eth0")) {
					if (str.contains("UP")) {
						isEthOn =  true;
					} else {
						isEthOn =  false;
					}
				}
			}
			reader.close();
			L.e("isEthOn: " + isEthOn);
			return isEthOn;
		} catch (Exception e) {
			L.e("Runtime Error: " + e);
			return false;
		}
	}
	
	/**
	 * Returns at once; the thread first waits pause seconds and does nothing if a network is
	 * already connected. Otherwise it cycles Wi-Fi if available, or else Ethernet, with another
	 * pause between off and on. With pause 5 the link is back after about 10 seconds.
	 */
	public static void attemptReset(final Context context, final int pause) {
		Thread resetLan = new Thread() {
			@Override
			public void run() {
				try {
					sleep(pause * 1000);
					ConnectivityManager net = (ConnectivityManager) 
							context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = net.getActiveNetworkInfo();
					if(ni!=null && ni.isConnected()) 
						return;
					ni = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (ni != null && ni.isAvailable()) {
						L.v("attemptReset.Thread: WIFI found, disabling.");
						enableWifi(context, false);
						sleep(pause * 1000);
						L.v("attemptReset.Thread: WIFI found, enabling.");
						enableWifi(context, true);
						return;
					}
					ni = net.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
					if (ni != null && ni.isAvailable()) {
						L.v("attemptReset.Thread: ETHERNET found, disabling.");
						enableLAN(context, false);
						sleep(pause * 1000);
						L.v("attemptReset.Thread: ETHERNET found, enabling.");
						enableLAN(context, true);
						return;
					}
				} catch (InterruptedException ex) {
					L.e("attemptReset.Thread: ", ex);
				}
			}
		};
		resetLan.start();
	}
	
	public static boolean isSimSupport(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any SIM state other than absent, including unknown, counts as supported.
		return tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * Replaces the cached IPv6 address. Null or "" makes the next getIPAddress(false) scan again.
	 */
	public static void setIpAddress6(String ipAddress6) {
		NetworkUtils.ipAddress6 = ipAddress6;
	}

	/**
	 * Replaces the cached IPv4 address. Null or "" makes the next getIPAddress(true) scan again.
	 */
	public static void setIpAddress4(String ipAddress4) {
		NetworkUtils.ipAddress4 = ipAddress4;
	}
	
	public static boolean isIPPrivate() {
		return false;
	}
	
}
