/*
 * Encodes frames into a GIF held in a ByteArrayOutputStream, then writes those bytes to
 * GifMaker/picName.gif in external storage and returns that path. saveImageListAsGif decodes each
 * image's resolved path and scales it to the requested size before adding it; saveBitmapsAsGif
 * adds the given bitmaps unchanged. Each call builds its own encoder and stream, so calls share no
 * state.
 */
package com.pridatra.npc.egpullhair.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.solmelix.uitl.DensityUtil;
import com.pridatra.npc.egpullhair.ui.multi_image_selector.bean.Image;

import media.gif.util.BitmapScaler;
import media.gif.util.encoder.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 从图库提供的图片编码成GIF
 */
public class GifSaver {
    /**
     * Decodes each image path, scales it to width x height and encodes all frames into one GIF
     * under /GifMaker, the folder "my works" lists; returns the file path.
     */
    public static String saveImageListAsGif(Context context,String picName, List<Image> images, int lengthPerPic, int width, int height) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.start(outputStream);
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(lengthPerPic);

        if (images.size() > 0) {
            for (int i = 0;i < images.size();i++) {
                // Each Image path goes through resolvePath with the context before decoding.
                String filePath = DensityUtil.resolvePath(context, images.get(i).path);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                bitmap = BitmapScaler.scale(bitmap, width, height);
                gifEncoder.addFrame(bitmap);
            }
        }

        // The whole GIF is complete in memory before the output file is opened.
        gifEncoder.finish();

        // mkdirs also creates missing parent folders; its result is ignored, so an existing folder
        // is fine.
        new File(Environment.getExternalStorageDirectory().getPath() + "/GifMaker").mkdirs();
        String path = Environment.getExternalStorageDirectory().getPath() + "/GifMaker/" + picName +".gif";
        // An existing file with the same name is truncated and overwritten.
        FileOutputStream fileOut = new FileOutputStream(path);

        outputStream.writeTo(fileOut);
        outputStream.flush();
        fileOut.flush();

        outputStream.close();
        fileOut.close();
        return path;
    }

    /**
     * 通过Bitmap列表生成动图
     */
    public static String saveBitmapsAsGif(String picName, List<Bitmap> bgList, int lengthPerPic) throws IOException {


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.start(outputStream);
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(lengthPerPic);

        // With an empty list no frame is added, but the file is still created.
        if (bgList.size() > 0) {
            for (int i = 0;i < bgList.size();i++) {
                gifEncoder.addFrame(bgList.get(i));
            }
        }

        gifEncoder.finish();

        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/GifMaker");
        // mkdir creates only the last folder level.
        if ( ! dir.exists()) dir.mkdir();
        String path = Environment.getExternalStorageDirectory().getPath() + "/GifMaker/" + picName +".gif";
        File f = new File(path);
        // Removes any earlier file of that name before writing.
        if ( f.exists()) {
            f.delete();
        }
        FileOutputStream fileOut = new FileOutputStream(path);
        outputStream.writeTo(fileOut);
        outputStream.flush();
        fileOut.flush();
        outputStream.close();
        fileOut.close();
        return path;
    }
}
