/*
 * Lists the device's videos from MediaStore in a three-column grid, previews the selected one in a
 * VideoView, and returns the chosen video to the caller. onCreate builds the views, then starts
 * VideoLoaderThread, which queries MediaStore off the main thread, fills videoList and posts it to
 * loadHandler. The handler installs the list, then either selects and plays the first entry or
 * shows the empty view. Tapping an item calls onVideoSelected. The submit menu item returns
 * selectedVideo in the "name" extra with RESULT_OK unless isTooLarge rejects it.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.LocalVideoAdapter;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.view.SpacesItemDecoration;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdCardVideoFileActivity extends AppCompatActivity implements  LocalVideoAdapter.OnVideoSelectListener {
	
	private LocalVideoAdapter videoAdapter;
	RecyclerView recyclerView;
	VideoView videoView;
	View emptyView ;
	/**
	 * The current choice, set by the automatic first pick or by onVideoSelected; while it is null,
	 * submit does nothing.
	 */
	ImageFolder selectedVideo;
	/**
	 * Filled by VideoLoaderThread; the adapter gets it in initViews and again through
	 * loadHandler's message.
	 */
	List<ImageFolder>videoList = new ArrayList<>();
	/**
	 * Sets up a three-column grid with 2 dp spacing, converted to pixels, and registers this
	 * activity for item selection.
	 */
	private void initViews(){
		emptyView = findViewById(R.id.tv_no_video_tips);
		videoView = findViewById(R.id.videoview_video_preview);
		recyclerView = findViewById(R.id.recycler_view_video_list);
		videoAdapter = new LocalVideoAdapter(this);
		videoAdapter.setOnVideoSelectListener(this);
		videoAdapter.setData(videoList);


		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DensityUtil.dip2px(this, 2.0f), DensityUtil.dip2px(this, 2.0f));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(videoAdapter);
	}
	/**
	 * Created on the UI thread during construction, so handleMessage runs on the main thread and
	 * may touch views. It sets isCheck on the first item and plays that item. notifyDataSetChanged
	 * at the end redraws the grid with that flag set.
	 */
	private Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			videoAdapter.setData((ArrayList<ImageFolder>) msg.obj);
			recyclerView.setAdapter(videoAdapter);

			if(videoAdapter.getData().size()!=0) {
				videoAdapter.getData().get(0).isCheck = true;
				playVideo(videoAdapter.getData().get(0).path);
				selectedVideo = videoAdapter.getData().get(0);
			}else{
				emptyView.setVisibility(View.VISIBLE);
			}
			videoAdapter.notifyDataSetChanged();
			super.handleMessage(msg);

		}
	};
	private void scanVideos(){
		new VideoLoaderThread().start();
    }
	@Override
	public void onVideoSelected(ImageFolder video) {
		this.selectedVideo = video;
		playVideo(video.path);
	}
	/**
	 * Converts the byte count to megabytes with two decimals, rounded up, and reports true above
	 * 100. For example, 104,857,600 bytes gives exactly 100.00, which is allowed. 104,857,601
	 * bytes rounds up to 100.01 and is rejected.
	 */
	public boolean isTooLarge(long filesize){
		boolean bool = true;
		BigDecimal bigDecimal = new BigDecimal(filesize);
		BigDecimal bigDecimal1 = new BigDecimal(1024 * 1024);
		float resizeFileSize = bigDecimal.divide(bigDecimal1, 2, BigDecimal.ROUND_UP).floatValue();
		/**
		 * 文件太大
		 */
		if (resizeFileSize > 100) {
			return bool;
		} else {
			bool = false;
			return bool;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle("");
		setContentView(R.layout.activity_video_file);
		initViews();
		scanVideos();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.select_video_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		Intent intent = new Intent();
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_select_file_submit:
				if (selectedVideo != null) {
					// File.length returns 0 when the path does not exist, so a missing file passes
					// this size check.
					if(isTooLarge(new File(selectedVideo.path).length())){
						ToastUtil.show(this, "\u8bf7\u9009\u62e9\u5c0f\u4e8e100M\u7684\u89c6\u9891\u6587\u4ef6", Toast.LENGTH_LONG);
					}else {
						intent.putExtra("name", selectedVideo);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	/**
	 * Replaces the preview's source with the given path and starts playback; it is called for the
	 * automatic first pick and for every later selection.
	 */
	public void playVideo(String videoPath){
		videoView.setVideoPath(videoPath);
		videoView.start();
		videoView.requestFocus();
	}
	/**
	 * Runs the MediaStore scan only when external storage is mounted; otherwise it posts nothing
	 * to loadHandler.
	 */
	class VideoLoaderThread extends Thread{
		@Override
		public void run() {
			String id="";
			String name= "";
			String location = "";
			String filesize = "" ;
			String time = "";
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = getApplicationContext().getContentResolver().query(videoUri, null, null, null, null);//视频路径。

				// A null cursor still posts the list, empty at this point, so the handler shows
				// the empty view.
				if (cursor == null){
					Message message = new Message();
					message.obj = videoList;
					loadHandler.sendMessage(message);
					return ;
				}
				cursor.moveToFirst();

				while (cursor.isAfterLast() == false
						) {
					name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
					location = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					filesize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)) + "";
					time = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) + "";
					id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)) + "";
					String[] thumbColumns = new String[]{
							MediaStore.Video.Thumbnails.DATA,
							MediaStore.Video.Thumbnails.VIDEO_ID
					};
					// One extra query per video looks up its thumbnail row by VIDEO_ID. The cursor
					// is closed whether or not a row was found.
					Cursor thumbCursor = getApplicationContext().getContentResolver().query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
							MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
							new String[]{id}, null);

					String thumbPath = "";
					// 如果不为null，说明有缩略图
					if (thumbCursor != null && thumbCursor.moveToFirst()) {
						thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					}
					if (thumbCursor != null) {
						thumbCursor.close();
					}
					Log.i("aa", name + "=============" + location + "==========" + filesize + "====" + time );
					String mMime = location.toLowerCase();

					int tmpColumnIndex =  cursor.getColumnIndex(MediaStore.Video.Media._ID);
					// Builds the content Uri from the row's _ID and resolves it to a file path
					// with DensityUtil.getPathFromUri; playVideo and the size check both use that
					// path.
					Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getInt(tmpColumnIndex))).build();
					
					ImageFolder videoItem = new ImageFolder();
					videoItem.path = DensityUtil.getPathFromUri(SdCardVideoFileActivity.this, contentUri);
					videoItem.filename = name;
					videoList.add(videoItem);
					cursor.moveToNext();
				}
				Log.i("aa", "cursor != null===========" + videoList.size());
				cursor.close();
				Message message = new Message();
				message.obj = videoList;
				loadHandler.sendMessage(message);

				Log.i("aa", videoList.size() + "");

			}
		}
	}

}
