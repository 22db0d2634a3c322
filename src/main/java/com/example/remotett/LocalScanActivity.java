/*
 * Loads a saved comma-separated list of device entries from a private file, shows it in a list,
 * and repeatedly checks which listed MAC addresses are present on the phone's Wi-Fi subnet. A
 * background Scanner thread sends empty UDP packets to every host .2 to .254, reads the kernel ARP
 * table, and updates userList, color and curtime. It then posts a message to scHandler so the UI
 * thread refreshes the adapter and the count/time label. The checkboxes switch red highlighting
 * and a sound on match, and the button restores the list to its saved state.
 */
package com.example.remotett;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalScanActivity extends Activity{
    private ListView lv;
    private BaseAdapter adapter;
    private Button bt;
    /**
     * Rows shown in the list; userorign keeps the unmodified entries so rows can be rebuilt after
     * a scan appends a time.
     */
    private List<String> userList = new ArrayList<String>();
    private List<String> userListcur = new ArrayList<String>();
    private TextView tv1, tv2;
    public Handler scHandler; //负责处理子线程发送的消息
    /**
     * While nonzero, Scanner keeps looping; onCreate sets it to 1 and onDestroy to 0.
     */
    int flag_run = 0;
    int flag_color = 0;
    int flag_voice = 0;
    CheckBox ck_color;
    CheckBox ck_voice;
    String userdata;
    String address,address2;
    String[] userorign = null;
    /**
     * Shared read buffer for the save file: first the two-byte length header, then the body in
     * chunks.
     */
    byte[] buffer = new byte[10000];
    String[] logintime = new String[1000];
    String curtime;
    TextView dt_time;
    /**
     * color[j] == 1 paints row j red; onCreate replaces it with an array sized to the loaded list.
     */
    byte[] color = new byte[300];
    String listfile = "userinfo2.txt";
    private String getLocalIPAddress() {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = "";
        try {ip = InetAddress.getByName(String.format("%d.%d.%d.%d",
                            (ipAddress & 0xff),
                            (ipAddress >> 8 & 0xff),
                            (ipAddress >> 16 & 0xff),
                            (ipAddress >> 24 & 0xff))).toString().substring(1);}
        catch (UnknownHostException e) {
            e.printStackTrace();
            ip = null;
        }
        return ip;
    }
    
    @Override
    public void onDestroy() {
        // Scanner only checks this flag between cycles, so the thread ends after its current scan.
        flag_run = 0;
        soundPool.release();
        super.onDestroy();
    }
    private SoundPool soundPool;
    private int soundID;
    /**
     * Plays the loaded clip at the music stream's current/max ratio on both channels, e.g. volume
     * 7 of 15 gives about 0.47; a loop value of 1 makes it repeat once.
     */
    private void playSound() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 获得声音最高音量
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获得当前音量
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn; 
        soundPool.play(soundID, volumnRatio, volumnRatio, 1, 1, 1f);
    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i=0;i<color.length;i++) color[i]=0;
        setContentView(R.layout.activity_local_scan);
        // Pool of up to five music-stream voices; soundID from the load is what playSound plays.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundID = soundPool.load(this, R.raw.key, 1);
        address = getLocalIPAddress();
        int pos = address.lastIndexOf(".");
        address2 = address.substring(0,pos+1);
        dt_time = (TextView)findViewById(R.id.tx_time);
        ck_color = (CheckBox) findViewById(R.id.ck_color);
        ck_color.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
            	if(ischecked) flag_color = 1;
            	else flag_color = 0;  
            }
        });
        ck_voice = (CheckBox) findViewById(R.id.ck_voice);
        ck_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
            	if(ischecked) flag_voice = 1;
            	else flag_voice = 0;  
            }
        });
        bt = (Button) findViewById(R.id.Button);
        // Clears all highlights, rebuilds rows from userorign so appended times vanish, and blanks
        // the label.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0;i<color.length;i++)color[i]=0;
                userList.clear();
                for(int i=0; i < userorign.length; i++) userList.add(userorign[i]);
                adapter.notifyDataSetChanged();
                dt_time.setText("");
            }
        });
        lv = (ListView)findViewById(R.id.listView1);
        flag_run = 1;
    	// The thread reads address2, userdata and scHandler, all of which onCreate assigns.
    	new Thread(new Scanner()).start();
        try {
            FileInputStream inStream = openFileInput(listfile);
            String result = "";
            int len=0;
            // 前两个字节为保存的数据长度
            if (inStream.read(buffer, 0, 2) != -1) {
            	// The header is big-endian: bytes 0x01, 0x2C give 1*256 + 44 = 300.
            	len = (buffer[0] & 0xff)*256 + (buffer[1] & 0xff);
            	System.out.println("save len:" + len);
            }
            int hasRead;
            // The bytes of every read are gathered and decoded once, so a list longer than the
            // buffer comes back whole.
            ByteArrayOutputStream saved = new ByteArrayOutputStream();
            while ((hasRead = inStream.read(buffer)) != -1) {
                saved.write(buffer, 0, hasRead);
            }
            inStream.close();
            result = saved.toString();
            // Only the first len characters, the length that the header gives, are kept.
            userdata = result.substring(0,  len);
            System.out.println("read:" + userdata);
        }
        catch (Exception e) {
        	System.out.println("read error\n");
        	// With "," the split below yields an empty array, because trailing empty strings are
        	// dropped, so the list starts empty.
        	userdata =",";
            e.printStackTrace();
        }
        // Entries are lowercased and full-width commas become ASCII, so either separator splits
        // the list; the else branch is reached only with no comma at all and yields a single
        // entry.
        userdata = userdata.toLowerCase();
        userdata = userdata.replace("，", ",");
        if (userdata.contains(","))
        {
        	userorign = userdata.split(",");
        } else {
        	userorign = userdata.split("，");
        }
        for(int i=0; i < userorign.length; i++) userList.add(userorign[i]);
        // One highlight flag per loaded row, indexed like userList.
        color = new byte[userList.size()];
        adapter = new BaseAdapter(){
            @Override
            public int getCount() {
                return userList.size();
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                LayoutInflater inflater = getLayoutInflater();
                if(convertView == null){
                    view = inflater.inflate(R.layout.item, null);
                }
                else{
                    view  = convertView;
                    Log.i("info", "有缓存，不需要重新生成" + position);
                }
                tv1 = (TextView)view.findViewById(R.id.Textviewname);                 
                tv1.setText(userList.get(position));  
                if (color[position]==1)
                	tv1.setBackgroundColor(android.graphics.Color.RED); 
                else
                	tv1.setBackgroundColor(android.graphics.Color.WHITE); 
                return view;
            }
        };
        lv.setAdapter(adapter);
        // Created on the UI thread, so list and text updates posted from Scanner run there.
        scHandler = new Handler()
        {  
            @Override  
            public void handleMessage(Message msg)  
            {  
               super.handleMessage(msg);
               // Only what == 1, sent by Scanner after each scan, refreshes the list and shows the
               // row count with the last scan time.
               if (msg.what == 1)  {
            	   adapter.notifyDataSetChanged();
                   dt_time.setText("总数:" + userList.size() + " " + curtime);
               }
            }
        };
    }
    	public class Scanner implements Runnable
    	{
    		@Override
    		public void run()
    		{
    			// Each cycle scans, sleeps 5 seconds and then asks the UI thread to redraw; any
    			// exception is swallowed so the loop continues.
    			while (flag_run != 0)
    			{
    				try
    				{
    					readArp();
    					Thread.sleep(5000);
    					Message msg = scHandler.obtainMessage();
    					msg.what = 1;
    					scHandler.sendMessage(msg);
    				}
    				catch(Exception e)
    				{
    				}
    			}
    		}
    	}
    	private void readArp(){
        DatagramSocket socket = null;
        try
        {
            // 向网段内每个地址发送空UDP包，以刷新ARP表
            DatagramPacket dp = new DatagramPacket(new byte[0] , 0 ,0);
            dp.setPort(9);
            socket = new DatagramSocket();
            // Covers host numbers 2 to 254 of the address2 prefix.
            int i =2;
            while(i < 255){
                    dp.setAddress(InetAddress.getByName(address2 +String.valueOf(i)));
                    socket.send(dp);
                    i++;
                    // At 125 the socket is replaced, so the sends are split across two sockets.
                    if (i == 125) {
                    	socket.close();
                    	socket = new DatagramSocket();
                    }
            }
            socket.close();
            // /proc/net/arp 其第一列为IP地址，第三列为标志，第四列为硬件地址(MAC地址)。
            	int flag_sound=0;
                BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
                String line;
                String ip;
                String flag ;
                String mac, macc;
                SimpleDateFormat   formatter   =   new SimpleDateFormat   (   " HH:mm:ss");     
                Date   curDate   =   new Date(System.currentTimeMillis());//获取当前时间     
                curtime   =   formatter.format(curDate);     
                // /proc/net/arp has fixed-width columns; lines under 63 characters and the header
                // line containing "IP" are skipped.
                while ((line = br.readLine()) != null)
                {
                	try {
                    line = line.trim();
                    if (line.length() < 63)
                        continue;
                    if (line.toUpperCase(Locale.US).contains("IP"))
                        continue;
                    // Fixed offsets: IP in characters 0–17, flags in 29–32, MAC in 41–63.
                    ip = line.substring(0, 17).trim();
                    flag = line.substring(29, 32).trim();
                    mac = line.substring(41, 63).trim();
                    // Entries without a resolved hardware address show all zeros and are ignored.
                    if(mac.contains("00:00:00:00:00:00"))
                        continue;
                    macc = mac + "|" + ip;
                    macc.replace(":", "");
                    // Colons are stripped so the MAC compares with list entries written as bare
                    // hex, e.g. "aa:bb:cc:dd:ee:ff" matches "aabbccddeeff".
                    mac = mac.replace(":", "");
                    // A cheap check against the whole saved text before scanning each row for the
                    // match.
                    if (userdata.contains(mac)) {
                    	for (int j=0; j<userList.size();j++) {
                    		if (userList.get(j).contains(mac)) { 
                    			if (flag_color==1) 
                    				color[j] = 1;
                                // Built from userorign[j], not the current row, so repeated scans
                                // replace the time instead of stacking several.
                                userList.set(j, userorign[j] + " " + curtime);
                    			if (flag_voice == 1) {
                    				// flag_sound limits the sound to one play per scan, even when
                    				// several devices match.
                    				if(flag_sound==0) {
                    				   playSound();
                    				 }
                    				 flag_sound=1;
                    			}
                    		}
                    	}
                    }
                	} catch (Exception e) {}
                }
                br.close();
        }catch(Exception e){if (socket != null) socket.close();}
}
}
