/*
 * Polls internet reachability on its own thread every three seconds until stopCheck is called.
 * Each round reports the offline message if Android shows no connected active network, or if the
 * ping page is unreadable or lacks a fixed marker; otherwise it reports the connected message, via
 * the callback on this thread.
 */
package com.calterix.android.sbbbeaconinstallation.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class ConnectionCheck extends Thread {

	private final long sleepTime = 3000;
	private IConnectionCheck iInfoReturn;
	private Context ctxt;
	/**
	 * Volatile so a stopCheck call from another thread is seen; the loop ends only after finishing
	 * its current round and sleep.
	 */
	private volatile boolean cancelled = false;
	private String infoText;
	
	public ConnectionCheck(Context ctxt, IConnectionCheck iInfoReturn) {
		this.iInfoReturn = iInfoReturn;
		this.ctxt = ctxt;
	}
	
	public void stopCheck() {
		cancelled = true;
	}
	
	@Override
	public void run() {
		while(!cancelled)
		{
			try
			{
				infoText = "Internetverbindung vorhanden";
				ConnectivityManager connectivityManager = (ConnectivityManager)ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = connectivityManager.getActiveNetworkInfo();
				boolean enabled = network != null && network.isConnected();
				if(!enabled)
					infoText = "Keine Internetverbindung vorhanden";
			
				String html = null;
				// make Network Action
				try{  
			        URL url = new URL("http://ping.service.example/Ping.html");  
			        BufferedReader in = new BufferedReader(  
			        new InputStreamReader(url.openStream()));  
			        String inputLine;
			        StringBuffer strBuffer = new StringBuffer();
			        while ((inputLine = in.readLine()) != null)  
			        	strBuffer.append(inputLine);
			        in.close();
			        html = strBuffer.toString();
			      }  
			      catch(Exception e){ }  
			    if (html == null)
			    	infoText = "Keine Internetverbindung vorhanden";
			    else if(!html.contains("2C611E30-8100-478B-86EC-EAA621609256"))
			    	infoText = "Keine Internetverbindung vorhanden";
			    
				// Return result to caller
				iInfoReturn.returnPing(infoText);
			}
			catch(Exception e)
			{
				// A failure elsewhere in a round, including one thrown by the callback, skips that
				// round's report without ending the loop.
				System.gc();
			}
			try {
				// Interruption just ends this sleep early; only stopCheck stops polling.
				this.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
