package com.example.remotett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void buttonsAndMenuOpenTheirScreens() {
		InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.scan_tt).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each assert sees only
		// the screen started by the click just before it.
		assertEquals(ListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.scan_v6).performClick();
		assertEquals(ListActivityV6.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.scan_local).performClick();
		assertEquals(LocalInfoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// items and screens are parallel arrays: menu item i must start screens[i], so a new entry
		// has to be added to both at the same index.
		int[] items = {R.id.menu_para_set, R.id.menu_localscan, R.id.menu_userinfo, R.id.menu_userinfo2, R.id.menu_ewm};
		Class<?>[] screens = {mywifi.class, LocalScanActivity.class, UserInfo.class, UserInfo2.class, MainActivity.class};
		for (int i = 0; i < items.length; i++) {
			shadow.clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		shadow.clickMenuItem(R.id.menu_help);
		Intent help = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://help.example/machelp.asp", help.getDataString());
	}

	@Test
	public void bindingAnswersBackmacWithTheWifiMac() throws Exception {
		// With the Wi-Fi shadow, nothing stands between "macphone" and "###", and
		// "0a:1b:2c:3d:4e:5f" is sent with its colons removed.
		assertEquals("macphone###0a1b2c3d4e5fend", exchange("backmac###"));
	}

	@Test
	public void otherReplyGetsNoAnswer() throws Exception {
		assertNull(exchange("busy"));
	}

	/** Plays the bind server: takes "maczf", replies, and returns what the app sends back, or null. */
	private String exchange(String reply) throws Exception {
		// an earlier start's binding thread may still hold the app's local port for its 3 s wait
		for (int i = 0; i < 50; i++) {
			try {
				// Opening and closing port 6666 tests whether it is free, retrying every 100 ms
				// for at most 5 s. After that the test goes ahead anyway.
				new DatagramSocket(6666).close();
				break;
			} catch (SocketException e) {
				Thread.sleep(100);
			}
		}
		// The MAC is set before the activity is built, because the answer carries the MAC the app
		// reads from Wi-Fi.
		Phone.connectWifi("0a:1b:2c:3d:4e:5f");
		// try-with-resources frees 60312 so the next test can bind it again.
		try (DatagramSocket server = new DatagramSocket(60312, InetAddress.getByName("127.0.0.1"))) {
			// Each receive waits at most 5 s. A timeout on the second receive is how "no answer"
			// is detected.
			server.setSoTimeout(5000);
			Robolectric.buildActivity(InitActivity.class).setup();
			DatagramPacket packet = new DatagramPacket(new byte[100], 100);
			server.receive(packet);
			assertEquals("maczf", new String(packet.getData(), 0, packet.getLength(), "gbk"));
			// reply.length() counts characters, so a reply must stay ASCII for all of its bytes to
			// be sent.
			server.send(new DatagramPacket(reply.getBytes("gbk"), reply.length(), packet.getSocketAddress()));
			// The first receive shrank the packet's length to 5, the size of "maczf". Without this
			// reset a longer answer would be cut to 5 bytes.
			packet.setLength(100);
			try {
				server.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			return new String(packet.getData(), 0, packet.getLength(), "gbk");
		}
	}
}
