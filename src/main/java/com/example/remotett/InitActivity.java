/*
 * Opens the start screen: three buttons and the options menu each open another screen, and
 * onCreate also starts a one-off phone binding over UDP on a worker thread. PhoneBinding resolves
 * a fixed host name through parseHostGetIPAddress and sends a fixed greeting from local port 6666.
 * It waits up to three seconds for a reply. If the reply contains "backmac###", it answers with
 * the field phonenum and the Wi-Fi MAC from getLocalMacAddress, with the colons removed.
 * recvPacket and bufnew are shared between the two sends and the receive.
 */
package com.example.remotett;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class InitActivity extends Activity{
	
	private Button bt_scan_tt;
	private Button bt_scan_v6;
	private Button bt_scan_local;
	         
	 
	/**
	 * Receive buffer for recvPacket; run later points bufnew at each outgoing message, but
	 * recvPacket keeps this 100-byte array.
	 */
	byte[] bufnew=new byte[100];
	DatagramPacket recvPacket=new DatagramPacket(bufnew, 100);
	String phonenum="";
	
	/**
	 * Returns one textual address per resolved address, in resolver order, or null when the name
	 * does not resolve or yields no addresses.
	 */
	public String[] parseHostGetIPAddress(String hostname) {
		String[] ipArr = null;

		try {
			InetAddress[] addressArr = InetAddress.getAllByName(hostname);

			if (addressArr != null && addressArr.length > 0) {
				ipArr = new String[addressArr.length];

				for (int i = 0; i < addressArr.length; i++) {
					ipArr[i] = addressArr[i].getHostAddress();
				}

			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipArr;
	}



	/**
	 * Asks WifiManager for the current connection's MAC; PhoneBinding strips its colons before
	 * sending it.
	 */
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
  @Override
  public void onDestroy()
  {
	  super.onDestroy();
  }	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_init);		
		
		
		TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        
		bt_scan_tt = (Button) findViewById(R.id.scan_tt);
		
		bt_scan_tt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(InitActivity.this, ListActivity.class);
                startActivity(intent); 
				
			}
		});
		
		
		bt_scan_v6=(Button) findViewById(R.id.scan_v6);
		
		bt_scan_v6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(InitActivity.this, ListActivityV6.class);
				startActivity(intent);

			}
		});
		
		
		bt_scan_local=(Button) findViewById(R.id.scan_local);
		
		bt_scan_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(); 
				intent.setClass(InitActivity.this, LocalInfoActivity.class);
                startActivity(intent);
				
			}
		});


		// The binding does network I/O, which Android refuses on the UI thread, so it runs on its
		// own thread and onCreate returns at once.
		new Thread(new PhoneBinding()).start();
		 
		
	}
	
	public  class PhoneBinding implements Runnable{
		
    public void run(){
    	
    	//手机绑定
		DatagramSocket socket = null;
		try
		{
			// If the name does not resolve, serverip is null and the next line throws; the outer
			// catch then ends the binding without a message.
			String[] serverip=InitActivity.this.parseHostGetIPAddress("bind.example");
			System.out.println("serverip:"+serverip[0]);
			System.out.println("parse: "+serverip[0]);
			InetAddress serverAddr = InetAddress.getByName(serverip[0]);
			
			// Binds the fixed local port 6666; if that port is already taken, the constructor
			// throws and the binding is dropped by the outer catch.
			socket = new DatagramSocket(6666);	
			int serverport=60312;
					
			String sendmsg = "maczf";
			System.out.println("sendtest:"+sendmsg);
			
			
			// Reassigning bufnew changes only the array used for sends; recvPacket still reads
			// into its original 100-byte array.
			bufnew = sendmsg.getBytes("gbk");
			DatagramPacket packet = new DatagramPacket(bufnew, bufnew.length, serverAddr, serverport);
		    
		    socket.send(packet);

		    
		    //接收服务器返回信息
		    try{
		    // Waits at most 3 seconds. A timeout is swallowed, and recvPacket keeps its previous
		    // length.
		    socket.setSoTimeout(3000);
		    socket.receive(recvPacket);
		    } catch(Exception e){}
		    // Before any reply, recvPacket's length is the full 100, so a timeout skips this
		    // branch; a 100-byte reply is skipped too.
		    if (recvPacket.getLength()!=100&recvPacket.getLength()!=0)
		    {
		        
		    byte[] recvBuf=recvPacket.getData();
		    System.out.println("rec:"+recvPacket.getLength());
		    // Decodes the whole 100-byte array with the default charset, not only the received
		    // length, so bytes left from earlier data can follow the reply.
		    String recstr=new String(recvBuf);
		    System.out.println("recdat:"+recstr+" "+recvBuf[1]);
		    // Restores the full capacity, since receive shrinks the packet length to the size of
		    // the datagram it got.
		    recvPacket.setLength(100);
		    
		    
		    //回送结果
		    String localmac=InitActivity.this.getLocalMacAddress();
		    
		    //过滤mac中的：分隔符
		    String[] arr=localmac.split(":");
		    // For example, "aa:bb:cc:dd:ee:ff" is rebuilt as "aabbccddeeff".
		    localmac="";
		    for (String str:arr)
		    {
		    	localmac+=str;
		    }	    		    	    
		    
		    
		    if (recstr.contains("backmac###"))
		    { 
	    	  // With phonenum empty and MAC aabbccddeeff, the message is
	    	  // "macphone###aabbccddeeffend", sent to the same address and port as the greeting.
	    	  sendmsg="macphone"+phonenum+"###"+localmac+"end";
	    	  bufnew = sendmsg.getBytes("gbk");
	    	  DatagramPacket backPacket = new DatagramPacket(bufnew, bufnew.length, serverAddr, serverport);
			  socket.send(backPacket);
	    	  System.out.println("sendtest2:"+sendmsg); 
		    }
		    
		    } //非空包
		    else
		    {
		    	System.out.println("rec none");
		    }

		    
			//关闭连接		
		    socket.close();	    
		    
		}
	    catch (Exception e) { 
	    	// Any failure, including a missing reply handled above, ends here with the socket
	    	// released so port 6666 can be bound again.
	    	if (socket != null) socket.close();
	    	 }  
		  
	}
	
   }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{  
		getMenuInflater().inflate(R.menu.activity_main, menu);

	    return true;  
	          
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{  
		// The superclass result is ignored; every item, known or not, is reported as handled by
		// returning true.
		super.onOptionsItemSelected(item);  
	    switch(item.getItemId())
	    { 
	        case R.id.menu_para_set:  
	        	{
	        	Intent intent = new Intent();  
                intent.setClass(InitActivity.this, mywifi.class);  
	            InitActivity.this.startActivity(intent);  	    	    
	        	}
	            break; 	
	            
	                  	
	        case R.id.menu_localscan:
	        	{
	 	        Intent intent = new Intent(); 
		        intent.setClass(InitActivity.this,LocalScanActivity.class);
		        InitActivity.this.startActivity(intent);
	 	        
	        	}
	            break; 
	        
	                        
	        case R.id.menu_userinfo:
	        	{
	 	        Intent intent = new Intent(); 
		        intent.setClass(InitActivity.this,UserInfo.class);
		        InitActivity.this.startActivity(intent);
	 	        
	        	}
	            break; 
	            
	        case R.id.menu_userinfo2:
	        	{
	 	        Intent intent = new Intent(); 
		        intent.setClass(InitActivity.this,UserInfo2.class);
		        InitActivity.this.startActivity(intent);
	        	}
	            break; 
	            

	        case R.id.menu_ewm:
	          {
		        Intent intent = new Intent(); 
		        intent.setClass(InitActivity.this,MainActivity.class);
		        InitActivity.this.startActivity(intent);
	          }
	            break; 
	            
	            
	        
	        case R.id.menu_help:
	        {
	        	// Opens the help page in whatever app handles VIEW for the URL; NEW_TASK lets it
	        	// start outside this activity's task.
	        	Intent helpintent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/machelp.asp"));
	        	helpintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(helpintent); 	
	        }
	            break; 
	            
	        default:  
	            break;  
	    }  
	        
	    return true;  
	} 
	


}
