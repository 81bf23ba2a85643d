/*
 * Backs an image grid that can start with a camera cell; when showCamera is on, getCount, getItem
 * and getItemViewType all shift image positions by one. The selection is kept in selectedImages,
 * whose order sets the 1-based number each selected image shows on its badge. setImages resets the
 * selection, setSelectedImages maps incoming images onto matching entries of the current list by
 * URI, and toggleSelect adds or removes one image and renumbers the rest. Every mutator except
 * setShowCheckbox ends in notifyDataSetChanged when something changed.
 */
package com.pridatra.npc.egpullhair.ui.multi_image_selector.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片对应的Adapter
 */

public class ImageAdapter2 extends BaseAdapter {
    // 是否显示拍摄按钮
    private boolean showCamera = true;
    // 是否显示选择指示器
    private boolean showCheckbox = true;

    /**
     * Screen width divided by the imageWidth argument, with any remainder dropped, e.g. 1080 px
     * across 3 gives 360.
     */
    final int itemWidth;

    private Context context;
    private LayoutInflater inflater;
    private List<Image> images = new ArrayList<Image>();
    private List<Image> selectedImages = new ArrayList<Image>();

    /**
     * 根据已选择的图片判断popupwindow中的图片哪个需要被选中
     */
    private Image findImage(Image image) {
        if (images != null && images.size() > 0) {
            for (Image candidate : images) {
                if (candidate.uri.toString().equalsIgnoreCase(image.uri.toString())) {
                    return candidate;
                }
            }
        }

        return null;
    }

    public ImageAdapter2(Context context, boolean showCamera, int imageWidth) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;

        // 计算item宽度
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width = 0;
        // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point outSize = new Point();
            windowManager.getDefaultDisplay().getSize(outSize);
            width = outSize.x;
        } else {
            width = windowManager.getDefaultDisplay().getWidth();
        }

        // An imageWidth of 0 throws ArithmeticException here.
        itemWidth = width / imageWidth;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    @Override
    public int getCount() {
        // The camera cell takes one extra slot ahead of the images.
        if (showCamera) {
            return images.size() + 1;
        } else {
            return images.size();
        }
    }

    @Override
    public Image getItem(int i) {
        // With the camera on, position 0 is the camera and yields null, and position 1 maps to
        // images.get(0); without it, positions map directly.
        if (showCamera) {
            if (i == 0) {
                return null;
            }

            return images.get(i - 1);
        } else {
            return images.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two view types keep the camera cell and image cells from being recycled into each other.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera && position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    public View getView(final int i, final View itemView, final ViewGroup viewGroup) {
        // The camera cell is inflated anew on each call and carries no holder or tag.
        if (isShowCamera()) {
            // 如果是第一个
            if (i == 0) {
                return inflater.inflate(R.layout.list_item_camera, viewGroup, false);
            }

        }
        View view = itemView;
        ImageViewHolder holder;
        // Because of the separate view types, a recycled view reaching this point is an image cell
        // whose tag is an ImageViewHolder.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
            holder = new ImageViewHolder(view);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        if (holder != null) {
            holder.bind(getItem(i));
        }
        return view;
    }

    /**
     * The selection is cleared first because its entries belong to the list being replaced. A
     * non-empty list replaces the reference, and null or empty clears the current list instead.
     */
    public void setImages(List<Image> images) {
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Matches are appended to the existing selection without clearing it, and images with no URI
     * match are dropped; the redraw happens only if anything is selected afterwards.
     */
    public void setSelectedImages(ArrayList<Image> images) {
        for (Image image : images) {
            Image found = findImage(image);
            if (found != null) {
                selectedImages.add(found);
            }
        }

        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void setShowCamera(boolean show) {
        if (showCamera == show) {
            return;
        }

        showCamera = show;
        notifyDataSetChanged();
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * Removing an image resets its index to 0 and renumbers the rest by list order, e.g. A=1, B=2,
     * C=3 become A=1, C=2 once B is removed. Adding an image appends it with index equal to the
     * new size, so a fourth pick gets 4.
     */
    public void toggleSelect(Image image) {
        if (selectedImages.contains(image)) {
            image.index = 0;
            selectedImages.remove(image);
            for (Image selected : selectedImages) {
                selected.index = selectedImages.indexOf(selected) + 1;
            }
        } else {
            selectedImages.add(image);
            image.index = selectedImages.size();
        }

        notifyDataSetChanged();
    }

    class ImageViewHolder {
        ImageView image;
        TextView badge;
        View mask;

        ImageViewHolder(View itemView) {
            image = itemView.findViewById(android.support.design.R.id.image);
            badge = itemView.findViewById(R.id.checkmark_badge);
            mask = itemView.findViewById(R.id.mask);
            itemView.setTag(this);
        }

        /**
         * A null item, as for the camera position, returns early. A selected image shows its index
         * on the badge only when the index is above 0, plus the mask overlay. An unselected image
         * gets an empty badge and a hidden mask. With showCheckbox off, the badge is hidden.
         */
        void bind(Image data) {
            if (data == null) {
                return;
            }

            if (showCheckbox) {
                badge.setVisibility(View.VISIBLE);
                if (selectedImages.contains(data)) {
                    badge.setBackgroundResource(R.drawable.ig_ic_fab_done_white_48dp);
                    if (data.index > 0) {
                        badge.setText(String.valueOf(data.index));
                    }
                    mask.setVisibility(View.VISIBLE);
                } else {
                    badge.setBackgroundResource(R.drawable.ig_ic_done);
                    badge.setText("");
                    mask.setVisibility(View.GONE);
                }
            } else {
                badge.setVisibility(View.GONE);
            }

            Glide.with(context)
                    .load(data.uri)
                    .placeholder(R.mipmap.default_error)
                    .centerCrop()
                    .into(image);
        }
    }

}
