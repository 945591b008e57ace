package com.fenmetec.filetransferjupiter;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Switches the phone's hotspot through WifiManager's hidden methods, which are looked up by name.
 * Where the platform has no such method, or the call throws, nothing changes.
 */
public class WifiApController {
	private final WifiManager wifiManager;

	private WifiApController(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public static WifiApController getInstance(WifiManager wifiManager) {
		return new WifiApController(wifiManager);
	}

	/** The hotspot's current configuration, or null where it can't be read. */
	public WifiConfiguration getConfig() {
		return (WifiConfiguration) invoke("getWifiApConfiguration");
	}

	/** Turns the hotspot on or off with the given configuration; true when the platform agreed. */
	public boolean setApEnabled(WifiConfiguration config, boolean enabled) {
		return Boolean.TRUE.equals(invoke("setWifiApEnabled", config, enabled));
	}

	private Object invoke(String name, Object... args) {
		try {
			for (Method method : wifiManager.getClass().getDeclaredMethods()) {
				if (method.getName().equals(name)
						&& method.getParameterTypes().length == args.length) {
					return method.invoke(wifiManager, args);
				}
			}
		} catch (Exception e) {
			Log.d("WifiApController", name + " failed", e);
		}
		return null;
	}
}
