/*
 * Exercises LocalScanActivity, which loads a saved list (userinfo2.txt, or userinfo.txt in
 * ListActivity) into listView1 and rechecks it against the ARP table on a timer. A saved row whose
 * MAC is present gets a time appended and, once ck_color is ticked, a red background. tx_time
 * shows the row count and the time, and Button restores both. The timer runs in real time, so the
 * tests sleep and drain the main looper until a wall-clock deadline, then end the activity's
 * lifecycle.
 */
package com.example.remotett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LocalScanActivityTest {

	private static TextView row(LocalScanActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Each row is a bare TextView built fresh from the adapter, so it shows the current state
		// without the list being laid out.
		return (TextView) list.getAdapter().getView(position, null, list);
	}

	private static boolean red(TextView row) {
		// The cast means every row, marked or not, must have a ColorDrawable background.
		return ((ColorDrawable) row.getBackground()).getColor() == Color.RED;
	}

	@Test
	public void scanMarksListedMacsInTheArpTable() throws Exception {
		Phone.connectWifi("0a:1b:2c:3d:4e:5f");
		List<String> entries = new ArrayList<>();
		for (String entry : Phone.arpEntries()) {
			// Every ARP entry is saved with a label so it should be found. The extra entry's MAC
			// is not in the table, so it stays last and unmarked.
			entries.add(entry + " 网关");
		}
		entries.add("0a0b0c0d0e0f#10.0.0.9 不在表中");
		Phone.writeList("userinfo2.txt", String.join(",", entries) + ",");
		ActivityController<LocalScanActivity> controller = Robolectric.buildActivity(LocalScanActivity.class).setup();
		LocalScanActivity activity = controller.get();
		TextView status = (TextView) activity.findViewById(R.id.tx_time);
		int last = entries.size() - 1;
		assertEquals(entries.get(last), row(activity, last).getText().toString());
		((TextView) activity.findViewById(R.id.ck_color)).performClick();

		// the watch scans every 5 s; a scan that ran before the box was ticked marks no colour
		long deadline = System.currentTimeMillis() + 15000;
		do {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < deadline
				&& (status.getText().length() == 0 || (last > 0 && !red(row(activity, 0)))));
		// The count covers all saved rows, including the absent one. For example, 3 ARP entries
		// give "总数:4" followed by spaces and hh:mm:ss.
		assertTrue(status.getText().toString().matches("总数:" + entries.size() + " +\\d\\d:\\d\\d:\\d\\d"));
		for (int i = 0; i < last; i++) {
			// Pattern.quote keeps the '.' and '#' in an entry literal.
			assertTrue(row(activity, i).getText().toString().matches(Pattern.quote(entries.get(i)) + " +\\d\\d:\\d\\d:\\d\\d"));
			assertTrue(red(row(activity, i)));
		}
		assertEquals(entries.get(last), row(activity, last).getText().toString());
		assertFalse(red(row(activity, last)));

		activity.findViewById(R.id.Button).performClick();
		for (int i = 0; i <= last; i++) {
			assertEquals(entries.get(i), row(activity, i).getText().toString());
			assertFalse(red(row(activity, i)));
		}
		assertEquals("", status.getText().toString());
		controller.pause().stop().destroy();
	}

	@Test
	public void longListIsReadWholeAndDrawsItsLastRow() throws Exception {
		Phone.connectWifi("0a:1b:2c:3d:4e:5f");
		Phone.writeList("userinfo2.txt", Phone.longList());
		ActivityController<LocalScanActivity> controller = Robolectric.buildActivity(LocalScanActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		// longList holds 400 rows of 36 UTF-8 bytes each, so the whole list is read even beyond
		// 10000 bytes. The last row's text has no trailing comma.
		assertEquals(400, list.getAdapter().getCount());
		assertEquals("0a0b0c0d0e0f#10.0.0.19 客厅电视", row(controller.get(), 399).getText().toString());
		controller.pause().stop().destroy();
	}

	@Test
	public void ttWatchListsTheTtList() throws Exception {
		Phone.connectWifi("0a:1b:2c:3d:4e:5f");
		Phone.writeList("userinfo.txt", "aaaaaaaaaaaa#10.0.0.2 TT设备,");
		Phone.writeList("userinfo2.txt", "bbbbbbbbbbbb#10.0.0.3 本地设备,");
		ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		// The TT watch shows only userinfo.txt's row, and shows it lower-cased ("TT设备" becomes
		// "tt设备").
		assertEquals("aaaaaaaaaaaa#10.0.0.2 tt设备", row(controller.get(), 0).getText().toString());
		controller.pause().stop().destroy();
	}
}
