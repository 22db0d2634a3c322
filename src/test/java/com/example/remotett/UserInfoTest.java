/*
 * Checks the two list editors, UserInfo and UserInfo2. Each loads its own file into
 * userinfo_editText on start, and saveButton writes the box back to that file. Each helper builds
 * a fresh activity, so a save followed by an open proves the text passed through storage rather
 * than staying in the view.
 */
package com.example.remotett;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	private static EditText box(Activity editor) {
		return (EditText) editor.findViewById(R.id.userinfo_editText);
	}

	private static void save(Class<? extends Activity> editor, String text) {
		Activity activity = Robolectric.buildActivity(editor).setup().get();
		box(activity).setText(text);
		// The save happens on the button click alone; the activity is left running, not finished.
		activity.findViewById(R.id.saveButton).performClick();
	}

	private static String open(Class<? extends Activity> editor) {
		return box(Robolectric.buildActivity(editor).setup().get()).getText().toString();
	}

	@Test
	public void savedTextComesBackNextTime() {
		save(UserInfo.class, "aabbccddeeff#192.168.1.5 客厅电视,");
		assertEquals("aabbccddeeff#192.168.1.5 客厅电视,", open(UserInfo.class));
	}

	@Test
	public void clearEmptiesTheBoxAndLeavesTheFile() {
		save(UserInfo.class, "112233445566#192.168.1.6 手机,");
		Activity activity = Robolectric.buildActivity(UserInfo.class).setup().get();
		// initButton empties only the box. The next open still shows the saved text, so the file
		// is left as it was.
		activity.findViewById(R.id.initButton).performClick();
		assertEquals("", box(activity).getText().toString());
		assertEquals("112233445566#192.168.1.6 手机,", open(UserInfo.class));
	}

	@Test
	public void longTextComesBackWhole() {
		// The long list is over 10000 bytes with a character split at that boundary. Both editors
		// must bring it back whole.
		save(UserInfo.class, Phone.longList());
		save(UserInfo2.class, Phone.longList());
		assertEquals(Phone.longList(), open(UserInfo.class));
		assertEquals(Phone.longList(), open(UserInfo2.class));
	}

	@Test
	public void theTwoEditorsKeepTheirOwnFiles() {
		// The two editors save different texts, and each then reads back only its own, so their
		// files are distinct.
		save(UserInfo.class, "TT名单,");
		save(UserInfo2.class, "本地名单,");
		assertEquals("TT名单,", open(UserInfo.class));
		assertEquals("本地名单,", open(UserInfo2.class));
	}
}
