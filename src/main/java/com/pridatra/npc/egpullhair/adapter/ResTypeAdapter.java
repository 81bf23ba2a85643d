/*
 * Offers Category entries as a pick list. Each row shows an image and a title. Tapping a row
 * returns the chosen Category to the hosting activity as an OK result and closes that activity.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Category;

public class ResTypeAdapter extends BaseRclvAdapter<Category>
implements View.OnClickListener{
	Context context;

	public ResTypeAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_search_title2, parent, false);
		return new ResTypeViewHolder(v);
	}

	@Override
	public void bindItem(RecyclerView.ViewHolder holder, final int position) {
		ResTypeViewHolder viewHolder = (ResTypeViewHolder) holder;
		Category res = data.get(position);

		Uri uri = Uri.parse(res.imgpath);
		// The URI is set on the view directly, then Glide loads the same URI into the same view
		// and replaces the image when its request completes.
		viewHolder.image.setImageURI(uri);
		Glide.with(context).load(uri).into(viewHolder.image);
		viewHolder.titleView.setText(res.title);
		// Only the select layout gets a tag and this listener, matching the one id that onClick
		// handles.
		viewHolder.selectLayout.setTag(res);
		viewHolder.selectLayout.setOnClickListener(this);
	}

	@Override
	public int getItemType(int position) {
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		Category res = (Category) v.getTag();
		switch (v.getId()) {
		case R.id.select:
			Intent intent = new Intent();
			// The Category is returned under "name", so it must be Serializable or Parcelable. The
			// caller reads it in onActivityResult.
			intent.putExtra("name", res);
			((Activity)context).setResult(Activity.RESULT_OK, intent);
			((Activity)context).finish();
			break;
			
		default:
			break;
		}
	}

	class ResTypeViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		LinearLayout selectLayout;
		TextView titleView;

		public ResTypeViewHolder(View itemView) {
			super(itemView);
			image = itemView.findViewById(R.id.imageView2);
			selectLayout = itemView.findViewById(R.id.select);
			titleView = itemView.findViewById(R.id.textView17);
		}

	}
}
