/*
 * Lists the .gif files in the GifMaker folder of external storage as a grid and lets each one be
 * shared or deleted through a context menu. onCreate starts a worker thread that scans the folder
 * and posts the list to a main-thread handler. That handler gives the list to the thumbnail
 * adapter and attaches the adapter to the grid. A context menu choice either builds a Bundle for
 * the Tencent SDK, sends an ACTION_SEND intent to an explicit component, or deletes the file and
 * drops it from the adapter's data. The header button opens OnLineVideoActivity.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ImageThumbAdapter;
import com.pridatra.npc.egpullhair.model.ImageFolder;
import com.pridatra.npc.egpullhair.util.ThreadUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridViewActivity extends AppCompatActivity implements
        View.OnClickListener {

    private GridView gridView;
    private ActionBar actionBar;
    private ImageThumbAdapter adapter;

    /**
     * Called before super.onCreate and setContentView so the window flag is set before the decor
     * exists. On KitKat and later it makes the status bar translucent; below that it sets the
     * translucent navigation flag instead.
     */
    @SuppressLint("InlinedApi")
    public void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus();

        super.onCreate(savedInstanceState);
        getIntent().getIntExtra("intentkey_value", 0);

        setContentView(R.layout.activity_gridview_image_layout);
        gridView = findViewById(R.id.gv_list);
        findViewById(R.id.ll_to_onlinevideo).setOnClickListener(this);
        // The scan starts before the adapter exists. handleMessage runs on the main thread and
        // cannot run until onCreate returns, so adapter is assigned by the time it is used.
        loadGifs(Environment.getExternalStorageDirectory().getPath() + "/GifMaker");
        adapter = new ImageThumbAdapter();
        // init receives this activity as its context.
        adapter.init(GridViewActivity.this);

        // getSupportActionBar returns null without an action bar in the theme, so the calls below
        // depend on the theme providing one.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.sent_sticker);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.action_bar_background));

        initTencent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {


        // Expects the selected item's action view to carry its ImageFolder as the tag; a menu item
        // without an action view fails here before the switch is reached.
        ImageFolder imageFolder = (ImageFolder) item.getActionView().getTag();
        File file = new File(imageFolder.path);
        switch (item.getItemId()) {
            case R.id.qq:
                shareFlags |= 1;
                shareImage(5, "", "", imageFolder.path);
                break;
            case R.id.qqzone:
                shareFlags |= 0x02;
                shareImage(5, "", "", imageFolder.path);
                break;
            case R.id.wxfriend:
                shareToWeChat(file);
                break;
            case R.id.wxtimeline:
                shareToTimeline(file);
                break;
            case R.id.delete:
                file.delete();

                // remove(Object) drops the first entry equal to imageFolder, and
                // notifyDataSetChanged makes the grid redraw without it.
                adapter.getData().remove(imageFolder);

                adapter.notifyDataSetChanged();

                break;
        }
        // Every item, handled above or not, is also passed on to the superclass.
        return super.onContextItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Initialised during construction on the main thread, so the no-argument Handler binds to the
     * main looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the gifItems list posted by loadGifs; the adapter gets its data and is
            // attached to the grid each time a scan result arrives.
            ArrayList<ImageFolder> items = (ArrayList<ImageFolder>) msg.obj;
            adapter.setData(items);
            gridView.setAdapter(adapter);
            super.handleMessage(msg);
        }
    };
    /**
     * Appended to by the loadGifs worker thread and then handed to the main thread as the message
     * payload.
     */
    List<ImageFolder> gifItems = new ArrayList<>();


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Created by initTencent at the end of onCreate; shareToQQ skips the SDK call while it is
     * null.
     */
    Tencent tencent;

    /**
     * Receives the result of a QQ share request.
     */
    IUiListener uiListener = new IUiListener() {

        @Override
        public void onError(UiError error) {
            // Failures are only logged.
            Log.i("aa", "onError: " + error.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            // Success logs the response and shows the result dialog; onWarning and onCancel are
            // ignored.
            Log.i("aa", "onComplete: " + response.toString());
            showResultDialog();
        }

        @Override
        public void onWarning(int code) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * The positive button listener is empty, so clicking it just dismisses the dialog.
     */
    private void showResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    private void shareToQQ(final Bundle bundle) {

        // Posts to the main handler so the SDK call runs on the UI thread after the current menu
        // callback has returned.
        ThreadUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (null != tencent) {
                    tencent.shareToQQ(GridViewActivity.this, bundle, uiListener);
                }
            }
        });
    }

    // Type 5 shares a local image file; other types share title, summary and an image URL
    private void shareImage(int type, String title, String summary, String url) {
        final Bundle params = new Bundle();
        if (type != 5) {
            params.putString("title", title);
            params.putString("targetUrl", "");
            params.putString("summary", summary);

        }

        if (type == 5) {
            params.putString("imageLocalUrl", url);

        } else {
            params.putString("imageUrl", url);

        }
        params.putString(type != 5 ? "imageUrl" : "imageLocalUrl", url);

        params.putString("appName", getString(R.string.app_name));
        // req_type is the type argument, and cflag holds whatever bits earlier QQ menu choices set
        // in shareFlags.
        params.putInt("req_type", type);
        params.putInt("cflag", shareFlags);
        shareToQQ(params);
    }

    /**
     * Never reset, so choosing the qq item and later the qqzone item leaves cflag at 1 | 2 = 3 for
     * further shares in this activity.
     */
    private int shareFlags = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_to_onlinevideo:
                // Opens OnLineVideoActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(this, OnLineVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_close_win:
                finish();
                break;
        }
    }

    protected void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("",
                    this);
        }
    }


    // Collects the .gif files of the folder on a worker thread and hands them to the handler
    void loadGifs(final String path) {
        // Scans on a plain thread so the file listing stays off the UI thread. Each of the three
        // return paths sends exactly one message, so the grid gets its adapter even when nothing
        // is found.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                File sdDir = new File(path);
                // A missing folder, or a null result from listFiles, still posts gifItems as it
                // stands rather than leaving the grid without an adapter.
                if (!sdDir.exists()) {
                    msg.obj = gifItems;
                    handler.sendMessage(msg);
                    return;
                }
                File[] files = sdDir.listFiles();
                if (files == null) {
                    msg.obj = gifItems;
                    handler.sendMessage(msg);
                    return;
                }
                for (File f : files) {
                    ImageFolder item = new ImageFolder();
                    if (f.getName() == null || f.getName().equals("")) {
                        continue;
                    }
                    if (f.getAbsolutePath() == null || f.getAbsolutePath().equals("")) {
                        continue;
                    }
                    // Only direct children whose names end in lowercase .gif are kept, and
                    // subfolders are not searched; for a.gif, b.png and c.GIF, only a.gif is
                    // added.
                    if (!f.getName().endsWith(".gif")) {
                        continue;
                    }

                    item.filename = f.getName();
                    item.path = f.getAbsolutePath();
                    gifItems.add(item);
                }
                msg.obj = gifItems;
                handler.sendMessage(msg);
                // Thread.run with no target Runnable returns without doing anything.
                super.run();
            }
        }.start();
    }

    /**
     * Sends the file to the ShareImgUI activity of the com.tencent.mm package through an explicit
     * ACTION_SEND intent; if that activity cannot be started, the exception is caught and a toast
     * is shown.
     */
    private void shareToWeChat(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Identical to shareToWeChat apart from the ShareToTimeLineUI target component.
     */
    private void shareToTimeline(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent();
            ComponentName component = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }
}
