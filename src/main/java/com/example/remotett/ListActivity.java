/*
 * Reuses LocalScanActivity unchanged, only pointing listfile at userinfo.txt before onCreate runs.
 */
package com.example.remotett;

/**
 * The TT watch: LocalScanActivity on the TT list, userinfo.txt.
 */
public class ListActivity extends LocalScanActivity {
	public ListActivity() {
		listfile = "userinfo.txt";
	}
}
