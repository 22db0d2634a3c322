/*
 * Plain value holder for one row, whose title DemoAdapter reads directly through package access.
 */
package com.example.remotett;

/**
 * One row of the LAN device list: its text, and the flag that the caller passes with it.
 */
public class DemoBean {
	String title;
	boolean flag;

	public DemoBean(String title, boolean flag) {
		this.title = title;
		this.flag = flag;
	}
}
