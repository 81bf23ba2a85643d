/*
 * Hosts the image-grid fragment and keeps the activity's own list of selected images, which the
 * fragment's callbacks grow and shrink and which goes back to the caller under "select_result".
 * onCreate reads the maximum count, mode and camera flag from the launching intent, takes the
 * selection from saved state or preloaded extras, and sets up the complete button for the mode. On
 * first creation it then adds the fragment with the same settings plus the current selection. The
 * selection is written to the instance state so it survives recreation, and the home button
 * cancels without returning any images.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.MultiImageSelectorFragment;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * 多选图片选择器
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements MultiImageSelectorFragment.OnImageSelectionListener {
    TextView completeButton;
    private ActionBar actionBar;
    // 已选区图片集合
    private ArrayList<Image> selectedImages=new ArrayList<>();
    // 选择最大图片数目
    private int maxSelectCount = 9;

    /**
     * Enables the button only for a non-empty list and always finishes by writing the formatted
     * label from the completes text, the count and maxSelectCount; three images with the default
     * limit give count 3 and max 9, while a null or empty list gives count 0 and a disabled
     * button.
     */
    private void updateSelectedCount(ArrayList<Image> result) {
        int count = 0;
        if (result != null && result.size() > 0) {
            count = result.size();
            completeButton.setEnabled(true);
        } else {
            completeButton.setText(R.string.completes);
            completeButton.setEnabled(false);
        }
        completeButton.setText(getString(R.string.selected,
                getString(R.string.completes), count, maxSelectCount));
    }

    @Override
    public void onSingleImageSelected(Image image) {
        // Adds the tapped image to whatever was already selected, with no duplicate check, and
        // returns at once with RESULT_OK.
        Intent data = new Intent();
        selectedImages.add(image);
        data.putParcelableArrayListExtra("select_result", selectedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    // 移除取消选择的图片
    @Override
    public void onImageUnselected(Image image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        }
        // The label is refreshed even when the image was not in the list.
        updateSelectedCount(selectedImages);
    }
    // 更新已选择图片
    @Override
    public void onImageSelected(Image image) {
        // The contains check keeps the list free of duplicates if the fragment reports the same
        // image twice.
        if (!selectedImages.contains(image)) {
            selectedImages.add(image);
        }
        updateSelectedCount(selectedImages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        // Must be found before any updateSelectedCount call, since that method dereferences the
        // button.
        completeButton = findViewById(R.id.commit);
        initViews();
        Intent intent = getIntent();
        maxSelectCount = intent.getIntExtra("max_select_count", 9);
        int mode = intent.getIntExtra("select_count_mode", 1);
        boolean isShow = intent.getBooleanExtra("show_camera", true);
        // Preselected images are read only in mode 1, so mode 2 always starts from an empty list.
        // After recreation the selection saved in onSaveInstanceState is taken instead, as the
        // restored fragment keeps it too.
        if (savedInstanceState != null) {
            // Both this list and the preloaded one may be null, which is why updateSelectedCount
            // and the click handlers test for null.
            selectedImages = savedInstanceState.getParcelableArrayList("select_result");
        } else if (mode == 1 && intent.hasExtra("default_list")) {
            selectedImages = intent.getParcelableArrayListExtra("default_list");
        }
        if (mode == 1) {
            updateSelectedCount(selectedImages);
            completeButton.setVisibility(View.VISIBLE);
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More than one means at least two: with a single image the button only shows
                    // the snackbar.
                    if (selectedImages!=null&& selectedImages.size()>1){
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("select_result", selectedImages);
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        Snackbar.make(findViewById(R.id.image_grid), R.string.mis_error_image_not_enough, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }
            });
        } else if (mode == 2) {
            updateSelectedCount(selectedImages);
            completeButton.setVisibility(View.VISIBLE);
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mode accepts exactly two images; one or three both show the snackbar.
                    if (selectedImages!=null&& selectedImages.size()==2){
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("select_result", selectedImages);
                        setResult(RESULT_OK, data);
                        finish();
                    }else{
                        Snackbar.make(findViewById(R.id.image_grid), R.string.mis_error_image_not_enough_two, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }
            });
        } else {
            // With the button hidden, the only way to return images is onSingleImageSelected.
            completeButton.setVisibility(View.GONE);
        }
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second grid in the container.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("max_select_count", maxSelectCount);
            bundle.putInt("select_count_mode", mode);
            bundle.putBoolean("show_camera", isShow);
            bundle.putParcelableArrayList("default_result", selectedImages);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_grid,Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle))
                    .commit();
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.title_activity);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putParcelableArrayList("select_result", selectedImages);
    }

    public void initViews(){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Any selection made so far is discarded; the caller gets RESULT_CANCELED with no
                // data.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCameraImageTaken(File imageFile) {

    }
}
