package com.example.remotett;

import android.app.Activity;

/**
 * QR code screen, opened from the start screen's menu.
 */
public class MainActivity extends Activity {
}
