/*
 * Plays media from a URL passed in each start intent, using one MediaPlayer that the service owns.
 * onStartCommand reads the url and an MSG code, then starts playback from the beginning, pauses or
 * restarts. Starting resets the player, sets the url as its source, prepares it synchronously and
 * installs a listener that starts and seeks. onDestroy stops the player and releases it.
 */
package com.pridatra.npc.egpullhair.ui;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class PlayerService extends Service {

	private MediaPlayer player = new MediaPlayer();

	private String url;

	/**
	 * Set true by pause() once it has paused a playing player.
	 */
	private boolean paused;

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	private void pause() {
		if (player != null && player.isPlaying()) {
				player.pause();
				paused = true;
		}
	}

	/**
	 * reset() comes first so a player in any earlier state can take a new data source. Any failure
	 * is only printed.
	 */
	private void startPlayback(int msec) {
		try {
			player.reset();
			player.setDataSource(url);
			player.prepare();
			player.setOnPreparedListener(new SeekOnPreparedListener(msec));
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					Log.i("aa", "==============");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player, then prepares it synchronously so it can be started again; a failed
	 * prepare is printed and the player stays stopped.
	 */
	private void restart() {
		if (player != null) {
			player.stop();
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A player that is already playing is stopped and prepared again before the new url is
		// read.
		if(player.isPlaying()) restart();
		url = intent.getStringExtra("url");
		Log.i("aa",url+"===========");
		// MSG defaults to 0, so an intent without it starts playback from the beginning; 1 pauses
		// and 2 restarts.
		int code = intent.getIntExtra("MSG", 0);
		if (code == 0) {
			startPlayback(0);
		} else if (code == 1) {
			pause();
		} else if (code == 2) {
			restart();
		}
		// Each start intent carries the url, so a service the system kills is not restarted
		// without one.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the service's player when it is prepared, and seeks only for a positive position, so
	 * 0 plays from the start with no seek.
	 */
	private final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
		private int startPosition;

		public SeekOnPreparedListener(int startPosition) {
			this.startPosition = startPosition;
		}

		@Override
		public void onPrepared(MediaPlayer player) {
			PlayerService.this.player.start();
			if (startPosition > 0) {
				PlayerService.this.player.seekTo(startPosition);
			}
		}
	}
}
