/*
 * Collects three picker options through chained setters: camera tile, maximum count and selection
 * mode. It turns them into the show_camera, max_select_count and select_count_mode extras of one
 * Intent. Paired names (create/builder, showCamera/setShowCamera, count/setMaxCount) do the same
 * thing. build returns the same instance, so calling it before start changes nothing.
 */
package com.pridatra.npc.egpullhair.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Opens MultiImageSelectorActivity for a result. The defaults match the activity's own: camera
 * tile shown, up to 9 images, multi-select (mode 1). The picked images come back under
 * "select_result" as a ParcelableArrayList of multi_image_selector.bean.Image.
 */
public class PhotoPickerBuilder {
    private boolean showCamera = true;
    private int maxCount = 9;
    // 0 single choice, 1 multi choice
    private int mode = 1;

    /**
     * Instances come only from create or builder.
     */
    private PhotoPickerBuilder() {
    }

    public static PhotoPickerBuilder create() {
        return new PhotoPickerBuilder();
    }

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public PhotoPickerBuilder showCamera(boolean show) {
        this.showCamera = show;
        return this;
    }

    public PhotoPickerBuilder setShowCamera(boolean show) {
        return showCamera(show);
    }

    /**
     * The count is passed on as given, with no range check here.
     */
    public PhotoPickerBuilder count(int count) {
        this.maxCount = count;
        return this;
    }

    public PhotoPickerBuilder setMaxCount(int count) {
        return count(count);
    }

    /**
     * Only turns multi-select on; setMultiSelect(false) is the way to get mode 0.
     */
    public PhotoPickerBuilder multi() {
        this.mode = 1;
        return this;
    }

    public PhotoPickerBuilder setMultiSelect(boolean multi) {
        this.mode = multi ? 1 : 0;
        return this;
    }

    public PhotoPickerBuilder build() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(createIntent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // The result goes to the fragment's onActivityResult. The fragment must be attached,
        // because getActivity supplies the Intent's context.
        fragment.startActivityForResult(createIntent(fragment.getActivity()), requestCode);
    }

    private Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", mode);
        return intent;
    }
}
