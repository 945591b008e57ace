package com.fenmetec.filestransfer;

import android.app.Activity;

/**
 * Opened from the footer status in MainActivity. It shows an empty screen; Back returns.
 */
public class ProActivity extends Activity {
}
