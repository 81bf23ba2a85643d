/*
 * Shows a swipeable, zoomable gallery of the ImagePath list passed in the launching Intent and
 * lets the user save or send the image on screen. onCreate reads the start index and the list,
 * builds one PhotoView per item in showPages, and routes the back, share and floating buttons to
 * onClick. onClick takes the current page's path and calls saveAndShare. That method fetches the
 * image through Glide on a background thread and copies it into the app's external cache under
 * NPCPanda/cachebitmap. Back on the main thread it either saves the copy to the gallery or hands
 * the cached file to the share method that shareType selects.
 */
package com.pridatra.npc.egpullhair.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.BitmapSaver;
import com.solmelix.uitl.CacheUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.photoview.PhotoView;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.GuidePageAdapter;
import com.pridatra.npc.egpullhair.model.ImagePath;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;
import com.pridatra.npc.egpullhair.util.RewardAdManager;
import com.pridatra.npc.egpullhair.util.ThreadUtils;
import com.tdpanda.npclib.www.util.LogUtil;
import com.tdpanda.npclib.www.util.PictrueUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ScaleImageActivity extends AppCompatActivity implements View.OnClickListener, EasyPermission.PermissionCallback {
    /**
     * Items shown by the pager, read from the "name" extra; onClick indexes this list by the
     * pager's current item, so it must stay one-to-one with pageViews.
     */
    private ArrayList<ImagePath> imageItems;
    private ViewPager viewPager;
    RelativeLayout bottomLayout;
    private GuidePageAdapter pageAdapter;
    /**
     * Holds one PhotoView per image; showPages rebuilds it, and pageAdapter was constructed with
     * this same list.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Written by the background task in saveAndShare; cacheFile is also the value that task
     * returns on success.
     */
    String cacheFileName;
    File cacheFile;
    /**
     * Page to open on, taken from the "from" extra and defaulting to 0.
     */
    private int startPosition;
    /**
     * Created lazily by initShareApi; the posted share runnables skip the call while this is null.
     */
    Tencent shareApi;
    /**
     * Created during construction on the UI thread, so handleMessage runs on the main looper and
     * may build dialogs; what == 1 carries the saved file path in obj.
     */
    private Handler messageHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            if(message.what ==1)
            {
                String text =message.obj.toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(ScaleImageActivity.this);
                // Not cancelable, so only the OK button closes the dialog that reports the saved
                // path.
                builder.setCancelable(false);
                builder.setMessage(""+text);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };
    // bit flags of share targets used so far
    private int shareFlags = 0;
    public String extraText = "";
    String appId = "";
    /**
     * Passed to every shareApi.shareToQQ call; an error puts the SDK's errorMessage into a dialog
     * title, completion and cancel also show a dialog, and warnings are ignored.
     */
    IUiListener shareListener = new IUiListener() {
        public void onError(UiError error) {
            showMessageDialog("" + error.errorMessage);
        }

        public void onWarning(int i) {
        }

        public void onComplete(Object obj) {
            showMessageDialog("");
        }

        public void onCancel() {
            showMessageDialog("");
        }
    };

    /**
     * Replaces the pager's pages with one zoomable view per list item and then moves to
     * startPosition. Glide loads each image asynchronously, so pages can appear before their
     * bitmaps arrive. Tapping any page toggles bottomLayout between VISIBLE and GONE. An exception
     * while building is printed, and setCurrentItem still runs because it sits outside the try.
     */
    @SuppressLint("NewApi")
    private void showPages(List<ImagePath> list) {
        try {
            // Clearing first keeps a repeat call from appending duplicate pages after the old
            // ones.
            pageViews.clear();
            for (int i = 0; i < list.size(); ++i ){
                PhotoView photoview = new PhotoView(ScaleImageActivity.this);
                photoview.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (ScaleImageActivity.this.bottomLayout.getVisibility() == View.VISIBLE) {
                            ScaleImageActivity.this.bottomLayout.setVisibility(View.GONE);
                        } else {
                            ScaleImageActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });
                photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoview.enable();
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                // These margins are raw pixels, not dp, so the gap varies with screen density.
                llp.setMargins(50,0,50,0);
                photoview.setLayoutParams(llp);
                com.bumptech.glide.Glide.with(this).load(list.get(i).path).into(photoview);
                pageViews.add(photoview);
            }

            // The adapter receives the rebuilt list, and notifyDataSetChanged makes the ViewPager
            // query the page count again.
            pageAdapter.setViews(pageViews);
            pageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(startPosition);
    }


    /**
     * Builds the request bundle for sending a local image file through shareApi and posts the call
     * to the main thread's handler, so it runs after the current message instead of immediately.
     * saveAndShare only passes type 1; any other type also sets cflag to 1, while req_type and
     * imageLocalUrl are the same in both branches.
     */
    private void shareToQq(String imagePath, final int type) {
        final Bundle bundle = new Bundle();
        bundle.putString("targetUrl", "");
        bundle.putString("appName", getString(R.string.app_name));
        if(type == 1) {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imagePath);
            ThreadUtils.getMainHandler().post(new Runnable() {
                public void run()
                {
                    if(shareApi != null)
                        shareApi.shareToQQ(ScaleImageActivity.this, bundle, shareListener);
                }
            });
        } else{
            bundle.putInt("cflag", 1);
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imagePath);
            ThreadUtils.getMainHandler().post(new Runnable() {
                public void run()
                {
                    if(shareApi != null)
                        shareApi.shareToQQ(ScaleImageActivity.this, bundle, shareListener);
                }
            });
        }
    }
    private void shareToWeChat(File imageFile){
        Intent intent = new Intent();
        try {

            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(ScaleImageActivity.this,getPackageName() + ".fileprovider", imageFile);
            } else {
                uriForFile = Uri.fromFile(imageFile);
            }
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Same steps and Uri rules as shareToWeChat, but the explicit component is a different
     * activity in the same target package.
     */
    private void shareToMoments(File imageFile){
        Intent intent = new Intent();
        try {

            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(ScaleImageActivity.this,getPackageName() + ".fileprovider", imageFile);
            } else {
                uriForFile = Uri.fromFile(imageFile);
            }
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Loads a banner ad into the expressContainer layout through RewardAdManager, using its
     * splashCodeId constant.
     */
    private void initBannerAd() {

        RewardAdManager adManager = new RewardAdManager();
		adManager.prepareBannerAd(this, RewardAdManager.splashCodeId, (RelativeLayout)findViewById(R.id.expressContainer));
    }
    /**
     * Shows a dialog with only a title; its button listener is empty, and AlertDialog dismisses
     * the dialog by itself when the button is pressed.
     */
    private void showMessageDialog(String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i)
            {
            }
        });
        builder.show();
    }



    /**
     * Shared click handler for the back button, the share button and the four floating buttons.
     * The current page's path is read before the switch, so even back does nothing when that path
     * is empty. share_to_btn and save_button both use type 0 (save). The wx, pyq and qq buttons
     * pass 1, 2 and 3, which onPostExecute in saveAndShare maps to the three share methods.
     */
    public void onClick(View view) {
        int position = viewPager.getCurrentItem();
        String path = imageItems.get(position).path;
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        if (path.startsWith(""))
        {
            path = path.replace("", "");
        }
        switch(view.getId()) {
            case R.id.share_to_btn:
                saveAndShare(path, 0);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_button:
                saveAndShare(path, 0);
                break;
            case R.id.share_wx_button:
                saveAndShare(path, 1);
                break;
            case R.id.share_pyq_button:
               saveAndShare(path, 2);
                break;
            case R.id.share_qq_button:
                saveAndShare(path, 3);
                break;
                default:
                    break;

        }

    }

    public boolean onContextItemSelected(MenuItem menuitem) {
        menuitem.getItemId();
        return super.onContextItemSelected(menuitem);
    }

    /**
     * Order matters here: pageAdapter must be created and attached before showPages, because
     * showPages calls pageAdapter.setViews. initShareApi runs before any button can trigger a
     * share.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestStoragePermissions();
        ensureCacheDirs();
        setContentView(R.layout.activity_image_details);
        getSupportActionBar().hide();
        if(getIntent().hasExtra("from"))
            startPosition = getIntent().getIntExtra("from",0);
        else
            startPosition =0;
        // Unchecked cast; the caller must put a Serializable ArrayList of ImagePath under "name".
        imageItems = (ArrayList)getIntent().getSerializableExtra("name");

        viewPager = findViewById(R.id.viewpager_detail);
        bottomLayout = findViewById(R.id.bottom_layout);
        pageAdapter = new GuidePageAdapter(pageViews);
        viewPager.setAdapter(pageAdapter);
        showPages(imageItems);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.share_to_btn).setOnClickListener(this);
        initBannerAd();
        initShareApi();
        initFloatingButtons();
    }

    /**
     * Runtime permissions exist only from Android M, so earlier versions skip the request. The
     * request code is 11. onPermissionsResult ignores the result, so the screen carries on whether
     * or not anything is granted.
     */
    private void requestStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {

            EasyPermission.with(this).addRequestCode(11)
                    .permission(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.ACCESS_NETWORK_STATE,
                            android.Manifest.permission.ACCESS_WIFI_STATE,
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.INTERNET,
                            android.Manifest.permission.CAMERA})
                    .request();

        }
    }

    /**
     * Copies src to dest byte for byte through a 1024-byte buffer, overwriting dest. Both streams
     * are closed in finally even when the copy throws.
     */
    private static void copyFile(File src, File dest)
            throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            inputstream = new FileInputStream(src);
            outputstream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            do
            {
                int count = inputstream.read(buffer);
                // read returns -1 at end of stream; the <= 0 test stops on that value and on 0.
                if(count <= 0)
                    break;
                outputstream.write(buffer, 0, count);
            } while(true);
        }
        finally
        {
            inputstream.close();
            outputstream.close();
        }
    }

    /**
     * Gives the four floating buttons the same size and colours with different icons, and routes
     * all of them to onClick, where the view id picks the action.
     */
    private void initFloatingButtons() {

        FloatingActionsMenu mFloatingMenu = findViewById(R.id.fam);
        FloatingActionButton mWeChatAction = findViewById(R.id.share_wx_button);
        mWeChatAction.setSize(FloatingActionButton.SIZE_NORMAL);
        mWeChatAction.setColorNormalResId(com.tdpanda.npclib.www.R.color.colorPrimary);
        mWeChatAction.setColorPressedResId(R.color.chaojiwhite);
        mWeChatAction.setIcon(R.drawable.ic_file_download_black_24dp);
        mWeChatAction.setOnClickListener(this);
        FloatingActionButton mPengYouQuanAction = findViewById(R.id.share_pyq_button);
        mPengYouQuanAction.setSize(FloatingActionButton.SIZE_NORMAL);
        mPengYouQuanAction.setColorNormalResId(com.tdpanda.npclib.www.R.color.colorPrimary);
        mPengYouQuanAction.setColorPressedResId(R.color.chaojiwhite);
        mPengYouQuanAction.setIcon(R.drawable.ic_camera_black_24dp);
        mPengYouQuanAction.setOnClickListener(this);
        FloatingActionButton mQQAction = findViewById(R.id.share_qq_button);
        mQQAction.setSize(FloatingActionButton.SIZE_NORMAL);
        mQQAction.setColorNormalResId(com.tdpanda.npclib.www.R.color.colorPrimary);
        mQQAction.setColorPressedResId(R.color.chaojiwhite);
        mQQAction.setIcon(R.drawable.ic_description_black_24dp);
        mQQAction.setOnClickListener(this);
        FloatingActionButton mBaoCunAction = findViewById(R.id.save_button);
        mBaoCunAction.setSize(FloatingActionButton.SIZE_NORMAL);
        mBaoCunAction.setColorNormalResId(com.tdpanda.npclib.www.R.color.colorPrimary);
        mBaoCunAction.setColorPressedResId(R.color.chaojiwhite);
        mBaoCunAction.setIcon(R.drawable.ic_spa_black_24dp);
        mBaoCunAction.setOnClickListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        if (menuitem.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPermissionsResult(int i, List<String> list) {


    }
    /**
     * Creates the share API once per activity instance; later calls keep the existing instance.
     */
    protected void initShareApi()
    {
        if(shareApi == null)
        {
            shareApi = Tencent.createInstance(appId, this);
        }
    }
    /**
     * Creates the NPCPanda folder tree under the external cache directory. mkdirs returns false
     * when a folder already exists, and that result is ignored. The method returns the
     * output_audio folder, but onCreate does not use it.
     */
    public File ensureCacheDirs()
    {
        new File(getExternalCacheDir().getPath() + "/NPCPanda").mkdirs();
        new File(getExternalCacheDir().getPath() + "/NPCPanda/output").mkdirs();
        new File(getExternalCacheDir().getPath() + "/NPCPanda/cachebitmap").mkdirs();
        File file = new File(getExternalCacheDir().getPath() + "/NPCPanda/output_audio");
        file.mkdirs();
        return file;
    }
    /**
     * Shows the loading dialog, then runs an AsyncTask whose onPostExecute dismisses it on both
     * success and failure. shareType 0 saves to the gallery, 1 and 2 call the two intent-based
     * share methods, and 3 shares through shareApi. Any other value only dismisses the dialog.
     */
    public void saveAndShare(final String path, final int shareType) {
        LoadingDialogHelper.showDialog(this,"");
        new AsyncTask<Void, Integer, File>()
        {
            protected File doInBackground(Void... params)
            {
                try {


                    // Glide's Target.SIZE_ORIGINAL equals Integer.MIN_VALUE, so this asks for the
                    // image at its original size. get() blocks until the file is ready, which is
                    // why this call sits in doInBackground.
                    File resultFile = com.bumptech.glide.Glide.with(ScaleImageActivity.this).load(path).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    // The extension comes only from the path's suffix. A path ending in "gif" gets
                    // .gif, and every other path gets .jpg whatever its real format.
                    if (path.endsWith("gif"))
                        cacheFileName = CacheUtil.getCacheKey(path) + ".gif";
                    else
                        cacheFileName = CacheUtil.getCacheKey(path) + ".jpg";
                    String dirPath = getExternalCacheDir().getPath() + "/NPCPanda/cachebitmap";
                    File dir = new File(dirPath);
                    // The folder is checked again here because the cache directory can be cleared
                    // after onCreate created it.
                    if (!dir.exists())
                        dir.mkdirs();
                    cacheFile = new File(dirPath, cacheFileName);
                    copyFile(resultFile, cacheFile);
                } catch (Exception e) {
                    Log.e("aa", "" + e.getMessage());
                    return null;
                }
                return cacheFile;
            }

            protected void onPostExecute(File file) {
                LoadingDialogHelper.dismissDialog();
                if (file == null) {
                    return;
                }
                switch(shareType) {
                    case 0:
                        // On Android Q and later, scoped storage restricts direct writes to the
                        // public DCIM directory, so the file goes through PictrueUtil and
                        // insertImage. Earlier versions save into DCIM with BitmapSaver and then
                        // run a media scan. Both branches report the saved path through
                        // messageHandler with what = 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String name = System.currentTimeMillis() + ".png";
                            PictrueUtil pictrueUtil = new PictrueUtil();
                            String filePath = pictrueUtil.saveSignImageBox(ScaleImageActivity.this,file.getAbsolutePath(), name);
                            PictrueUtil.insertImage(ScaleImageActivity.this, new File(filePath));
                            Message localMessage = new Message();
                            localMessage.what = 1;
                            localMessage.obj = filePath;
                            messageHandler.sendMessage(localMessage);
                        }else{
                            String savedPath = BitmapSaver.getInstance().saveImage(file.getAbsolutePath(), System.currentTimeMillis() + ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
                            // Scanning adds the new file to MediaStore so gallery apps can see it;
                            // the callback only logs the resulting Uri.
                            MediaScannerConnection.scanFile(ScaleImageActivity.this, new String[]{savedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    LogUtil.LogDebug("", "-> uri=" + uri);
                                }
                            });
                            Message localMessage = new Message();
                            localMessage.what = 1;
                            localMessage.obj = savedPath;
                            messageHandler.sendMessage(localMessage);
                        }
                        try
                        {

                            ToastUtil.show(ScaleImageActivity.this, "", 0);
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        break;
                    case 1:
                        shareToWeChat(file);
                        break;
                    case 2:
                        shareToMoments(file);
                        break;
                    case 3:
                        shareFlags = shareFlags | 2;
                        // Type 1 selects the shareToQq branch that leaves out cflag.
                        shareToQq(file.getAbsolutePath(), 1);
                        break;
                }
            }

            protected void onProgressUpdate(Integer... values)
            {
                super.onProgressUpdate(values);
            }
        }
                .execute();
    }
}
