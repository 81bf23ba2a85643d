/*
 * Collects a caption and picked pictures, then on send checks login, selection and network. It
 * uploads the pictures to Qiniu one at a time and finally posts the caption and keys to the
 * backend. items is shared by the grid adapter, by onActivityResult, which appends picks, and by
 * upload, which reads them by index. The loading dialog opened in onClick is closed wherever the
 * chain ends: on a failed upload or in any of the three server callbacks.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.ImagePickerAdapter;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.ImageResource;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.upload.UploadAuth;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishes a post: a text and the pictures chosen in the ImagePickerAdapter grid (its add cell
 * opens the picker with request 12). "INTENTKEY_key" is the post type (1, pictures). The pictures
 * go to Qiniu one after the other under the keys OpenId+millis+"_"+n, then the post is sent with
 * those keys, so it shows in the user's works.
 */
public class PublishResActivity extends BaseAppActivity implements View.OnClickListener {

    /**
     * Never replaced, only appended to, so the adapter that was given this list sees every change.
     */
    private final List<ImageResource> items = new ArrayList<>();
    private ImagePickerAdapter adapter;
    private EditText contentEdit;
    /**
     * Defaults to 1 when the extra is missing; it sets the grid's mode and is sent as "type".
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_res);
        type = getIntent().getIntExtra("INTENTKEY_key", 1);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("发布");
        contentEdit = findViewById(R.id.publish_res_content);
        adapter = new ImagePickerAdapter();
        adapter.setActivity(this);
        adapter.setMode(type);
        adapter.setItems(items);
        ((GridView) findViewById(R.id.publish_res_grid)).setAdapter(adapter);
        findViewById(R.id.publish_res_send).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12 from the grid's add cell is handled; other results are ignored.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            List<Image> images = data.getParcelableArrayListExtra("select_result");
            // Picks are appended, not replaced: picking 2 and then 3 gives 5 pictures. Repeated
            // pictures are not filtered.
            for (Image image : images) {
                ImageResource r = new ImageResource();
                r.imgPath = image.path;
                items.add(r);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The OpenId is both the login check and the prefix of every upload key.
        String openId = PrefsHelper.getInstance(this).getString("OpenId");
        if (TextUtils.isEmpty(openId)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (items.size() == 0) {
            ToastUtil.showText(this, "请选择图片", 2000);
            return;
        }
        // All checks run before the dialog opens, so an early return never leaves a dialog
        // showing.
        if (!NetworkUtil.getInstance().checkNetwork(this)) {
            ToastUtil.showText(this, "网络不可用", 2000);
            return;
        }
        LoadingDialogHelper.showDialog(this, "请稍等....");
        // One timestamp is taken for the whole post, so all keys share a prefix. The key list
        // starts empty, and its size is the index of the next picture.
        upload(openId, System.currentTimeMillis(), new ArrayList<String>());
    }

    /**
     * Uploads the picture at keys.size() and calls itself for the next one from the completion
     * handler; once every picture is stored the post is sent.
     */
    private void upload(final String openId, final long time, final List<String> keys) {
        // Ends the chain once there is one key per picture.
        if (keys.size() == items.size()) {
            sendPost(openId, keys);
            return;
        }
        // With OpenId "u1" and time 5000, the keys are "u15000_0", "u15000_1" and so on.
        final String key = openId + time + "_" + keys.size();
        String path = DensityUtil.resolvePath(this, items.get(keys.size()).imgPath);
        // A new upload token is created for each picture.
        new UploadManager().put(path, key, UploadAuth.create("", "").createToken("emojevideo"), new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                // Only a success stores the key and moves on. A failure stops the chain and
                // nothing is posted. Sending again takes a new timestamp and uploads every picture
                // again.
                if (info.isOK()) {
                    keys.add(key);
                    upload(openId, time, keys);
                } else {
                    LoadingDialogHelper.dismissDialog();
                    ToastUtil.showText(PublishResActivity.this, "图片上传失败", 2000);
                }
            }
        }, null);
    }

    private void sendPost(String openId, List<String> keys) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", openId);
        map.put("type", type + "");
        // The caption is sent Base64-encoded, from the platform's default charset bytes.
        map.put("title", Base64.encodeToString(contentEdit.getText().toString().getBytes(), Base64.DEFAULT));
        // Keys are joined in upload order, e.g. "u15000_0,u15000_1", matching the grid order.
        map.put("images", TextUtils.join(",", keys));
        HttpMannanger.getSafeFromPost(this, "http://app.backend.example//egpull/add_res.php?", map, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {
                LoadingDialogHelper.dismissDialog();
                // An empty response body counts as failure.
                if (!TextUtils.isEmpty(o.toString())) {
                    ApiResponse mdata = JSON.parseObject(o.toString(), ApiResponse.class);
                    // Success needs both J_return and code 1; otherwise the server's msg is shown.
                    if (mdata.J_return && mdata.J_data.code == 1) {
                        ToastUtil.showText(PublishResActivity.this, "发布成功", 2000);
                        // Returns RESULT_OK with no data, only to tell the caller the post went
                        // through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showText(PublishResActivity.this, mdata.J_data.msg, 2000);
                    }
                } else {
                    ToastUtil.showText(PublishResActivity.this, "发布失败", 2000);
                }
            }

            @Override
            public void onBackListenerFailer(Object o) {
                // Shows the failure text that the callback passes in.
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(PublishResActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(PublishResActivity.this, o.toString());
            }
        });
    }
}
