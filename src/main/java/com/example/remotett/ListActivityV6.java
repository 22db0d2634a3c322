/*
 * Builds its whole screen as one TextView made in code, filled once in onCreate from a new
 * GetIPv6Address's address string.
 */
package com.example.remotett;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the phone's IPv6 addresses as GetIPv6Address finds them.
 */
public class ListActivityV6 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(new GetIPv6Address().getIpv6AddrString());
		setContentView(tv);
	}
}
