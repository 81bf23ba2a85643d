/*
 * Lets the user post either a comment on a video or a reply to an existing comment, depending on
 * which intent extra started it; if both are present, both requests are sent. Typed text is
 * Base64-encoded and posted with content_type 0. A picked image is first uploaded under a key made
 * from the user's OpenId and the current time, and that key is then posted with content_type 1. A
 * server result with code 1 clears the input, sets RESULT_OK and finishes the activity, while the
 * send button's enabled state and colour follow whether the input is empty.
 */
package com.pridatra.npc.egpullhair.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.solmelix.uitl.NetworkChecker;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.pridatra.npc.egpullhair.model.VideoInfo;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.upload.UploadAuth;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.NativeUtil;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditComentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read from the "INTENTKEY_key" extra in onCreate; when non-null, every send goes to
     * add_comment.
     */
    VideoInfo topic;
    /**
     * Read from the "name" extra in onCreate; when non-null, every send goes to add_reply as an
     * answer to this comment.
     */
    Comment comment;
    EditText commentInput;
    TextView sendButton;
    String logTag = "aa";

    /**
     * 发表评论
     */
    private void sendComment(String content, int type) {
        // An empty OpenId means the user is not logged in, so LoginActivity is opened and the
        // content is not sent or kept.
        String from_uid = PrefsHelper.getInstance(this).getString("OpenId");
        if (TextUtils.isEmpty(from_uid)) {
            Intent intent = new Intent();
            intent.setClass(EditComentActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Without a topic there is nothing to comment on, so the screen closes.
        if (topic == null) {
            finish();
            return;
        }
        if (!NetworkChecker.getInstance().isConnected(this)) {
            ToastUtil.showRes(EditComentActivity.this, R.string.no_network_connection, 2000);
            return;
        }

        // Each of the three callbacks below dismisses this dialog, so no outcome leaves it
        // showing.
        LoadingDialogHelper.showDialog(this, "");
        final String path = "https://app.backend.example//egpull/add_comment.php?";
        Map<String, String> map = new HashMap<>();

        map.put("topic_id", topic.videoid);
        map.put("toppic_title", topic.title);
        // Callers pass 0 for Base64 text from onClick and 1 for an uploaded image key from
        // uploadImage.
        map.put("content_type", type + "");
        map.put("from_uid", from_uid);
        map.put("content", content);
        HttpMannanger.getSafeFromPost(this, path, map, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {
                LoadingDialogHelper.dismissDialog();
                Log.i(logTag, o.toString() + "================");
                // An empty body gives a generic failure toast. Otherwise the server's message is
                // toasted unless J_return is true and J_data.code is 1, which is the only success
                // case.
                if (!TextUtils.isEmpty(o.toString())) {
                    ApiResponse response = JSON.parseObject(o.toString(), ApiResponse.class);
                    if (response.J_return) {
                        ResponseData data = response.J_data;
                        if (data.code == 1) {
                            commentInput.setText("");
                            // RESULT_OK tells the starting activity that a post went through;
                            // every other path leaves the result unset.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showText(EditComentActivity.this, data.msg, 2000);
                        }

                    } else {
                        ToastUtil.showText(EditComentActivity.this, response.J_data.msg, 2000);
                    }

                } else {
                    ToastUtil.showText(EditComentActivity.this, "发布评论失败", 2000);
                }
            }

            @Override
            public void onBackListenerFailer(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(EditComentActivity.this, o.toString());
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastShowUtil.toast(EditComentActivity.this, o.toString());
            }
        });
    }

    /**
     * Same checks, dialog and response handling as sendComment, but the target is add_reply, and
     * the topic and title come from the comment being answered.
     */
    private void sendReply(String content, int type) {
        String from_uid = PrefsHelper.getInstance(this).getString("OpenId");
        if (TextUtils.isEmpty(from_uid)) {
            Intent intent = new Intent();
            intent.setClass(EditComentActivity.this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (comment == null) {
            finish();
            return;
        }

        if (!NetworkChecker.getInstance().isConnected(this)) {
            ToastUtil.showRes(EditComentActivity.this, R.string.no_network_connection, 2000);
            return;
        }
        LoadingDialogHelper.showDialog(this, "");
        final String path = "https://app.backend.example//egpull/add_reply.php?";
        Map<String, String> map = new HashMap<>();

        map.put("topic_id", comment.topic_id);
        map.put("toppic_title", comment.toppic_title);
        // The comment's id ties the reply to it, and to_uid below reads comment.user, so that user
        // must be set.
        map.put("comment_id", comment.id);
        map.put("from_uid", from_uid);
        map.put("content", content);
        map.put("content_type", type + "");
        map.put("to_uid", comment.user.openId);
        HttpMannanger.getSafeFromPost(this, path, map, new HttpCallBack() {
            @Override
            public void onBackListenerSuceesse(Object o) {

                LoadingDialogHelper.dismissDialog();
                Log.i(logTag, o.toString() + "================");
                if (!TextUtils.isEmpty(o.toString())) {
                    ApiResponse response = JSON.parseObject(o.toString(), ApiResponse.class);
                    if (response.J_return) {
                        ResponseData data = response.J_data;
                        if (data.code == 1) {
                            commentInput.setText("");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showText(EditComentActivity.this, data.msg, 2000);
                        }

                    } else {
                        ToastUtil.showText(EditComentActivity.this, response.J_data.msg, 2000);
                    }

                } else {
                    ToastUtil.showText(EditComentActivity.this, "发布评论失败", 2000);
                }
            }

            @Override
            public void onBackListenerFailer(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.showText(EditComentActivity.this, o.toString(), 2000);
            }

            @Override
            public void onBackListenerSafeNetError(Object o) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.showText(EditComentActivity.this, o.toString(), 2000);
            }
        });

    }

    /**
     * Focus is made possible and requested first; the ALWAYS_VISIBLE input mode then makes the
     * window show the soft keyboard for that focused field.
     */
    public static void showKeyboard(Activity context, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Resolves the picked Uri to a file path and uploads it with the given key. The key, not the
     * file, becomes the content of the comment or reply.
     */
    private void uploadImage(Uri uri, final String uid) {
        String path = NativeUtil.getRealPathFromURI(this, uri);
        UploadManager uploader = new UploadManager();
        Log.i(logTag, path + "");
        // The token is created for the scope "emojevideo"; the trailing null passes no extra
        // upload options.
        uploader.put(path, uid, UploadAuth.create("", "").createToken("emojevideo"), new UpCompletionHandler() {


            @Override
            public void complete(String key, ResponseInfo result, JSONObject jsonObject) {
                Log.i(logTag, "complete: " + jsonObject);
                // the comment names the picture by its key, so it is sent only once the picture is stored
                if (!result.isOK()) {
                    ToastUtil.showText(EditComentActivity.this, "发布评论失败", 2000);
                    return;
                }
                // As in onClick, a topic and a comment each get their own request if both are set.
                if (topic != null)
                    sendComment(uid, 1);
                if (comment != null)
                    sendReply(uid, 1);
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started from the pic_iv click.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //返回的结果
                List<Image> mSelectPath = (List<Image>) data.getSerializableExtra("select_result");
                Log.i(logTag, mSelectPath.get(0) + "================");
                // Network and login are checked here, before the upload, because sendComment and
                // sendReply only check them after the image is already stored.
                if (!NetworkChecker.getInstance().isConnected(this)) {

                    ToastUtil.showRes(EditComentActivity.this, R.string.no_network_connection, 2000);
                    return;
                }

                String openId = PrefsHelper.getInstance(this).getString("OpenId");
                if (TextUtils.isEmpty(openId)) {
                    Intent intent = new Intent();
                    intent.setClass(EditComentActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // The key is the OpenId followed by the milliseconds, e.g. OpenId "u1" at 1234 ms
                // gives "u11234", which keeps successive uploads by one user apart.
                String filekey = openId + System.currentTimeMillis();
                uploadImage(mSelectPath.get(0).uri, filekey);


            }
        }
    }

    @Override
    public void onClick(View view) {
        // content_iv closes the screen, SEND posts the typed text, and pic_iv opens the image
        // picker.
        switch (view.getId()) {
            case R.id.content_iv:
                finish();
                break;
            case R.id.SEND:
                // Empty input is ignored, even though the text watcher also disables the button.
                String content = commentInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Base64.DEFAULT adds line breaks, so "hi" becomes "aGk=\n"; this encoded string
                // is what gets posted.
                content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
                if (topic != null)
                    sendComment(content, 0);
                if (comment != null)
                    sendReply(content, 0);
                break;

            case R.id.pic_iv:

                // A single-select picker started with request code 1 hands its result to
                // onActivityResult.
                PhotoPickerBuilder mPickerBuilder = PhotoPickerBuilder.create()
                        .setMultiSelect(false);
                mPickerBuilder.build().start(this, 1);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_comment);
        // Either extra may be absent; each missing one is left null so the send paths can tell a
        // comment from a reply.
        if (getIntent().hasExtra("INTENTKEY_key")) {
            topic = (VideoInfo) getIntent().getSerializableExtra("INTENTKEY_key");
        } else {
            topic = null;
        }
        if (getIntent().hasExtra("name")) {
            comment = (Comment) getIntent().getSerializableExtra("name");
        } else {
            comment = null;
        }

        // Stretches the window to the full screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
    }

    void initViews() {

        findViewById(R.id.content_iv).setOnClickListener(this);
        sendButton = findViewById(R.id.SEND);
        View picButton = findViewById(R.id.pic_iv);
        picButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        commentInput = EditComentActivity.this.findViewById(R.id.etComment);
        // For a reply, the hint shows the nickname of the user being answered.
        if (comment != null) {
            commentInput.setHint(comment.user.nickname + "");
        }
        // The keyboard comes up at once, so the user can type without tapping the field.
        showKeyboard(this, commentInput);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the send button turns disabled and grey-coloured
                // exactly when the field becomes empty.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(ContextCompat.getColor(EditComentActivity.this,
                            R.color.send_text_disabled));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(ContextCompat.getColor(EditComentActivity.this,
                            R.color.accent_highlight));
                }
            }
        });
    }
}
