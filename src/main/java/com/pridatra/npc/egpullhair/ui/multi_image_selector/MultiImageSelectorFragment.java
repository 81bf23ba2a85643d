/*
 * Image picking runs in three stages. Loading runs on a worker thread and hands its lists to
 * loadHandler on the main looper, which fills both adapters. resultList is the one selection
 * state: grid taps change it, folder switches and reloads mark it again on the new lists, and
 * onSaveInstanceState keeps it. The camera path records cameraFile in openCamera, keeps it across
 * recreation, and in onActivityResult has it scanned and reloads the grid. The setup order is
 * onAttach (host cast), then onCreateView (views), then onViewCreated (arguments, adapters, load).
 */
package com.pridatra.npc.egpullhair.ui.multi_image_selector;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.adapter.FolderAdapter;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.adapter.ImageAdapter2;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Folder;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.util.LoadingDialogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 图片选择Fragment
 * Shows the pictures of the media store in a 3-column grid, newest first, with a folder switcher
 * at the bottom. Arguments: max_select_count, select_count_mode (0 single, otherwise multi),
 * show_camera and default_result (the images already chosen). Every pick is reported to the host
 * activity, which must implement OnImageSelectionListener.
 */
public class MultiImageSelectorFragment extends Fragment {

    /**
     * The host gets onSingleImageSelected only in single mode, the selected/unselected pair only
     * in multi mode, and onCameraImageTaken after a successful shot in either mode.
     */
    public interface OnImageSelectionListener {
        void onSingleImageSelected(Image image);

        void onImageSelected(Image image);

        void onImageUnselected(Image image);

        void onCameraImageTaken(File imageFile);
    }

    /**
     * Matched in onActivityResult to pick out the camera's result from other requests.
     */
    private static final int REQUEST_CAMERA = 100;
    /**
     * Any other value of mode means multi selection; the default 1 is multi.
     */
    private static final int MODE_SINGLE = 0;

    private OnImageSelectionListener listener;
    /**
     * These defaults hold when no arguments bundle is given; onViewCreated falls back to the same
     * values for missing keys.
     */
    private int maxSelectCount = 9;
    private int mode = 1;
    private boolean showCamera = true;
    // 已选择的图片
    private ArrayList<Image> resultList = new ArrayList<>();
    // 所有图片与文件夹
    private List<Image> allImages = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();

    private GridView gridView;
    private TextView categoryButton;
    private ListPopupWindow folderPopup;
    private ImageAdapter2 imageAdapter;
    private FolderAdapter folderAdapter;
    // 拍照保存的文件
    private File cameraFile;

