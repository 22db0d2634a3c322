/*
 * Checks LocalInfoActivity's scan list and its two save buttons. Row 0 is the phone itself, and
 * the other rows come from this machine's real /proc/net/arp, each ending in the maker
 * GetMacCmpany gives. Tapping a row toggles its check. btnaddlocal adds checked rows to
 * userinfo2.txt, and btnaddTT adds them to userinfo.txt.
 */
package com.example.remotett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalInfoActivityTest {
	private static final String PHONE_ROW = "0a1b2c3d4e5f#127.0.0.1 我的手机";
	private LocalInfoActivity activity;
	private ListView list;
	private List<String> arp;

	@Before
	public void scan() throws Exception {
		Phone.connectWifi("0a:1b:2c:3d:4e:5f");
		Phone.writeList("userinfo2.txt", "旧设备,");
		// The ARP table is read on the host before the scan, so the expected rows depend on the
		// machine running the test.
		arp = Phone.arpEntries();
		activity = Robolectric.buildActivity(LocalInfoActivity.class).setup().get();
		// Advances the main looper by 1 s of simulated time so the work the scan posts has run
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list = (ListView) activity.findViewById(R.id.lvListView);
	}

	private void tapRow(int position) {
		// performItemClick needs a row view, so one is built fresh from the adapter; the position
		// doubles as the id, matching getItemId.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void listsPhoneAndArpTableAndSavesCheckedRows() throws Exception {
		assertEquals(PHONE_ROW, ((DemoBean) list.getAdapter().getItem(0)).title);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			rows.add(((DemoBean) list.getAdapter().getItem(i)).title);
		}
		for (String entry : arp) {
			// rows that agree in their first 20 characters are listed once
			String start = entry.substring(0, Math.min(20, entry.length()));
			String maker = " " + activity.GetMacCmpany(entry);
			assertTrue(entry, rows.stream().anyMatch(row -> row.startsWith(start) && row.endsWith(maker)));
		}
		tapRow(0);
		activity.findViewById(R.id.btnaddlocal).performClick();
		// Each saved row is followed by a comma and lands after the file's earlier text.
		assertEquals("旧设备," + PHONE_ROW + ",", Phone.readList("userinfo2.txt"));
		activity.findViewById(R.id.btnaddTT).performClick();
		assertEquals(PHONE_ROW + ",", Phone.readList("userinfo.txt"));
	}

	@Test
	public void uncheckedRowIsNotSaved() throws Exception {
		tapRow(0);
		// A second tap unchecks the row again, so nothing is saved.
		tapRow(0);
		activity.findViewById(R.id.btnaddlocal).performClick();
		assertEquals("旧设备,", Phone.readList("userinfo2.txt"));
	}

	@Test
	public void longSavedListIsKeptWhenRowsAreAdded() throws Exception {
		// The file is rewritten after the activity started, yet the long text is kept, so the save
		// must read the file when the button is pressed.
		Phone.writeList("userinfo2.txt", Phone.longList());
		tapRow(0);
		activity.findViewById(R.id.btnaddlocal).performClick();
		assertEquals(Phone.longList() + PHONE_ROW + ",", Phone.readList("userinfo2.txt"));
	}

	@Test
	public void makerComesFromTheTable() {
		assertEquals("VMware, Inc.", activity.GetMacCmpany("000c29abcdef#127.0.0.2"));
		// A MAC prefix found in the table gives its maker; one not found gives the fallback label.
		assertEquals("未知设备", activity.GetMacCmpany("02fc00000005#127.0.0.3"));
	}
}
