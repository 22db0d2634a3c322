/*
 * Feeds GetIPv6Address shell commands that print a fixture file, then checks the static results it
 * leaves behind. The parse keeps two global addresses joined by '&', and the count it reports is
 * 5. The last test opens the v6 screen from the start screen and expects it to show that same
 * static string.
 */
package com.example.remotett;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetIPv6AddressTest {
	private static final String KEPT = "2001:db8:1:0:0:0:9f8e:7d6c:5b4a:3928&2001:db8:1:0:0:0:a1b2:c3d4:e5f6:1234";

	@Test
	public void keepsGlobalAddressesThatShareNoSuffix() {
		GetIPv6Address address = new GetIPv6Address();
		// getIpv6Addr is static and parses the output of the command it is given. Its results land
		// in static fields, which is why the instance created before this call still reads them.
		GetIPv6Address.getIpv6Addr("cat src/test/resources/ip6addr.txt");
		assertEquals(KEPT, address.getIpv6AddrString());
		assertEquals(5, address.getIpv6AddrNumber());
	}

	@Test
	public void oneInterfaceOrLoopbackAloneIsReadWhole() {
		// sed 1,3d drops the fixture's first three lines, and the rest alone still gives the same
		// two addresses.
		GetIPv6Address.getIpv6Addr("sed 1,3d src/test/resources/ip6addr.txt");
		assertEquals(KEPT, GetIPv6Address.ipv6AddrString);
		// head -3 keeps only those three lines, and they give the empty string.
		GetIPv6Address.getIpv6Addr("head -3 src/test/resources/ip6addr.txt");
		assertEquals("", GetIPv6Address.ipv6AddrString);
	}

	@Test
	public void v6ButtonShowsTheFoundAddresses() {
		InitActivity start = Robolectric.buildActivity(InitActivity.class).setup().get();
		start.findViewById(R.id.scan_v6).performClick();
		Activity screen = Robolectric.buildActivity(ListActivityV6.class, shadowOf(start).getNextStartedActivity()).setup().get();
		TextView shown = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The screen is compared with whatever static string was current when it was created, not
		// with a fixed value.
		assertEquals(GetIPv6Address.ipv6AddrString, shown.getText().toString());
	}
}