    /**
     * Bound to the main looper so the loader thread's result reaches the views on the UI thread;
     * msg.obj is the Object[]{images, folders} that loadImages builds.
     */
    private Handler loadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LoadingDialogHelper.dismissDialog();
            // The dialog is dismissed before this check, so it never stays up when the fragment
            // was removed while loading; the result is then dropped.
            if (!isAdded()) {
                return;
            }
            Object[] result = (Object[]) msg.obj;
            allImages = (List<Image>) result[0];
            folders = (List<Folder>) result[1];
            folderAdapter.setFolders(folders);
            // Every load, including the reload after a photo, puts the grid back on the
            // all-pictures row whichever folder was open before.
            folderAdapter.setSelectedIndex(0);
            categoryButton.setText(R.string.folder_all);
            imageAdapter.setShowCamera(showCamera);
            imageAdapter.setImages(allImages);
            // Image equality by path lets saved or default instances match the freshly loaded
            // ones, so they show as chosen.
            if (resultList.size() > 0) {
                imageAdapter.setSelectedImages(resultList);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; otherwise this cast throws ClassCastException
        // when the fragment attaches.
        listener = (OnImageSelectionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing is reported after detaching; every call site checks it for null.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        int space = dp(2);
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(space);
        gridView.setVerticalSpacing(space);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Height 0 with weight 1 gives the grid all the room left above the 48dp folder bar.
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        categoryButton = new TextView(context);
        categoryButton.setText(R.string.folder_all);
        categoryButton.setTextColor(Color.WHITE);
        categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        categoryButton.setGravity(Gravity.CENTER_VERTICAL);
        categoryButton.setPadding(dp(16), 0, dp(16), 0);
        // ARGB colour: alpha 0xCC is 204 of 255, so the bar is black at about 80% opacity over the
        // grid.
        categoryButton.setBackgroundColor(0xCC000000);
        root.addView(categoryButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            maxSelectCount = args.getInt("max_select_count", 9);
            mode = args.getInt("select_count_mode", 1);
            showCamera = args.getBoolean("show_camera", true);
            ArrayList<Image> defaults = args.getParcelableArrayList("default_result");
            // Defaults are ignored in single mode, so a single pick always starts from nothing.
            if (mode != MODE_SINGLE && defaults != null) {
                resultList.addAll(defaults);
            }
        }
        // After recreation the choice made so far and the pending photo file come back.
        if (savedInstanceState != null) {
            ArrayList<Image> saved = savedInstanceState.getParcelableArrayList("select_result");
            if (saved != null) {
                // The saved list replaces rather than joins the defaults added above, so no image
                // is counted twice after recreation.
                resultList = saved;
            }
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) {
                cameraFile = new File(cameraPath);
            }
        }

        // Created only after arguments and saved state are read, since showCamera and mode
        // configure it.
        imageAdapter = new ImageAdapter2(getActivity(), showCamera, 3);
        // 单选不显示选择指示器
        imageAdapter.setShowCheckbox(mode != MODE_SINGLE);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 is the camera tile only while the adapter shows it; inside a single
                // folder the tile is hidden and position 0 is a picture.
                if (imageAdapter.isShowCamera() && position == 0) {
                    openCamera();
                } else {
                    selectImage(imageAdapter.getItem(position));
                }
            }
        });

        folderAdapter = new FolderAdapter(getActivity());
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });

        // Loading starts last, once both adapters exist, because loadHandler writes into them.
        loadImages();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraFile is kept too: the camera app may run long enough for this fragment to be
        // recreated, and onActivityResult still needs the path.
        outState.putParcelableArrayList("select_result", resultList);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    private int dp(float value) {
        // Converts dp to pixels for this screen and truncates; at density 2.0, dp(48) gives 96
        // pixels and dp(2) gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Single mode hands the image to the host at once. Multi mode toggles it, refusing a new one
     * once maxSelectCount images are chosen.
     */
    private void selectImage(Image image) {
        if (image == null) {
            return;
        }
        if (mode == MODE_SINGLE) {
            if (listener != null) {
                listener.onSingleImageSelected(image);
            }
            return;
        }
        // contains and remove match by path, so a saved or default copy of the same picture is
        // found and removed.
        if (resultList.contains(image)) {
            resultList.remove(image);
            imageAdapter.toggleSelect(image);
            if (listener != null) {
                listener.onImageUnselected(image);
            }
        } else {
            // With maxSelectCount 9 and nine chosen, a tenth tap only shows the toast; tapping a
            // chosen image still removes it because that branch is tested first.
            if (resultList.size() >= maxSelectCount) {
                Toast.makeText(getActivity(), "最多只能选择" + maxSelectCount + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.add(image);
            imageAdapter.toggleSelect(image);
            if (listener != null) {
                listener.onImageSelected(image);
            }
        }
    }

    /**
     * Row 0 of the folder list shows every picture (and the camera tile, if asked for); any other
     * row shows that folder's pictures only. The current choice is marked again afterwards.
     */
    private void showFolderPopup() {
        // Built on first tap and reused afterwards; it shares folderAdapter, which each load
        // refills, so a reload needs no new popup.
        if (folderPopup == null) {
            folderPopup = new ListPopupWindow(getActivity());
            folderPopup.setAdapter(folderAdapter);
            folderPopup.setAnchorView(categoryButton);
            folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Five eighths of the screen height, e.g. 1200 pixels on a 1920-pixel-high screen.
            folderPopup.setHeight(getResources().getDisplayMetrics().heightPixels * 5 / 8);
            folderPopup.setModal(true);
            folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    folderAdapter.setSelectedIndex(position);
                    folderPopup.dismiss();
                    if (position == 0) {
                        categoryButton.setText(R.string.folder_all);
                        imageAdapter.setShowCamera(showCamera);
                        imageAdapter.setImages(allImages);
                    } else {
                        Folder folder = folderAdapter.getItem(position);
                        categoryButton.setText(folder.name);
                        // The camera tile appears only in the all-pictures view, not inside a
                        // single folder.
                        imageAdapter.setShowCamera(false);
                        imageAdapter.setImages(folder.images);
                    }
                    // The new image list holds fresh instances, so the choice is marked on it
                    // again.
                    if (resultList.size() > 0) {
                        imageAdapter.setSelectedImages(resultList);
                    }
                    // The list has changed, so the grid returns to the top.
                    gridView.smoothScrollToPosition(0);
                }
            });
        }
        folderPopup.show();
    }

    /**
     * Reads the media store off the main thread while the loading dialog shows.
     */
    private void loadImages() {
        // Each call shows one dialog, and loadHandler dismisses it when that load's message
        // arrives.
        LoadingDialogHelper.showDialog(getActivity(), "请稍候...");
        // The worker uses the application context so the query does not depend on the activity,
        // which may be gone before the thread finishes.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                List<Image> images = new ArrayList<>();
                Map<String, Folder> folderMap = new LinkedHashMap<>();
                // A failure is only printed; whatever was collected so far, perhaps nothing, is
                // still sent, so the dialog is dismissed either way.
                try {
                    queryImages(context, images, folderMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // The LinkedHashMap keeps folders in first-seen order, so with the newest-first
                // query the folder holding the latest picture comes first.
                msg.obj = new Object[]{images, new ArrayList<>(folderMap.values())};
                loadHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Newest first. Each picture also goes into the folder of its parent directory; the first
     * (newest) picture of a folder is its cover.
     */
    private void queryImages(Context context, List<Image> images, Map<String, Folder> folderMap) {
        // Only the four columns read in the loop below are requested.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            long time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            // A row with no file path is skipped because it could neither be shown by path nor
            // grouped by directory.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            Image image = new Image(path, name, time, uri);
            images.add(image);

            // Pictures are grouped by the absolute path of their parent directory:
            // /sdcard/DCIM/Camera/a.jpg goes into a folder named Camera with path
            // /sdcard/DCIM/Camera.
            File dir = new File(path).getParentFile();
            if (dir == null) {
                continue;
            }
            Folder folder = folderMap.get(dir.getAbsolutePath());
            if (folder == null) {
                folder = new Folder();
                folder.name = dir.getName();
                folder.path = dir.getAbsolutePath();
                // Rows arrive newest first, so the picture that creates a folder is that folder's
                // newest one.
                folder.cover = image;
                folder.images = new ArrayList<>();
                folderMap.put(folder.path, folder);
            }
            folder.images.add(image);
        }
        cursor.close();
    }

    /**
     * The photo is written to a new file under the public Pictures directory.
     */
    private void openCamera() {
        Activity activity = getActivity();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app able to take pictures, the intent cannot be resolved; checking here avoids
        // starting an activity that does not exist.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs simply returns false when the directory already exists, so the result is not
        // needed.
        dir.mkdirs();
        // The file name uses the current local time to the second, in the yyyyMMdd_HHmmss pattern.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        cameraFile = new File(dir, "IMG_" + stamp + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older versions accept a plain file Uri for EXTRA_OUTPUT.
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * A taken photo is added to the media store, the grid is read again so it shows, and the host
     * is told about the file. A cancelled shot leaves no file behind.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK && cameraFile != null) {
                // The photo is added to the media store first; the reload waits for the scan to
                // complete, or the query would not yet see the new file.
                MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                        new String[]{cameraFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // The scan callback may arrive off the main thread, so the reload
                                // is posted to the main looper, and isAdded skips it if the
                                // fragment has gone meanwhile.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            loadImages();
                                        }
                                    }
                                });
                            }
                        });
                if (listener != null) {
                    // The host hears about the file at once, before the scan and reload finish.
                    listener.onCameraImageTaken(cameraFile);
                }
            } else if (cameraFile != null && cameraFile.exists() && cameraFile.length() == 0) {
                cameraFile.delete();
            }
            return;
        }
        // Other request codes get the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
