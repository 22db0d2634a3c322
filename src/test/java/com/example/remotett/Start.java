/*
 * Finds the launcher activity through the package manager instead of naming it and builds it with
 * the launcher intent. It then prints the title, every Button found by walking the view tree, and
 * the options menu's titles.
 */
package com.example.remotett;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host does: the manifest's launcher activity, then prints what the screen
 * shows. Not a test: Surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) takes the first launcher match and throws when the manifest declares none.
		ActivityInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
		main.setClassName(launcher.packageName, launcher.name);
		// asSubclass throws if the launcher class is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		// A PopupMenu with no anchor serves only to supply an empty Menu for onCreateOptionsMenu
		// to fill.
		Menu menu = new PopupMenu(activity, null).getMenu();
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}
		// the phone binding exchange waits up to 3 s for the server
		Thread.sleep(3000);
	}

	/**
	 * A Button is printed and not descended into. CheckBox extends Button, so check boxes are
	 * printed too.
	 */
	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("button: " + ((Button) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
