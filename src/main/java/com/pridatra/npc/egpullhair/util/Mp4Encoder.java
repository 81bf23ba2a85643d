/*
 * Encodes a sequence of jcodec Pictures as H.264 into a single-track MP4 file. The constructor
 * opens the file and sets up the muxer, track, encoder and an RGB-to-encoder color transform.
 * encodeNativeFrame is then called once per frame. finish must come last: it writes the track's
 * sample entry and the container header, then closes the file.
 */
package com.pridatra.npc.egpullhair.util;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Mp4Encoder {
  private int frameCount;
  private org.jcodec.scale.Transform colorTransform;
  private org.jcodec.codecs.h264.H264Encoder encoder;
  private org.jcodec.common.model.Picture picture;
  private ByteBuffer outputBuffer;
  private org.jcodec.containers.mp4.muxer.MP4Muxer muxer;
  private org.jcodec.containers.mp4.muxer.MP4MuxerTrack videoTrack;
  private org.jcodec.common.io.SeekableByteChannel channel;
  private ArrayList<ByteBuffer> spsList;
  private ArrayList<ByteBuffer> ppsList;

  public Mp4Encoder(File targetFile) throws IOException {
    channel = org.jcodec.common.io.NIOUtils.writableChannel(targetFile);
    muxer = org.jcodec.containers.mp4.muxer.MP4Muxer.createMP4Muxer(channel, org.jcodec.containers.mp4.Brand.MP4);
    videoTrack = muxer.addTrack(new org.jcodec.containers.mp4.muxer.MP4MuxerTrack(muxer.getNextTrackId(), org.jcodec.containers.mp4.MP4TrackType.VIDEO));
    // Fixed scratch buffer of 1920*1080*6 = 12,441,600 bytes that each encoded frame is written
    // into.
    outputBuffer = ByteBuffer.allocate(1920 * 1080 * 6);
    encoder = org.jcodec.codecs.h264.H264Encoder.createH264Encoder();
    encoder.setKeyInterval(1); // every frame an IDR frame with its own SPS/PPS, as the key-frame packets and finish() expect
    org.jcodec.common.model.ColorSpace srcColor = org.jcodec.common.model.ColorSpace.RGB;
    org.jcodec.common.model.ColorSpace dstColor = encoder.getSupportedColorSpaces()[0];
    colorTransform = org.jcodec.scale.ColorUtil.getTransform(srcColor, dstColor);
    spsList = new ArrayList<ByteBuffer>();
    ppsList = new ArrayList<ByteBuffer>();
  }

  public void encodeNativeFrame(org.jcodec.common.model.Picture srcFrame) throws IOException {
    if (picture == null) {
      // Allocated from the first frame's size and reused, so later frames are converted into that
      // same size.
      picture = org.jcodec.common.model.Picture.create(srcFrame.getWidth(), srcFrame.getHeight(), encoder.getSupportedColorSpaces()[0]);
    }
    try {
		colorTransform.transform(srcFrame, picture);
	} catch (Exception e) {
		// A frame whose conversion throws is dropped without advancing frameCount.
		return;
	}
    ((Buffer) outputBuffer).clear();
    ByteBuffer result = encoder.encodeFrame(picture, outputBuffer).getData();
    // The lists are cleared for every frame, so finish uses the parameter sets of the last encoded
    // frame.
    spsList.clear();
    ppsList.clear();
    org.jcodec.codecs.h264.H264Utils.wipePSinplace(result, spsList, ppsList);
    org.jcodec.codecs.h264.H264Utils.encodeMOVPacketInplace(result);
    // pts is frameCount with timescale 5 and duration 1, so each frame lasts 0.2 s: frame 10
    // starts at 2.0 s.
    videoTrack.addFrame(org.jcodec.containers.mp4.MP4Packet.createMP4Packet(result, frameCount, 5, 1L, frameCount, org.jcodec.common.model.Packet.FrameType.KEY, null, frameCount, frameCount, 0));
    frameCount++;
  }

  public void finish() throws IOException {
    videoTrack.addSampleEntry(org.jcodec.codecs.h264.H264Utils.createMOVSampleEntryFromSpsPpsList(spsList, ppsList, 4));
    muxer.finish();
    org.jcodec.common.io.NIOUtils.closeQuietly(channel);
  }
}
