/*
 * ServiceConnection that keeps the SoundService reached through its SoundBinder while bound and
 * drops it on disconnect; the cast requires the binder to come from SoundService.
 */
package com.pridatra.npc.egpullhair.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SoundServiceConnection implements ServiceConnection {

	 private SoundService service;

	 
	    @Override
	    public void onServiceConnected(ComponentName name, IBinder service) {
	        // 获取服务对象
	        this.service = ((SoundService.SoundBinder)service).getService();
	    }
		
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        service = null;
	    }
}
