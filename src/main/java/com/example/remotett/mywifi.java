package com.example.remotett;

import android.app.Activity;

/**
 * Settings screen, opened from the start screen's menu.
 */
public class mywifi extends Activity {
}
