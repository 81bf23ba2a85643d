/*
 * Shows the logged-in user's profile and lets them edit four contact handles. initData shows a
 * loading dialog and requests the stored profile for the saved OpenId, which fills the handles and
 * sex. The avatar and nickname are loaded straight from preferences. The confirm button checks the
 * network, shows the dialog and posts the four field texts back. Every callback of both requests
 * dismisses the dialog.
 */
package com.pridatra.npc.egpullhair.ui;

import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.PrefsHelper;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.ApiResponse;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.NetUitl;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    @BindView(R.id.user_icon)
    ImageView user_icon;
    @BindView(R.id.nicknameView)
    TextView nameView;
    @BindView(R.id.sexView)
    TextView sexView;
    @BindView(R.id.wx_num)
    EditText wx_num;
    @BindView(R.id.qq_num)
    EditText qq_num;
    @BindView(R.id.douy_num)
    EditText douy_num;
    @BindView(R.id.kshow_num)
    EditText kshow_num;

    /**
     * Layout whose views are bound into the annotated fields by the generated binding class.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }
    @Override
    public void initData() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("个人信息");
        // The logged-in user's id saved in preferences. It keys both the load request and the save
        // request.
        String openId = PrefsHelper.getInstance(this).getString("OpenId");
        LoadingDialogHelper.showDialog(this,"请稍等....");
        loadUserInfo(openId);
        String userImage= PrefsHelper.getInstance(this).getString("User_image");
        // The avatar is drawn circle-cropped and skipped when no image URI is stored. The nickname
        // below is skipped the same way when empty.
        if(!TextUtils.isEmpty(userImage)){
            Uri uri = Uri.parse(userImage);
            Glide.with(this).load(uri).apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())).into(user_icon);
        }
        String nickname= PrefsHelper.getInstance(this).getString("nickname");
        if(!TextUtils.isEmpty(nickname)){
            nameView.setText(nickname);
        }
    }
    @Override
    public void initListener() {
    }

    /**
     * Only the confirm button is bound to this handler, so the id check always matches for that
     * button.
     */
    @OnClick(R.id.confrim_bt)
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.confrim_bt) {
            // Checked before the loading dialog is shown, so no dialog is left open when no
            // request is sent.
            if(!NetUitl.mNetIsAvailable(this)){
                ToastUtil.show(UserInfoActivity.this,"网络异常",2000);
                return;
            }
            LoadingDialogHelper.showDialog(this,"请稍等....");
            // Field texts are sent as they are. An empty field is posted as an empty string.
            String wx = wx_num.getText().toString();
            String qq = qq_num.getText().toString();
            String douy = douy_num.getText().toString();
            String kshow = kshow_num.getText().toString();
           String openId = PrefsHelper.getInstance(this).getString("OpenId");
           postUserInfo(openId,wx,qq,douy,kshow);

        }
    }
    /**
     * Posts the four handles under the server's field names. Each callback closes the dialog that
     * onClick opened.
     */
    private void postUserInfo(String openId,String wx,String qq,String douy,String kshow){
        Map<String,String> params=new HashMap<>();
        params.put("openId",openId);
        params.put("weixin",wx);
        params.put("qq",qq);
        params.put("douyin",douy);
        params.put("kuaishou",kshow);
        HttpMannanger.getSafeFromPost(UserInfoActivity.this, "http://server.example//egpull/user_postinfo.php?", params, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserInfoActivity.this,result.toString(),2000);
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
                LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserInfoActivity.this,result.toString(),2000);
            }
            @Override
            public void onBackListenerSuceesse(Object result) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa",result+"============reback");
                // An empty body is ignored. Otherwise the reply is parsed, and no field on screen
                // is changed.
                if(!TextUtils.isEmpty(result.toString())){
                    ApiResponse response = JSON.parseObject(result.toString(), ApiResponse.class);
                }
            }
        });
    }
    /**
     * Fetches the profile for openId. Fields are filled only when the reply is non-empty and
     * J_return is true. Otherwise they keep their layout values.
     */
    private void loadUserInfo(String openId) {
        Map<String,String> params=new HashMap<>();
        params.put("openId",openId);
        HttpMannanger.getSafeFromPost(UserInfoActivity.this, "http://server.example//egpull/user_getinfo.php?", params, new HttpCallBack() {
            @Override
            public void onBackListenerFailer(Object result) {
            LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserInfoActivity.this,result.toString(),2000);
            }
            @Override
            public void onBackListenerSafeNetError(Object result) {
            LoadingDialogHelper.dismissDialog();
                ToastUtil.show(UserInfoActivity.this,result.toString(),2000);
            }
            @Override
            public void onBackListenerSuceesse(Object result) {
                LoadingDialogHelper.dismissDialog();
                Log.i("aa",result+"============reback");
                if(!TextUtils.isEmpty(result.toString())){
                    ApiResponse response = JSON.parseObject(result.toString(), ApiResponse.class);
                    if(response.J_return){
                        // The four handles and sex all come from J_data.user in the same reply.
                        wx_num.setText(response.J_data.user.weixin);
                        qq_num.setText(response.J_data.user.qq);
                        douy_num.setText(response.J_data.user.douyin);
                        kshow_num.setText(response.J_data.user.kuaishou);
                        sexView.setText(response.J_data.user.sex);
                    }
                }
            }
        });
    }
}
