/*
 * Lists ContentItem audio entries, each showing its name and length in seconds. A click on the
 * play button or on the row resolves a cached file under the external cache "music" folder,
 * downloading the file first if it is missing. The play button then starts PlayerService on that
 * local file, while a row click returns the item to the caller and finishes the activity. getView
 * stores the item in both clickable views' tags, and onClick reads it back from there.
 */
package com.pridatra.npc.egpullhair.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.view.holder.ItemHolder;
import com.pridatra.npc.egpullhair.R;
import com.pridatra.npc.egpullhair.db.ContentItem;
import com.pridatra.npc.egpullhair.ui.PlayerService;
import com.pridatra.npc.egpullhair.util.RewardAdManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MusicListAdapter extends com.solmelix.baseadapter.BaseListAdapter implements View.OnClickListener {
    private ItemHolder holder;
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.item_12,null);
            holder = new ItemHolder();
            holder.imageOne = convertView.findViewById(R.id.play_btn);
            holder.R1 = convertView.findViewById(R.id.R_1);
            holder.T1 = convertView.findViewById(R.id.T_1);
            holder.T2 = convertView.findViewById(R.id.T_2);
            // the row itself is R_1, whose plain tag holds the item, so the holder has a key of its own
            convertView.setTag(R.layout.item_12, holder);
        }else{
            holder=(ItemHolder)convertView.getTag(R.layout.item_12);
        }
        ContentItem item=(ContentItem)list.get(i);
        holder.imageOne.setTag(item);
        holder.imageOne.setOnClickListener(this);
        holder.R1.setTag(item);
        holder.R1.setOnClickListener(this);
        holder.T1.setText(item.name);
        // time_size is shown after "时长：" with two apostrophes appended, so 30 renders as 时长：30''.
        holder.T2.setText("时长："+item.time_size+"''");
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ContentItem item=(ContentItem)v.getTag();
        // The segment returned here is the file name used for both the cache lookup and the
        // download target.
        String name= RewardAdManager.getLastSegment(item.musicpath);
        switch(v.getId()){
            case R.id.play_btn:
                handleMusic(item,item.musicpath,name,1);
                break;
            case R.id.R_1:
                handleMusic(item,item.musicpath,name,0);
                break;
        }


    }

    /**
     * Type 1 plays the file and type 0 hands the item back. The same choice runs either at once
     * when the file is cached or inside onSuccess after a download. The cached path and the
     * download path must stay identical, or every click downloads the file again.
     */
    private void handleMusic(final ContentItem item, String url, String name, final int type){
        File cachedFile = new File(activity.getExternalCacheDir() + "/music" + "/" + name);
        final Intent intent = new Intent();
        if (cachedFile.exists()){
            Log.i("aa","file===exist========"+ cachedFile.getAbsolutePath());
            if (type == 1){
                intent.putExtra("url", cachedFile.getAbsolutePath());
                intent.putExtra("MSG", 0);
                intent.setClass(activity, PlayerService.class);
                activity.startService(intent);
            }else{
                // The caller receives the item under "name" with result code 1, and the activity
                // closes.
                intent.putExtra("name",item);
                activity.setResult(1, intent);
                activity.finish();
            }
        }else{
            FinalHttp fh = new FinalHttp();
            File musicDir = new File(activity.getExternalCacheDir() + "/music/");
            if(!musicDir.exists()){
                // The download writes into this folder, so it has to exist before the download
                // starts.
                musicDir.mkdirs();
            }
            fh.download(url, activity.getExternalCacheDir() + "/music/"  + name,
                    new AjaxCallBack<File>() {
                        @Override
                        public void onSuccess(File file) {
                            super.onSuccess(file);
                            Log.i("aa", "=====down=2===" + file.getPath());
                            Intent intent1 = new Intent();
                            if(type==1){
                                intent1.putExtra("url", file.getAbsolutePath());
                                intent1.putExtra("MSG", 0);
                                intent1.setClass(activity, PlayerService.class);
                                activity.startService(intent1);
                            }else{
                                intent1.putExtra("name",item);
                                activity.setResult(1, intent1);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            Log.i("aa",strMsg+"===========");
                        }

                    });
        }
    }
}
