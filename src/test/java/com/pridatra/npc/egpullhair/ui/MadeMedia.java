package com.pridatra.npc.egpullhair.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pridatra.npc.egpullhair.db.ContentItem;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** What the maker tests share: a template as the stand-in serves it, a photo, and decoding what was written. */
final class MadeMedia {

    private MadeMedia() {
    }

    /** The next activity the given one started that is not a permission request (null when none). */
    static android.content.Intent nextStarted(android.app.Activity activity) {
        android.content.Intent next;
        do {
            next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getAction() != null && next.getAction().contains("REQUEST_PERMISSIONS"));
        return next;
    }

    /** Seed template: frames 1..frames of media.example/tpl/id, 240x240 bodies. */
    static ContentItem template(String id, int frames, boolean twoFaces) {
        ContentItem t = new ContentItem();
        String base = "http://media.example/tpl/" + id + "/";
        t.id = id;
        t.name = "tpl" + id;
        t.start_id = "1";
        t.end_id = String.valueOf(frames);
        t.points = "100,80";
        t.gifpath = base + "preview.gif";
        t.master_path_tag = base + "master_";
        t.body_path_tag = base + "body_";
        t.face_path_tag = base + "face_";
        if (twoFaces) {
            t.faceType = "2";
            t.points_v2 = "140,80";
            t.face_2_path_tag = base + "face2_";
        }
        return t;
    }

    /** A JPEG photo of odd width (the face detector needs it widened), as a camera or gallery leaves it. */
    static File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(121, 160, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(230, 180, 150));
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Asserts a real GIF with the given frame count and size. */
    static void assertGif(File gif, int frames, int width, int height) throws IOException {
        assertTrue("gif written: " + gif, gif.isFile());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            assertEquals("gif frames", frames, reader.getNumImages(true));
            assertEquals(width, reader.getWidth(0));
            assertEquals(height, reader.getHeight(0));
        } finally {
            reader.dispose();
        }
    }

    /** Asserts the GIF's first frame shows the photo's skin colour at x, y (the face seen through the body's hole). */
    static void assertPhotoAt(File gif, int x, int y) throws IOException {
        int rgb = ImageIO.read(gif).getRGB(x, y);
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        assertTrue("photo at " + x + "," + y + ": " + Integer.toHexString(rgb),
                Math.abs(r - 230) < 40 && Math.abs(g - 180) < 40 && Math.abs(b - 150) < 40);
    }

    /** Decodes every video frame of an MP4 (H.264) and asserts their count and size; returns its audio track count. */
    static int assertMp4(File mp4, int frames, int width, int height) throws Exception {
        assertTrue("mp4 written: " + mp4, mp4.isFile());
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
        int n = 0;
        Picture p;
        while ((p = grab.getNativeFrame()) != null) {
            assertEquals(width, p.getWidth());
            assertEquals(height, p.getHeight());
            n++;
        }
        assertEquals("mp4 frames", frames, n);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        int audio = 0;
        for (DemuxerTrack t : demuxer.getAudioTracks()) {
            Packet first = t.nextFrame();
            assertTrue("audio samples", first != null && first.getData().remaining() > 0);
            audio++;
        }
        return audio;
    }
}
