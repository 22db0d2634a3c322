package com.example.remotett;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The phone's side for the tests: its Wi-Fi and its private list files. */
class Phone {
	static void connectWifi(String mac) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setMacAddress(mac);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Writes a list file as the app does: a 2-byte length, then the text. */
	static void writeList(String file, String text) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
			// The prefix is the character count split into high and low bytes, not the UTF-8 byte
			// count. For example, "旧设备," gives bytes 0 and 4 before 10 bytes of text. Counts above
			// 65535 do not fit.
			out.write(new byte[] {(byte) (text.length() / 256), (byte) (text.length() % 256)});
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A list longer than the app's 10000-byte read buffer, with a character across the buffer's end. */
	static String longList() {
		// Each copy is 28 characters but 36 UTF-8 bytes, so 400 copies make 14400 bytes. Copy 278
		// starts at byte 9972, which puts 厅 at bytes 9998 to 10000.
		return String.join("", Collections.nCopies(400, "0a0b0c0d0e0f#10.0.0.19 客厅电视,"));
	}

	static String readList(String file) throws Exception {
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput(file)) {
			byte[] all = in.readAllBytes();
			// Skips the two prefix bytes without checking them and decodes the rest.
			return new String(all, 2, all.length - 2, StandardCharsets.UTF_8);
		}
	}

	/** This machine's resolved ARP entries, each as "mac#ip" with the MAC's colons taken out. */
	static List<String> arpEntries() throws Exception {
		List<String> entries = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
			String[] cols = line.trim().split("\\s+");
			if (cols.length > 3 && cols[3].matches("..(:..){5}") && !cols[3].equals("00:00:00:00:00:00")) {
				entries.add(cols[3].replace(":", "") + "#" + cols[0]);
			}
		}
		return entries;
	}
}
