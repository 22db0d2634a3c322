/*
 * Keeps one block of user text in the app's private file userinfo2.txt across launches. Saving
 * writes a 2-byte length header and then the text's bytes in the default charset, and loading in
 * initComponents reverses that to refill the EditText. The read runs once, as the screen is
 * created, after both button listeners are set.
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

public class UserInfo2 extends Activity {
	//声明控件对象
	private EditText userinfoEditText = null;
	private Button saveButton = null;
	private Button initButton = null;
	//I/O操作的缓冲区
	byte[] buffer = new byte[10000];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 绑定布局
		setContentView(R.layout.activity_userinfo);
		//调用初始化控件方法
		initComponents();
	}
    //当Activity被销毁时,系统会调用此方法.
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	//初始化控件方法
	public void initComponents() {
		//查找控件
		userinfoEditText = (EditText) findViewById(R.id.userinfo_editText);
		saveButton = (Button) findViewById(R.id.saveButton);
		initButton = (Button) findViewById(R.id.initButton);
		//初始化按钮
		initButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userinfoEditText.setText("");// 设置EditText为空
			}
		});
		//保存按钮
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte [] temp = new byte[2];
		    	try
		    	{       		
		    		//打开文件输出流
		    		FileOutputStream fos = UserInfo2.this.openFileOutput("userinfo2.txt", Context.MODE_PRIVATE);
		    		int len = userinfoEditText.getText().toString().length();
		    		//把输入框中文字的长度拆成2个字节
		    		temp[0] = (byte)(len/256&0xff);
		    		temp[1] = (byte)(len%256&0xff);
		    		//先写入2字节的长度信息
		    		fos.write(temp);
		    		//再写入用户输入的文件内容
		    		fos.write(userinfoEditText.getText().toString().getBytes());
		    		//关闭文件输出流
		    		fos.close();
		    		Toast.makeText(UserInfo2.this, "保存成功!", Toast.LENGTH_SHORT).show(); // 显示信息,并使其持续一段时间后消失
		    		System.out.println("save ok\n");
		    	}
		    	catch (Exception e)
		    	{
		    		e.printStackTrace();
		    	}
			}
		});
		// If the file does not exist yet, openFileInput throws, the catch prints the error, and
		// the box keeps its layout text.
		try
		{
			//文件输入流
		    FileInputStream inStream = openFileInput("userinfo2.txt");
		    int len = 0;
		    String result = "";
		    //从流中读取至buffer中(只读了2个字节)
		    int count = inStream.read(buffer,0,2);
		    if(count != -1){
			  // Masking turns the signed byte into 0 to 255, so 1 and 44 rebuild 1*256+44 = 300.
			  int h = buffer[0]&0xff;
		      int l = buffer[1]&0xff;
		      len = h*256 + l;
		      System.out.println("save len:" + len + " " + buffer[0] + " " + buffer[1]);
	   		}
		    //继续从流中读取到buffer中(直到文件内容被全部读出)
		    //读到的字节先收齐再一起解码(文件比buffer长时也能完整读出)
		    ByteArrayOutputStream saved = new ByteArrayOutputStream();
	      	while ((count = inStream.read(buffer)) != -1)
	     	{
	       	    saved.write(buffer, 0, count);
	    	}
		    inStream.close();
		    result = saved.toString();
		    //读出文件后,按前面2个字节中保存的长度截取文件内容
		    result = result.substring(0,len); 
		    userinfoEditText.setText(result); //显示到EditText中
		    System.out.println("read:" + result);
		}
		catch (Exception e)
		{
			System.out.println("read error\n");
			e.printStackTrace();
		}
	}
}
