/*
 * Bound Android service that hands clients its own instance through SoundBinder; each bind also
 * sets the bg flag in the app preferences. Start and unbind defer to Service's defaults.
 */
package com.pridatra.npc.egpullhair.util;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.solmelix.uitl.PrefsHelper;

public class SoundService extends Service implements Runnable, MediaPlayer.OnCompletionListener {
	
	/**
	 * One binder per service instance, returned to every client that binds.
	 */
	private SoundBinder binder = new SoundBinder();

	@Override
	public IBinder onBind(Intent intent) {
		PrefsHelper.get(this).setFlag("bg");
		return binder;
	}

	public class SoundBinder extends Binder {
		public SoundService getService() {
			// Usable only by clients in the same process, which can cast the IBinder directly.
			return SoundService.this;//返回当前服务实例
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	

    @Override      
    public void onDestroy() {      
        super.onDestroy();  
		System.out.println("service onDestroy");
    }
	@Override
	public boolean onUnbind(Intent intent) {


		return super.onUnbind(intent);
	}

	@Override
	public void run() {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

}
