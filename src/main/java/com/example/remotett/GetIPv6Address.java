package com.example.remotett;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs `ip -6 addr show` and keeps the result in static fields. Every instance shares them, and
 * each construction overwrites what the last one found.
 */
public class GetIPv6Address{
	private static final String TAG = "GET_IPV6";
	private static final int IPV6LEN_LEFT_BIT = 6;
	private static int ipv6AddrNum = 0;
	public static String ipv6AddrString = "";
	private static final String getIpv6Cmd = "/system/bin/ip -6 addr show ";
	
	public GetIPv6Address(){
		Log.d(TAG,"get all interface ipv6 address.");
		getIpv6Addr(getIpv6Cmd);
	}
	
	public GetIPv6Address(String netInterface){
		Log.d(TAG,"get "+netInterface+" ipv6 address."); 
		getIpv6Addr(getIpv6Cmd+netInterface);
	}
	
	public String getIpv6AddrString() {
		return ipv6AddrString;
	}

	public int getIpv6AddrNumber() {
		return ipv6AddrNum;
	}
	
	/**
	 * Count and string are reset first. The count covers every matched line, not the entries that
	 * survive the filter below.
	 */
	public static void getIpv6Addr(String cmdStr){
		ipv6AddrNum = 0;
		ipv6AddrString = "";
        try 
        {
	        Runtime rt = Runtime.getRuntime();
	        Process p = rt.exec(cmdStr);  
	        InputStream is = p.getInputStream();  
	        InputStreamReader isr = new InputStreamReader(is);  
	        BufferedReader br = new BufferedReader(isr);
	        
	        String flagString = "inet6";
	        String scopeString = "scope";
	        while(true)  
	        {
	        	String lineStr = br.readLine();
	        	if(null == lineStr)
	        	{
	        		break;
	        	}
	        	
	        	if(lineStr.contains(flagString) && lineStr.contains(scopeString))
	        	{
	        		// Skips "inet6" and the space after it, and stops at the "/" of the prefix
	        		// length. For example, "inet6 2001:db8::1/64 scope global" yields
	        		// "2001:db8::1".
	        		int startIndex = lineStr.indexOf(flagString )+IPV6LEN_LEFT_BIT;
	        		int endIndex = lineStr.indexOf("/",startIndex);
	        		String ipv6addrTemp = lineStr.substring(startIndex,endIndex);
	        		ipv6AddrString += ipv6addrTemp+"&";
	        		ipv6AddrNum++;
	        	}
            }
	        br.close();
	        
	        // The loopback address, listed first when every interface is shown, is dropped. The
	        // last "&" stays, as split below ignores it.
	        if(ipv6AddrString.startsWith("::1&")) ipv6AddrString = ipv6AddrString.substring(4);
	        // For example, "2001:db8::1" becomes "2001:db8:0:0:0:1".
	        ipv6AddrString = ipv6AddrString.replace("::",":0:0:0:");
	        String []addrs =ipv6AddrString.split("&");
	        	// keep only addresses starting with 2 or 3 whose last 8 characters are not shared by another entry
	        	String temp="";
	        	for(int i=0;i<addrs.length;i++){
	        		if(addrs[i].startsWith("2")||addrs[i].startsWith("3")){
	        			
	        			String t1=addrs[i].substring(addrs[i].length()-8,addrs[i].length());
	        			int flag=0;
	        			for(int j=0;j<addrs.length;j++){
	        				if(i==j)continue;
	        				String t2=addrs[j].substring(addrs[j].length()-8,addrs[j].length());
	        				if(t1.contentEquals(t2)) {
	    	        			flag=1;
	    	        			break;
		        			}	        				
	        				
	        			}
	        		   // Kept addresses are joined with "&" between them.
	        		   if(flag==0)	temp+=(temp.length()==0?"":"&")+addrs[i];	
	        		}				
	        	}
	        	ipv6AddrString=temp;
		} 
        catch (IOException e) 
        {
			// On a read failure the string is emptied, but the count keeps the lines already
			// matched.
			ipv6AddrString = "";
			Log.d(TAG,"get ip error"+e);
        }
    
	}
}
