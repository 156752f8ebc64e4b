/*
 * Background worker holding a queue of pending property updates and a cached copy of the device's
 * server-side properties. getInstance lazily creates the singleton and starts its loop, which
 * every 5 seconds sends the whole queue as one batch and drops the sent entries only after a
 * successful call. Queue access goes through the instance's monitor because push runs on caller
 * threads.
 */
package com.calterix.android.tagging;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeMap;

class ITThread {

	private static ITThread _instance;
	private boolean _doRun = false;
	private TreeMap<String, String> _properties = new TreeMap<String, String>();
	private ArrayList<ITDevicePropertyUpdate> _propertyUpdates = new ArrayList<ITDevicePropertyUpdate>();
	
	private static Context _context;
	
	public static ITThread getInstance( Context context ){
		// Every call replaces the stored context, even when the singleton already exists.
		_context = context;
		if( _instance == null ){
			_instance = new ITThread();
			_instance.start();
		}
		
		return _instance;
	}
	
	
	public void push( ITDevicePropertyUpdate propertyUpdate ){
		synchronized (this) {
			ArrayList<ITDevicePropertyUpdate> remList = new ArrayList<ITDevicePropertyUpdate>();
			for( ITDevicePropertyUpdate rem : _propertyUpdates ){
				// A newer update replaces any queued one whose key matches case-insensitively, so
				// only the latest value per key is sent.
				if( rem.key.equalsIgnoreCase(propertyUpdate.key) ){
					remList.add(rem);
				}
			}
			for( ITDevicePropertyUpdate rem : remList ){
				_propertyUpdates.remove(rem);
			}
			
			_propertyUpdates.add(propertyUpdate);
		}
	}
	
	
	private void updateProperties() {
		ITDevicesWebServices devWS = new ITDevicesWebServices();
		ArrayList<ITDeviceProperty> properties = devWS.getProperties( ITUID.getUID(_context) );
		
		if( properties == null ) return;
		
		
		TreeMap<String, String> newProp = new TreeMap<String, String>();
		for( ITDeviceProperty prop : properties ){
			newProp.put(prop.key, prop.value);
		}
		_properties = newProp;
	}

	
	private synchronized ArrayList<ITDevicePropertyUpdate> getCurrentUpdates(){
		ArrayList<ITDevicePropertyUpdate> ret = new ArrayList<ITDevicePropertyUpdate>();
		ret.addAll(_propertyUpdates);
		return ret;
	}
	
	private synchronized void removeUpdates( ArrayList<ITDevicePropertyUpdate> propUpdates ){
		for( ITDevicePropertyUpdate upd : propUpdates ){
			_propertyUpdates.remove(upd);
		}
	}
	
	protected void run() {
		updateProperties();
		int ticks = 0;
		while( _doRun ){
			ticks++;
			// Refreshes after 20 loops without pending updates, about 100 seconds of sleep; any
			// send attempt resets the count below.
			if( ticks%20 == 0 ){
				updateProperties();
			}
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			ArrayList<ITDevicePropertyUpdate> propUpdates = getCurrentUpdates();
			
			if( propUpdates.size() == 0) continue;
			
			ITDevicesWebServices devWS = new ITDevicesWebServices();
			// Only the snapshot's entries are removed, so updates pushed during the call stay
			// queued; a failed call leaves them all for the next loop.
			if(devWS.updateProperties(propUpdates)){
				//remove the updates from the list that were send
				removeUpdates(propUpdates);
			}
			
			ticks = 0;
		}
	}


	protected synchronized void start() {
		_doRun = true;
		Thread innerThread = new Thread(new Runnable() {
			public void run() {
				try {
					ITThread.this.run();
				} catch (Exception e) {
				}
			}
		});
		innerThread.setPriority(Thread.MIN_PRIORITY);
		innerThread.start();
	}
	
}
