/*
 * Shows one comment as a header row with its paged replies below it, fetched from a remote
 * endpoint. onCreate reads the comment from the launching Intent, then initViews wires the
 * buttons, builds ReplyCommentAdapter over the shared comments list, requests page 0 and wraps the
 * adapter so the comment becomes the header. Scrolling to the end asks for the next page whenever
 * the wrapper still allows loading more. The success callback replaces or appends replies and
 * turns paging off once a page comes back with fewer than 20 items. The reply button opens
 * EditComentActivity with the same comment.
 */
package com.pridatra.npc.egpullhair.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.solmelix.uitl.DensityUtil;
import com.solmelix.uitl.NetworkUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.solmelix.view.SpacesItemDecoration;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.pridatra.npc.egpullhair.adapter.ReplyCommentAdapter;
import com.pridatra.npc.egpullhair.adapter.ViewHolder;
import com.pridatra.npc.egpullhair.model.Comment;
import com.pridatra.npc.egpullhair.model.ListResponse;
import com.pridatra.npc.egpullhair.model.ResponseData;
import com.tdpanda.npclib.www.util.HttpCallBack;
import com.tdpanda.npclib.www.util.HttpMannanger;
import com.tdpanda.npclib.www.util.ToastShowUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyCommentActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView recyclerView;
    ReplyCommentAdapter commentAdapter;
    HeaderRecyclerAndFooterWrapperAdapter wrapperAdapter;
    Comment comment;
    List<Comment> comments= new ArrayList<>();
    TextView replyButton;
    /**
     * The field page is pre-incremented before the request, so it always holds the last page asked
     * for; loadReplies steps it back when there is no network.
     */
    RecyclerOnScrollListener scrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            if(wrapperAdapter.canLoadMore()){
                loadReplies(++page,true);
            }
        }
    };
    /**
     * Zero-based index of the last requested reply page; initViews resets it to 0 before the first
     * load.
     */
    int page=0;
    private void setupAdapter(){
         // The wrapper puts a header row in front of commentAdapter's rows; the header is filled
         // from the activity's comment field, not from the object passed to the bind call.
         wrapperAdapter = new HeaderRecyclerAndFooterWrapperAdapter(commentAdapter){

            @Override
            protected void onBindHeaderFooter(ViewHolder holder, int realPosition, int viewType, Object o) {
                // Only the header layout registered below is bound here; any other header or
                // footer type is left as inflated.
                if(viewType==R.layout.reply_big_comment_layout){
                    ((TextView)holder.getView(R.id.nickname)).setText(comment.user.nickname);
                    ImageView avatar=holder.getView(R.id.usericon) ;
                    Uri avatarUri=Uri.parse(comment.user.image);
                    Glide.with(ReplyCommentActivity.this).load(avatarUri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatar);
                    TextView  sex=    holder.getView(R.id.sex) ;
                    TextView sexman= holder.getView(R.id.sexman) ;
                    TextView time= holder.getView(R.id.time) ;
                    sexman.setVisibility(View.GONE);
                    TextView commentText= holder.getView(R.id.comment_text);
                    TextView iptip= holder.getView(R.id.ip_tip);
                    TextView ipstr= holder.getView(R.id.ip_str);
                    ImageView commentImage= holder.getView(R.id.comment_image);
                    sex.setText(comment.user.sex);
                    // 0: Base64 text, 1: image url
                    int type= Integer.parseInt(comment.contentType);
                    switch (type){
                        case 0:
                            byte[] bytes;
                            try {
                                bytes= Base64.decode(comment.content,Base64.DEFAULT);
                            } catch (IllegalArgumentException e) {
                                // A decode failure becomes an empty array, so the empty-text check
                                // below falls back to the raw content.
                                bytes= new byte[0];
                            }
                            // The bytes are turned into text with the platform's default charset.
                            String text= new String (bytes);
                            // If the content is not Base64 or the decoded bytes give an empty
                            // string, the raw content is shown instead.
                            if(TextUtils.isEmpty(text)){
                                commentText.setText(comment.content);
                            }else{
                                commentText.setText(text);
                            }
                            commentText.setVisibility(View.VISIBLE);
                            commentImage.setVisibility(View.GONE);
                            break;
                        case 1:
                            // For type 1 the content string itself is the image source, cropped to
                            // a circle like the avatar.
                            Glide.with(ReplyCommentActivity.this).load(comment.content).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(commentImage);
                            commentImage.setVisibility(View.VISIBLE);
                            commentText.setVisibility(View.GONE);
                            break;
                        default:
                            commentText.setVisibility(View.GONE);
                            commentImage.setVisibility(View.GONE);
                    }
                    iptip.setText(comment.ip);
                    ipstr.setText(comment.ipstr);
                    time.setText(comment._time);
                }

            }
        };
         // The header layout id also serves as its view type, which is what onBindHeaderFooter
         // checks for.
         wrapperAdapter.addHeaderView(0 , R.layout.reply_big_comment_layout , 0);
        recyclerView.setAdapter(wrapperAdapter);
    }
    private void loadReplies(int page,boolean loadMore){
        // With no network this returns silently, leaves the load-more flags untouched and steps the
        // page field back, so a later scroll asks for the same page again.
        if(!NetworkUtil.getInstance().isNetworkAvailable(this)){
            if(loadMore){
                this.page--;
            }
            return;
        }
        // The query carries the comment's topic_id, its own id and the page number passed in, not
        // the page field.
        HttpMannanger.getSafeHttp(this, "http://app.example//egpull/getCommentReplys.php?id=" + comment.topic_id + "&commentid=" + comment.id + "&page=" + page, new HttpCallBack() {
            @Override
            public void onBackListenerSafeNetError(Object o) {
                // Both error callbacks stop further paging by marking no more data and disabling
                // load-more, then toast the error object's text.
                wrapperAdapter.setNoMoreData(true);
                wrapperAdapter.setLoadMoreEnabled(false);
                ToastShowUtil.toast(ReplyCommentActivity.this,o.toString());
            }

            @Override
            public void onBackListenerFailer(Object o) {
                wrapperAdapter.setNoMoreData(true);
                wrapperAdapter.setLoadMoreEnabled(false);
                ToastShowUtil.toast(ReplyCommentActivity.this,o.toString());
            }

            @Override
            public void onBackListenerSuceesse(Object o) {
                // J_return tells success from failure; on success J_data holds a JSON array of
                // comments, on failure a ResponseData object.
                ListResponse response= JSON.parseObject(o.toString(),ListResponse.class);
                if(response.J_return){
                    List<Comment> replies=JSON.parseArray(response.J_data,Comment.class);
                    // A load-more request appends to the list, while the first page clears it
                    // first so a reload does not duplicate rows.
                    if(loadMore) {
                        commentAdapter.getComments().addAll(replies);
                    }else{
                        commentAdapter.getComments().clear();
                        commentAdapter.getComments().addAll(replies);
                    }
                    // Fewer than 20 replies marks the last page: page 2 returning 7 items ends
                    // paging. Exactly 20 keeps it on, so the next page is fetched, and an empty
                    // result there stops it.
                    if(replies.size()<20){
                        wrapperAdapter.setNoMoreData(true);
                        wrapperAdapter.setLoadMoreEnabled(false);
                    }else{
                        wrapperAdapter.setLoadMoreEnabled(true);
                    }
                    // Both adapters are notified because the wrapper maps its positions onto the
                    // inner list, shifted by the header row.
                    commentAdapter.notifyDataSetChanged();
                    wrapperAdapter.notifyDataSetChanged();
                }else{
                    try {
                        // A failure payload that does not parse only prints the stack trace and
                        // shows no Snackbar; paging is turned off either way.
                        ResponseData responseData=JSON.parseObject(response.J_data, ResponseData.class);
                        Snackbar.make(recyclerView, responseData.msg, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    wrapperAdapter.setNoMoreData(true);
                    wrapperAdapter.setLoadMoreEnabled(false);
                }
            }
        });
    }
   void initViews(){
       findViewById(R.id.btn_backbar).setOnClickListener(this);
       replyButton=findViewById(R.id.tv_publish_normal);
       replyButton.setOnClickListener(this);
       findViewById(R.id.back_float).setOnClickListener(this);
       replyButton.setText("回复  "+comment.user.nickname);
       TextView commentNum=findViewById(R.id.comment_num);
       commentNum.setText(comment.replynum+"条回复");
       recyclerView=findViewById(R.id.list);
       commentAdapter= new ReplyCommentAdapter(this);
       commentAdapter.setActivity(this);
       // The adapter holds the activity's comments list, which the success callback changes
       // through getComments().
       commentAdapter.setComments(comments);
       final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
       recyclerView.setLayoutManager(layoutManager);
       SpacesItemDecoration decoration= new SpacesItemDecoration(DensityUtil.dip2px(this,2),DensityUtil.dip2px(this,2));
       recyclerView.addItemDecoration(decoration);
       recyclerView.addOnScrollListener(scrollListener);
       page=0;
       // The first request is sent before setupAdapter runs; the callbacks read the wrapperAdapter
       // field when they execute, not when the request starts.
       loadReplies(page,false);
       setupAdapter();
    }

    @Override
    public void onClick(View v) {
        Intent intent =  null ;
        switch (v.getId()){
            case R.id.btn_backbar:
            case R.id.back_float:
                finish();
                break;
            case R.id.tv_publish_normal:
                intent= new Intent();
                intent.setClass(this, EditComentActivity.class);
                // The whole comment travels to the editor as an extra under the key "name".
                intent.putExtra("name",comment);
                startActivity(intent);
                break;
        }
    }
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_comment_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        // The comment arrives as a Serializable extra; initViews and every header bind dereference
        // it.
        comment= (Comment)getIntent().getSerializableExtra("INTENTKEY_key");
        initViews();
    }
}
