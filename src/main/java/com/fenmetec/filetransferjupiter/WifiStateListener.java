package com.fenmetec.filetransferjupiter;

/**
 * Listens for changes of the Wi-Fi state. MainActivity keeps one through setWifiStateListener.
 */
public interface WifiStateListener {
}
