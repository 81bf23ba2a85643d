/*
 * Shows a settings screen with three preference switches, an export-path label, a check-for-update
 * entry and a cache-clearing entry. onCreate sets up the action bar, inflates the layout and then
 * calls initSwitches, which ends by calling initCacheView. Each switch writes its checked state
 * straight to PrefsHelper under a fixed key. Clearing the cache runs through a confirmation dialog
 * into clearFolder. clearFolder deletes the contents of the external cache directory and rewrites
 * cacheSizeView using getFolderSize and formatSize, so cacheSizeView must already be bound by
 * initCacheView.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;

import java.io.File;
import java.math.BigDecimal;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ActionBar actionBar;
    TextView cacheSizeView;

    /**
     * The cancel button has no listener, so it only closes the dialog. Confirm clears the external
     * cache directory with deleteFolder false, which empties it but keeps the directory itself.
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.clear_cache_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearFolder(getExternalCacheDir().getPath(), false);
                    }
                }).create().show();
    }

    private void initCacheView() {
        findViewById(R.id.check_update_view).setOnClickListener(this);
        findViewById(R.id.clear_cache_view).setOnClickListener(this);
        cacheSizeView = findViewById(R.id.cache_size_tv);
        // The label shows the cache size once at startup and is refreshed only by clearFolder.
        File file = new File(getExternalCacheDir().getPath());
        cacheSizeView.setText(formatSize(getFolderSize(file)));
    }

    private void initSwitches() {
        TextView filePath = findViewById(R.id.export_file_path_tv);
        // The label is text only: it is built from the external storage root and nothing here
        // creates that directory.
        filePath.setText(Environment.getExternalStorageDirectory() + "/ExampleApp");
        // 声音开关
        Switch soundSwitch = findViewById(R.id.sound_switch);
        // The switch starts from the stored value, and the listener is attached only afterwards.
        // Setting the initial state therefore does not trigger a write back to preferences.
        soundSwitch.setChecked(PrefsHelper.getInstance(this).getBoolean("flag_sound"));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store isChecked under the same key, so the preference always
                // mirrors the switch.
                if (isChecked) {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("flag_sound", true);
                } else {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("flag_sound", false);
                }
            }
        });

        Switch faceSwitch = findViewById(R.id.facesplicing_switch);
        faceSwitch.setChecked(PrefsHelper.getInstance(this).readBoolean("flag_face"));
        faceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("flag_face", true);
                } else {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("flag_face", false);
                }
            }
        });

        Switch keepSwitch = findViewById(R.id.mp4_keep_switch);
        keepSwitch.setChecked(PrefsHelper.getInstance(this).getBoolean("mp4_face"));
        keepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("mp4_face", true);
                } else {
                    PrefsHelper.getInstance(SettingActivity.this).putBoolean("mp4_face", false);
                }
            }
        });
        // Binds the cache views and click handlers, which makes this the only setup call onCreate
        // needs after setContentView.
        initCacheView();
    }

    // 取得文件夹大小
    public  static long getFolderSize(java.io.File file) {
        // Recursively sums the byte lengths of all regular files below the given directory; a
        // directory adds only what its children add. If listFiles returns null (the path is not a
        // directory or cannot be read), the resulting exception is caught and the sum gathered so
        // far is returned.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     */
    public String formatSize(long size) {
        String fileSizeString = "";
        BigDecimal fileSizeLong = new BigDecimal(size);
        // Divides by 1048576 to get mebibytes, rounded up to two decimals. Worked through: 512000
        // bytes gives 0.49, so the kibibyte branch is used and yields 500.0. Exactly 1048576 bytes
        // gives 1.00, which is not greater than 1, so it falls through to the kibibyte branch and
        // shows 1024.0.
        float value = fileSizeLong.divide(new BigDecimal(1048576),2, BigDecimal.ROUND_UP).floatValue();
        if (value > 1) {
            // The result is an opening parenthesis followed by the number, with no unit appended.
            fileSizeString = "(" + value + "";
        } else {
            fileSizeString = "(" + fileSizeLong.divide(new BigDecimal(1024),2, BigDecimal.ROUND_UP).floatValue() + "";
        }
        return fileSizeString;
    }


    /**
     * Depth-first delete: each child is cleared with deleteFolder true before its parent is
     * examined. A file is deleted directly, and a directory is deleted only if nothing is left in
     * it after its children are processed. The top call passes false, so the root survives. An
     * empty path skips all deletion but still refreshes the label.
     */
    public void clearFolder(String folderPath,boolean deleteFolder) {
        if(!TextUtils.isEmpty(folderPath)){
            try {
                File folder = new File(folderPath);
                if(folder.isDirectory()) {
                    File[] files = folder.listFiles();
                    int len = files.length;
                    for(int i = 0; i < len; i++) {
                        // 删除子文件
                        clearFolder(files[i].getAbsolutePath(), true);
                    }
                }
                if(deleteFolder){
                    if(!folder.isDirectory()) {
                        folder.delete();
                    }else {
                        if(folder.listFiles().length == 0) {
                            folder.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This refresh runs at the end of every recursive call, not only the outermost one, so the
        // label is recomputed once per visited path.
        File file = new File(folderPath);
        cacheSizeView.setText(formatSize(getFolderSize(file)));
    }

    @Override
    public void onClick(View view) {
        // Only the two ids registered in initCacheView reach this method. The update entry shows a
        // fixed message and performs no network check.
        switch (view.getId()) {
            case R.id.check_update_view:
                 ToastUtil.showText(this,"已经是最新版本",Toast.LENGTH_LONG);
                break;
            case R.id.clear_cache_view:
                showClearCacheDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are added before the layout is set. setContentView must come before
        // initSwitches, because findViewById in initSwitches needs the inflated layout.
        setStatusBarTranslucent();
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.setting);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.shape_bar_bg));
        setContentView(R.layout.activity_setting);
        initSwitches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Home finishes the screen and is still passed to the superclass, whose return value is
        // used.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InlinedApi")
    public void setStatusBarTranslucent() {
        // On KitKat and above the status bar is made translucent. On older versions the
        // navigation-bar flag is set instead; the constant is inlined at compile time, which is
        // what the InlinedApi suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
}
