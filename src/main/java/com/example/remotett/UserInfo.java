/*
 * Lets the user edit a block of text, save it to a private app file and clear the editor, and
 * reloads any saved text into the editor when the screen is created. The file holds a two-byte
 * big-endian length, then the text bytes. initComponents wires both buttons first and then does
 * the one-time load, so the editor is filled before the user can act.
 */
package com.example.remotett;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UserInfo extends Activity {

	private EditText userinfoEditText = null;
	private Button saveButton = null;
	private Button initButton = null;	
	
	/**
	 * Shared scratch space for the two-byte header read and each body chunk; its size limits one
	 * read, not the whole text.
	 */
	byte[] buffer = new byte[10000];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_userinfo);	
		initComponents();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initComponents() {
		
		// 取得编辑框组件
		userinfoEditText = (EditText) findViewById(R.id.userinfo_editText);

		// 保存按钮事件
		saveButton = (Button) findViewById(R.id.saveButton);
		initButton = (Button) findViewById(R.id.initButton);
		initButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the editor is emptied; the file keeps its contents until save is pressed.
				userinfoEditText.setText("");
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				byte[] temp= new byte[2];
				try {
					// MODE_PRIVATE replaces any existing file, so each save overwrites the
					// previous one.
					FileOutputStream fos = openFileOutput("userinfo.txt",
							Context.MODE_PRIVATE);
					// two-byte big-endian length header, followed by the text
					int len=userinfoEditText.getText().toString().length();
					// For a length of 300: 300/256 = 1 and 300%256 = 44, giving header bytes 1 and
					// 44.
					temp[0]=(byte)((len/256)&0xff);
					temp[1]=(byte) ((len%256)&0xff);
					fos.write(temp);

					fos.write(userinfoEditText.getText().toString().getBytes());
					fos.close();
					Toast.makeText(UserInfo.this, "保存成功!",
							Toast.LENGTH_SHORT).show();
					System.out.println("save ok\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		try {
			FileInputStream inStream =openFileInput("userinfo.txt");
			int len=0;
			String result="";
			// If the file is empty, len stays 0 and the text read later is cut to nothing.
			if (inStream.read(buffer,0,2) != -1) {
   				int h=buffer[0]&0xff;
   				int l=buffer[1]&0xff;
   				// Undoes the save encoding, e.g. 1*256+44 = 300.
   				len=h*256+l;
   				System.out.println("save len:"+len+" "+buffer[0]+" "+buffer[1]);
			}
			// The bytes of every read are gathered and decoded once, so a text longer than the
			// buffer comes back whole.
			ByteArrayOutputStream saved = new ByteArrayOutputStream();
			while (true) {
				int hasRead = inStream.read(buffer);
				if (hasRead == -1)
					break;	
				saved.write(buffer, 0, hasRead);
			}
			inStream.close();
			result = saved.toString();
			// Keeps only the first len characters of the decoded text.
			result=result.substring(0, len);
			userinfoEditText.setText(result);
			System.out.println("read:"+result);
		} catch (Exception e) {
			// On first run openFileInput throws FileNotFoundException, so the editor simply stays
			// empty.
			System.out.println("read error\n");
			e.printStackTrace();
		}
	}
}
