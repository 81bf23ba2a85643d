package com.pridatra.npc.egpullhair.util;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Mp4Encoder extends g.a.a.b.a_2 {
  private int frameCount;
  private g.a.e.f_2 colorTransform;
  private g.a.b.a.c_2 encoder;
  private g.a.c.o.d_2 picture;
  private ByteBuffer outputBuffer;
  private g.a.d.a.g.c_2 muxer;
  private g.a.d.a.g.b_2 videoTrack;
  private g.a.c.k channel;
  private ArrayList<ByteBuffer> spsList;
  private ArrayList<ByteBuffer> ppsList;

  public Mp4Encoder(File targetFile) throws IOException {
    super(targetFile);
    channel = g.a.c.j.f(targetFile);
    muxer = new g.a.d.a.g.c_2(channel, g.a.d.a.a_2.MP4);
    videoTrack = muxer.a(g.a.d.a.e_2.VIDEO, 5);
    // One buffer of 1920*1080*6 = 12,441,600 bytes, cleared and reused for every frame.
    outputBuffer = ByteBuffer.allocate(1920 * 1080 * 6);
    encoder = new g.a.b.a.c_2();
    g.a.c.o.b_2 srcColor = g.a.c.o.b_2.RGB;
    g.a.c.o.b_2 dstColor = encoder.o()[0];
    colorTransform = g.a.e.b_2.a(srcColor, dstColor);
    spsList = new ArrayList<ByteBuffer>();
    ppsList = new ArrayList<ByteBuffer>();
  }

  @Override
  public void a(g.a.c.o.d_2 srcFrame) {
    // Allocated once from the first frame, so later frames reuse that frame's dimensions.
    if (picture == null) {
      picture = g.a.c.o.d_2.a(srcFrame.k(), srcFrame.g(), encoder.o()[0]);
    }
    try {
		colorTransform.a(srcFrame, picture);
	} catch (Exception e) {
		// A frame whose conversion throws is dropped without advancing frameCount.
		return;
	}
    ((Buffer) outputBuffer).clear();
    ByteBuffer result = encoder.j(picture, outputBuffer);
    // Cleared for every frame, so finish() uses only the lists filled by the last encoded frame.
    spsList.clear();
    ppsList.clear();
    g.a.b.a.d_2.l(result, spsList, ppsList);
    g.a.b.a.d_2.c(result);
    videoTrack.m(new g.a.d.a.b_2(result, frameCount, 5L, 1L, frameCount, true, null, frameCount, 0));
    frameCount++;
  }

  public void finish() throws IOException {
    // Call only after the last frame has been added; it uses the final frame's lists and then
    // closes the channel.
    videoTrack.b(g.a.b.a.d_2.a(spsList, ppsList, 4));
    muxer.g();
    g.a.c.j.a(channel);
  }
}
