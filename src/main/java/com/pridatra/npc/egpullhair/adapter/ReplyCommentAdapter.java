/*
 * Shows Comment objects as rows with avatar, nickname, sex, content, two ip strings and time,
 * using a plain RecyclerView.Adapter. setActivity must be called before any view is created,
 * because onCreateViewHolder inflates from that activity. setComments must supply a list before
 * the RecyclerView asks for a count. Content is shown as decoded text or as an image URL,
 * depending on contentType. One onClick handles the reply, edit and user areas by reading the
 * Comment from the view's tag.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.PrefsHelper;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.ui.EditComentActivity;
import com.pridatra.npc.egpullhair.ui.ReplyCommentActivity;
import com.pridatra.npc.egpullhair.ui.UserWorksActivity;

import java.util.List;

public class ReplyCommentAdapter extends RecyclerView.Adapter<ReplyCommentAdapter.CommentViewHolder>
implements View.OnClickListener{
	private List<Comment> comments;
	Activity activity;
	Context context;
	String openId;

	public ReplyCommentAdapter(Context context) {
		this.context = context;
		// The open id is read from preferences once, at construction, so a later change to the
		// stored value is not seen by this adapter.
		openId = PrefsHelper.getInstance(context).getString("OpenId");
	}

	public List<Comment> getComments() {
		return comments;
	}


	@Override
	public void onBindViewHolder(CommentViewHolder holder, final int position) {
		// With a null or empty list, nothing is bound and the row keeps whatever it showed before.
		if (comments==null || comments.size()==0)
			return;
		if (position>comments.size())
			return;
		Log.i("aa", "===="+position);
		Comment c = comments.get(position);
		Uri uri = Uri.parse(c.user.image);
		// The avatar is loaded from the parsed URI with a circle crop.
		Glide.with(context).load(uri)
		.apply(RequestOptions
        .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
		.into(holder.avatar);
		holder.nicknameText.setText(c.user.nickname);
		holder.sexText.setText(c.user.sex);
		// contentType holds a numeric string: 0 means Base64 text, 1 means an image URL, and any
		// other number hides both views. A null or non-numeric value makes parseInt throw
		// NumberFormatException.
		switch (Integer.parseInt(c.contentType)) {
		case 0:
			//文本格式
			byte[] bytes;
			try {
				bytes = Base64.decode(c.content, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
	        // Text content is stored Base64-encoded and decoded with the platform default charset.
	        // If it is not Base64 or decoding gives an empty string, the raw content is shown instead.
	        String text = new String(bytes);
	        if (TextUtils.isEmpty(text))
	        	holder.contentText.setText(c.content);
	        else
	        	holder.contentText.setText(text);
			// Both visibilities are set in every case because recycled holders move between text
			// rows and image rows.
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentImage.setVisibility(View.GONE);
			break;
		case 1:
			holder.contentImage.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			Glide.with(context).load(c.content)
			.into(holder.contentImage);
			break;

		default:
			holder.contentText.setVisibility(View.GONE);
			holder.contentImage.setVisibility(View.GONE);
			break;
		}
		holder.ipText.setText(c.ip);
		holder.ipstrText.setText(c.ipstr);
		holder.timeText.setText(c._time);
		
		// The edit view is hidden for every comment, yet it still gets the comment as its tag and
		// this adapter as its listener.
		holder.editButton.setVisibility(View.GONE);
		holder.editButton.setTag(c);
		holder.editButton.setOnClickListener(this);
		
		if (c.replynum!=0) {
			holder.replyButton.setVisibility(View.GONE);
		}
		else
			holder.replyButton.setVisibility(View.GONE);
		// Every clickable view gets the same Comment as its tag, because onClick reads the tag
		// before it checks the id.
		holder.replyButton.setTag(c);
		holder.replyButton.setOnClickListener(this);
		
		holder.userView.setTag(c);
		holder.userView.setOnClickListener(this);
	}

	
	@Override
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating from activity means setActivity must be called before the RecyclerView creates
		// views.
		View v = LayoutInflater.from(activity).inflate(R.layout.comment_layout,
				parent, false);
		return new CommentViewHolder(v);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	@Override
	public int getItemCount() {
		// setComments must have been called with a non-null list, or this throws
		// NullPointerException.
		return comments.size();
	}


	@Override
	public void onClick(View v) {
		Intent intent;
		Comment comment = (Comment) v.getTag();
		switch (v.getId()) {
		case R.id.textView3://reply
			intent = new Intent();
			// Comment is passed as an extra, so it must be Serializable or Parcelable. The reply
			// screen reads it under "INTENTKEY_key", while the edit screen below uses "name".
			intent.putExtra("INTENTKEY_key", comment);
			intent.setClass(context, ReplyCommentActivity.class);
			context.startActivity(intent);
			break;
			
		case R.id.text_edit:
			intent = new Intent();
			intent.putExtra("name", comment);
			intent.setClass(context, EditComentActivity.class);
			context.startActivity(intent);
			break;
			
		case R.id.relativeLayout:
			Intent intent2 = new Intent(context,UserWorksActivity.class);
			// Only the author's openId is passed, not the whole Comment.
			intent2.putExtra("INTENTKEY_key", comment.user.openId);
			context.startActivity(intent2);
			break;
			
		default:
			break;
		}
	}
	/**
	 * The fields are initialised after super(view) has set itemView, so each findViewById searches
	 * the inflated comment row.
	 */
	class CommentViewHolder extends RecyclerView.ViewHolder{
		public CommentViewHolder(View view) {
			super(view);
		}
		
		ImageView avatar = itemView.findViewById(R.id.imageView2);
		TextView sexText = itemView.findViewById(R.id.imageView3);
		TextView nicknameText = itemView.findViewById(R.id.textView5);
		TextView timeText = itemView.findViewById(R.id.textView11);
		TextView editButton = itemView.findViewById(R.id.text_edit);
		TextView contentText = itemView.findViewById(R.id.textView6);
		TextView ipText = itemView.findViewById(R.id.textView9);
		TextView ipstrText = itemView.findViewById(R.id.textView10);
		TextView replyButton = itemView.findViewById(R.id.textView3);
		ImageView contentImage = itemView.findViewById(R.id.imageView06);
		View userView = itemView.findViewById(R.id.relativeLayout);
	}


}
