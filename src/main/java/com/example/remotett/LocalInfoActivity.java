/*
 * Lists the devices on the phone's Wi-Fi /24 network and lets the user append ticked entries to
 * one of two private files. init reads the phone's IP and MAC and stores "mac#ip" in slot 0 of
 * macvalues. readArp probes every host and then adds each new entry it parses from /proc/net/arp.
 * A runnable posted after one second loads the vendor table from a raw resource once, rescans, and
 * rebuilds maclist and the list rows. Row taps record checks in bufferchecked by position, and the
 * add buttons join the checked maclist entries onto a saved file. SaveInfo and GetSaveInfo keep
 * text behind a two-byte big-endian length prefix.
 */
package com.example.remotett;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class LocalInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Count of filled slots in macvalues; it is static, so it outlives an instance until init sets
	 * it back to 1.
	 */
	static int macvalueslen=0;
	
	private Button Bt_scan;
	private Button Bt_add_local;
	private Button Bt_add_tt;
	
	String address;
	String address2;
	String localmac;
	public static int flag_type=0; 

	private String[] stringArray;
	String macvalues[]=new String[500];
	/**
	 * One flag per list position, 1 when ticked; index i lines up with maclist[i] and macvalues[i]
	 * because rows are built in that order.
	 */
	byte []bufferchecked=new byte[500];
	List<DemoBean> demoDatas = new ArrayList<DemoBean>();

	private int TIME=3000;
	    	    
	int cont=0;
	int maccmpanylen=0;
	int flag_boot=0;
	/**
	 * Vendor table lines, filled by the runnable; only the first maccmpanylen slots are valid.
	 */
	String []maccmpany=new String[30000];
	String []maclist=new String[500];	
	
	/**
	 * Takes the first six characters of an entry, uppercased, and scans the table for a line
	 * starting with them. It returns the rest of that line with leading spaces removed; a line
	 * "AABBCC  Name" maps "aabbccddeeff#..." to "Name". With no match, the fixed unknown-device
	 * label is returned.
	 */
	String GetMacCmpany(String macin)
	{
		String macinfo="未知设备";
		String mac=macin.substring(0, 6).toUpperCase();
		for (int i=0;i<maccmpanylen;i++)
		{
			if (maccmpany[i].indexOf(mac)!=0) continue;
			else
			{
				macinfo=maccmpany[i].substring(6);
				while(macinfo.indexOf(" ")==0)
				{
				  macinfo=macinfo.substring(1);
				}
				break;
			}
			
		}
		return macinfo;
	}
	

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}	
	
	
	  /**
	   * Sends an empty datagram to the discard port (9) of hosts .2 through .254 of the local /24
	   * so the kernel resolves their ARP entries, then parses /proc/net/arp.
	   */
	  private void readArp(){

		    //向网段内每个IP发送空包，以刷新ARP表
		    try {
		        // Android refuses network use on the UI thread, so the probes are sent from a
		        // thread of their own. get() waits for them and passes on a failure.
		        FutureTask<Void> probe = new FutureTask<Void>(new Callable<Void>() {
		        public Void call() throws Exception {
		            // A zero-length datagram is enough for the kernel to resolve the target's MAC
		            // before sending.
		            DatagramPacket dp = new DatagramPacket(new byte[0], 0, 0);
		            dp.setPort(9);
		            DatagramSocket ds = new DatagramSocket();
		            // Covers .2 through .254, 253 probes; address2 ends with the dot, e.g.
		            // "192.168.1." + "37".
		            for (int counter = 2; counter < 255; ++counter) {
		                dp.setAddress(InetAddress.getByName(address2+String.valueOf(counter)));
		                ds.send(dp);
		                // Halfway through, after .124, the sending socket is replaced with a fresh
		                // one for the remaining probes.
		                if(counter==124)
		                {
		                	ds.close();
		                	ds = new DatagramSocket();
		                }
		                
		            }

		            ds.close();
		            return null;
		        }});
		        new Thread(probe).start();
		        // Blocks the caller until every probe is sent; any failure makes readArp return
		        // before reading the ARP table.
		        probe.get();

		    }catch(Exception e){
		    	return;
		    }

		    //read the ARP
		    BufferedReader br = null;

		    try{

		        // The kernel ARP table is fixed-width text, one neighbour per line after a header.
		        br = new BufferedReader(new FileReader("/proc/net/arp"));

		        for (String line ; (line = br.readLine()) != null; ) {
		            try{

		                line = line.trim();
		                // Lines too short to hold the MAC column (which ends at 63) are skipped,
		                // as is the header, the only line containing "IP" in upper case.
		                if (line.length() < 63)continue;
		                if (line.toUpperCase(Locale.US).contains("IP"))continue;

		                // Column slices: IP in characters 0-17, flags in 29-32, hardware address
		                // in 41-63.
		                String ip = line.substring(0, 17).trim();
		                String flags = line.substring(29, 32).trim();
		                String macv = line.substring(41, 63).trim();
		                
		                // An all-zero MAC marks an unresolved neighbour, so it is not listed.
		                if (macv.contains("00:00:00:00:00:00"))continue;
		                
		                String sepstr="#";
		                String mac_ip=macv+sepstr+ip;
		                mac_ip=mac_ip.replace(":","");
		                macv.replace(":","");
		                
		                boolean exist_add=false;// 查看是否已经存在
		                for (int macloop=0;macloop<macvalueslen;macloop++)
		                {
		                	if (macvalues[macloop].regionMatches(0, mac_ip, 0, 20))
		                	{
		                		exist_add=true;
		                		break;
		                	}	                	
		                }
		                
		                if (exist_add==false)
		                {
		                	// Once the count reaches 499 it stops growing, so later new entries
		                	// keep overwriting slot 499, which loops bounded by macvalueslen never
		                	// read.
		                	macvalues[macvalueslen]=mac_ip;
		                	
		                	//最多只接收499条mac信息(本地MAC也包含在内)
		                	if (macvalueslen<499)macvalueslen++;
		                
		                }		                  	                

		            }catch(Exception e){

		            }
		        }
		        br.close();

		    }catch(Exception e){

		    }
		}
	 
		/**
		 *获取Wifi下的IP地址
		  * */
		private String getLocalIPAddress() { 	 
			    // 获取wifi服务   
			    WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);   
			    
			    WifiInfo wifiInfo = wifiManager.getConnectionInfo();   
			    // WifiInfo packs the address low byte first: 0x0501A8C0 gives 192.168.1.5.
			    // substring(1) removes the "/" that InetAddress.toString puts before the address.
			    int ipAddress = wifiInfo.getIpAddress(); 		    	
			    String ip;
			    try {
			        //将整型ip转换为xx.xx.xx.xx形式
			        ip = InetAddress.getByName(String.format("%d.%d.%d.%d",
			                ipAddress & 0xFF,
			                (ipAddress >> 8) & 0xFF,
			                (ipAddress >> 16) & 0xFF,
			                (ipAddress >> 24) & 0xFF)).toString().substring(1);
			    } catch (UnknownHostException e) {
			        e.printStackTrace();
			        ip = null;
			    }
			    return ip; 	
			} 
		 
  //读取保存的信息
  public String GetSaveInfo(String filename)
  {
			String result="";
	        try
	        {        
	            FileInputStream inStream = this.openFileInput(filename);
	            int len=0;
	            int read; 
	            
	            // The first two bytes hold the saved length, high byte first: 0x01 0x2C gives 300.
	            read=inStream.read(buffer,0,2);
	            if(read != -1)
	            {
	      		   len=(buffer[0]&0xff)*256+(buffer[1]&0xff);
                   System.out.println("save len:"+len);
	      	    }
	            // The bytes of every read are gathered and decoded once, so a file longer than
	            // the buffer, or a character split between two reads, comes back whole.
	            ByteArrayOutputStream saved = new ByteArrayOutputStream();
	            while ((read = inStream.read(buffer)) != -1)
	            { 
	              saved.write(buffer, 0, read);
	            }
	            inStream.close();
	            result=saved.toString();
	            // Trims to the stored character count; if the count exceeds the text, substring
	            // throws and the untrimmed text is returned. A missing file returns "".
	            result=result.substring(0,len);	            
	            System.out.println("read:"+result);	            
			}    
	        catch (Exception e)
	        {	        			  	           
	        	System.out.println("read error\n");
			    e.printStackTrace();			   
	        }
	        return result;
  }
		
  /**
   * Read chunk shared by GetSaveInfo; files longer than 10000 bytes are read over several chunks.
   */
  byte []buffer=new byte[10000]; 
  
  public void SaveInfo(String filename,String info)
  {
		byte []temp=new byte[2];
		try
		{
            // MODE_PRIVATE replaces the file's contents, so callers pass the old text plus the new
            // entries.
            FileOutputStream fos = this.openFileOutput(filename, Context.MODE_PRIVATE);
            int len=info.length();
            // Stores info.length() in two bytes: 300 becomes 1 and 44. A length of 65536 or more
            // wraps, since only the low 16 bits are kept.
            temp[0]=(byte) ((len/256)&0xff);
            temp[1]=(byte) ((len%256)&0xff);
            fos.write(temp);
            fos.write(info.getBytes());
            fos.close();
            Toast.makeText(LocalInfoActivity.this,"保存成功!", Toast.LENGTH_SHORT).show();
            System.out.println("save ok"+",len:"+len+" "+temp[0]+" "+temp[1]);
        } 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
  
  
	    @Override
	    public void onCreate(Bundle savedInstanceState) {  		   		   		         
	    	
	    	// Clears every tick, since the list is rebuilt from scratch for this instance.
	    	for (int i=0;i<bufferchecked.length;i++)
	    	{
	    		bufferchecked[i]=0;
	    	}
	    	
	        super.onCreate(savedInstanceState);      	        
	        //加载视图布局
	        this.setContentView(R.layout.activity_main_list);		        
	        // init must run before the post, because the runnable uses Bt_scan, adpAdapter and the
	        // slot 0 entry that init sets up.
	        init();  
	        
	        //一秒后启动扫描
	        Bt_scan.setText("重新扫描(请稍等...)");	        
            // The handler posts to the main thread, so the scan and the list update run on the UI
            // thread; readArp sends its probes from a thread of its own.
            handler.postDelayed(runnable,1000);		        
	    }
	    

	    /** 界面初始化 */
	    private void init() {
	        Bt_scan = (Button) findViewById(R.id.btnscan);
	        Bt_scan.setOnClickListener(this);
	        
	        
	        Bt_add_local= (Button) findViewById(R.id.btnaddlocal);
	        Bt_add_local.setOnClickListener(this);
	        
	        Bt_add_tt= (Button) findViewById(R.id.btnaddTT);
	        Bt_add_tt.setOnClickListener(this);
	        
	        lvListView = (ListView) findViewById(R.id.lvListView);
	        lvListView.setOnItemClickListener(this);
	        
	        adpAdapter = new DemoAdapter(this, demoDatas);
	        lvListView.setAdapter(adpAdapter);
	        
	        address = getLocalIPAddress();
	        
	        int pos=address.lastIndexOf(".");
	        address2=address.substring(0, pos+1);
	        System.out.println("ip:"+address2);
	        
	        //初始化第一个为本地地址
	        localmac=getLocalMacAddress();	         	        
	        String macforip="";	        
            // Resets the shared count so slot 0 becomes the phone's own entry and earlier entries
            // are overwritten by readArp.
            macvalueslen=1;
	        macforip=localmac.replace(":","");
	        
	        String sepstr="#";
	        macforip=macforip+sepstr+address;	        
	        macvalues[0]=macforip;
	        
	        readArp();	        
	    }
	    

	    private DemoAdapter adpAdapter = null;
	    private ListView lvListView = null;
	        
	     

	    /** ListView中某项被选中后的逻辑 */	    
	    @Override
	    public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {	       
	        
	        if (itemLayout.getTag() instanceof DemoAdapter.ViewHolder) {                          
	            DemoAdapter.ViewHolder holder = (DemoAdapter.ViewHolder) itemLayout.getTag();	            
	           
	            
	     	    // The tap toggles the row's checkbox, and the new state is mirrored into
	     	    // bufferchecked for the add buttons.
	     	    holder.cbCheck.toggle();
	            System.out.println("pos:"+position+" "+holder.cbCheck.isChecked());	            
	            if(holder.cbCheck.isChecked()) 
	            {bufferchecked[position]=1;}
	            else 
	            {bufferchecked[position]=0;}
	            		
	        }
	    }	    
	     	    

	    @Override
	    public void onClick(View v) {
	  	   if(v == Bt_scan)
	       {
	    	   Bt_scan.setText("重新扫描(请稍等...)");  
	    	   // A rescan posts the same runnable with no delay.
	    	   handler.postDelayed(runnable,0);	           
	           System.out.println("scan");	                   
	       }	


	  	   String selectinfo;
	  	    //添加到本地
	  	   if(v == Bt_add_local)
	       {
	  		  
	           selectinfo=GetSaveInfo("userinfo2.txt");
	  		   
	  		   for (int i=0;i<macvalueslen;i++)
			   {
			   
	             if (bufferchecked[i]==1)
	             {   
	               selectinfo+=maclist[i];	              
	               selectinfo+=",";
	             }              
			   }	  	   
	  	   
	  	   if (macvalueslen != 0) {
	  		   SaveInfo("userinfo2.txt",selectinfo);
	  		   System.out.println("saved3:" + selectinfo);
	  	   }
	  	   System.out.println("saved3:"+selectinfo);	            
	  		            
	  	   }
	  	   
	  	   
	  	 //添加到TT
	  	   if(v == Bt_add_tt)
	       {
	  		  
	           // Same append-and-save as above, but into userinfo.txt.
	           selectinfo=GetSaveInfo("userinfo.txt");
	  		   
	  		   for (int i=0;i<macvalueslen;i++)
			   {
			   
	             if (bufferchecked[i]==1)
	             {   
	               selectinfo+=maclist[i];	              
	               selectinfo+=",";
	             }              
			   }	  	   
	  	   
	  	   if (macvalueslen != 0) {
	  		   SaveInfo("userinfo.txt",selectinfo);
	  		   System.out.println("saved:" + selectinfo);
	  	   }
	  	   System.out.println("saved2:"+selectinfo);	
	       }     
	    }


	    /**
	     * Created on the main thread, so runnables posted here run on the UI thread.
	     */
	    Handler handler = new Handler();
	    /**
	     * 扫描局域网并刷新设备列表
	     * */
	    Runnable runnable = new Runnable(){  
	    	
	        public void run() { 	        	
	        	Bt_scan.setText("重新扫描(请稍等...)");        	        	
	        	
	        	// Loads the vendor table on the first run only; flag_boot keeps rescans from
	        	// reading it again.
	        	if(flag_boot==0)
	        	{
	        		flag_boot=1;
	        		
	        		//初始化MAC公司数据库        	    	
	    			InputStream fis = getResources().openRawResource(R.raw.macs);                      
	    	        String strLine;  
	    	        int i=0;  
	    	        DataInputStream dataIO = new DataInputStream(fis); 
	    	          
	    	        try {
			
	    			    // Each line of the raw resource becomes one table entry, up to the 30000
	    			    // slots of maccmpany.
	    			    while ((strLine= dataIO.readLine())!=null) 
				        {
	    			    	  maccmpany[i]=strLine;
				        
	    		          if(i==0) System.out.println("read1:"+strLine);
	    			      if(i==1) System.out.println("read2:"+strLine);
				        
	    			      i++;  
				        }
	    			    maccmpanylen=i;
			
	    			} 
	    	        catch (IOException e1) 
	    	          {
	    	              e1.printStackTrace();
	    	          }  
	             
	                try {
			
	                    dataIO.close();    
	                    fis.close();
	                } 
	                catch (IOException e) 
	                {
	    				e.printStackTrace();
	    			}   
	        	        	
	        	}

	        	//广播列表地址
	        	
	        	if (flag_type==0)
	        	{
	              // The list is rebuilt only while the static flag_type is 0; readArp first adds
	              // any newly found devices.
	              readArp();
	              demoDatas.clear();
	              for (int i=0;i<macvalueslen;i++)
	              {           	                	  
	        	    String macinfo2=GetMacCmpany(macvalues[i]);
	        	    // Row 0 is the phone's own entry and gets the fixed own-phone label instead of
	        	    // a vendor name.
	        	    if (i==0)
	        	    {	
	        	       maclist[i]=macvalues[i]+" "+"我的手机";
	        	    }
	        	    else maclist[i]=macvalues[i]+" "+macinfo2; 
	        		   	         
	                demoDatas.add(new DemoBean(maclist[i] , true));
	              }	    
	                
	              // Tells the ListView that demoDatas changed, so the rows are redrawn.
	              adpAdapter.notifyDataSetChanged();	  
	              
	        	}
	              Bt_scan.setText("重新扫描");     
	          
	         }      
	         
	       
	       };

	       
	       /**
	        * Selecting an item marks it ticked in bufferchecked, as a tap does, and paints that
	        * row red.
	        */
	       AdapterView.OnItemSelectedListener mListView01OnItemSelectedListener = new AdapterView.OnItemSelectedListener() 
	       {
	    	    
	    	    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	    	    {	    	      	    	      
	    	      System.out.println("selected:"+position);
	    	      bufferchecked[position]=1;
	    	      view.setBackgroundColor(Color.RED);	    	      	      
	    	      System.out.println("list:"+position+" -"+id);	    	  	    	      
	    	    }
	    	    

	    	    
	    	    public void onNothingSelected(AdapterView<?> parent)
	    	    { 
	    	      System.out.println("selected3:");	    	      
	    	      
	    	    }

	        };
	       
	       /**
	        * Only logs the clicked position; ticks are handled by the activity's own onItemClick.
	        */
	       AdapterView.OnItemClickListener mListView01OnItemClickListener  = new AdapterView.OnItemClickListener() 
	       { 	    	   
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        { 
				    System.out.println("selected2:"+position+" ");
		        }

		    };

}
