package com.pridatra.npc.egpullhair.util;

import android.util.Log;

import com.pridatra.npc.egpullhair.task.Callback;

import org.jcodec.codecs.mpeg4.mp4.EsdsBox;
import org.jcodec.codecs.wav.WavHeader;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.Brand;
import org.jcodec.containers.mp4.MP4TrackType;
import org.jcodec.containers.mp4.boxes.AudioSampleEntry;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.SampleEntry;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.AbstractMP4MuxerTrack;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.MP4MuxerTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Puts a music track under a video: the video's frames are copied as they are into a new MP4
 * together with the music, which is cut where the video ends. Works in plain Java (JCodec's MP4
 * demuxer and muxer), so it also runs off a device. The music may be an MP3 file (stored as
 * MPEG audio in an "mp4a" entry), a WAV file (its PCM samples as they are) or an MP4/M4A file with
 * an audio track (copied as it is). Music in any other format is left out: the output is then a
 * copy of the video, and a warning is logged. The callback gets the output path when the file is complete; everything happens on
 * the calling thread.
 */
public class VideoMuxer {

    private static final String TAG = "VideoMuxer";

    /**
     * paths[0] is the video, paths[1] the music.
     */
    public static void mux(String[] paths, String outPath, Callback callback) throws IOException {
        mux(paths[0], paths[1], outPath, callback);
    }

    public static void mux(String videoPath, String audioPath, String outPath, Callback callback) throws IOException {
        File outFile = new File(outPath);
        File dir = outFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        SeekableByteChannel videoIn = null;
        SeekableByteChannel audioIn = null;
        SeekableByteChannel out = null;
        boolean withAudio;
        try {
            videoIn = NIOUtils.readableChannel(new File(videoPath));
            MP4Demuxer videoDemuxer = MP4Demuxer.createRawMP4Demuxer(videoIn);
            AbstractMP4DemuxerTrack videoTrack = (AbstractMP4DemuxerTrack) videoDemuxer.getVideoTrack();
            if (videoTrack == null) {
                throw new IOException("no video track in " + videoPath);
            }
            double videoSeconds = videoTrack.getDuration().scalar();

            out = NIOUtils.writableChannel(outFile);
            MP4Muxer muxer = MP4Muxer.createMP4Muxer(out, Brand.MP4);
            MP4MuxerTrack videoOut = muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), MP4TrackType.VIDEO));
            for (SampleEntry entry : videoTrack.getSampleEntries()) {
                videoOut.addSampleEntry(entry);
            }

            AudioSource audio = null;
            File audioFile = audioPath == null ? null : new File(audioPath);
            if (audioFile != null && audioFile.isFile()) {
                audioIn = NIOUtils.readableChannel(audioFile);
                audio = openAudio(audioFile, audioIn);
            }
            withAudio = audio != null;
            AbstractMP4MuxerTrack audioOut = null;
            if (audio instanceof WavSource) {
                audioOut = muxer.addPCMAudioTrack(((WavSource) audio).format);
            } else if (withAudio) {
                audioOut = muxer.addTrack(new MP4MuxerTrack(muxer.getNextTrackId(), MP4TrackType.SOUND));
                for (SampleEntry entry : audio.entries(audioOut.getTrackId())) {
                    audioOut.addSampleEntry(entry);
                }
            } else {
                Log.w(TAG, "music " + audioPath + " is missing or not MP3/MP4/WAV audio; the video is copied without it");
            }

            // interleave the two tracks by time, the music ending with the video
            Packet videoPacket = videoTrack.nextFrame();
            Packet audioPacket = withAudio ? audio.next() : null;
            while (videoPacket != null || audioPacket != null) {
                if (audioPacket != null && audioPacket.getPtsD() >= videoSeconds) {
                    audioPacket = null;
                    continue;
                }
                if (videoPacket != null && (audioPacket == null || videoPacket.getPtsD() <= audioPacket.getPtsD())) {
                    videoOut.addFrame(videoPacket);
                    videoPacket = videoTrack.nextFrame();
                } else {
                    audioOut.addFrame(audioPacket);
                    audioPacket = audio.next();
                }
            }
            muxer.finish();
        } finally {
            NIOUtils.closeQuietly(videoIn);
            NIOUtils.closeQuietly(audioIn);
            NIOUtils.closeQuietly(out);
        }
        if (callback != null) {
            callback.onResult(outPath);
        }
    }

    /**
     * A source of music packets with its sample entry.
     */
    private interface AudioSource {
        List<? extends SampleEntry> entries(int trackId);

        Packet next() throws IOException;
    }

    private static AudioSource openAudio(File file, SeekableByteChannel in) throws IOException {
        ByteBuffer head = readHead(file, 64 * 1024);
        if (MP4Demuxer.probe(head.duplicate()) > 50) {
            MP4Demuxer demuxer = MP4Demuxer.createRawMP4Demuxer(in);
            List<DemuxerTrack> tracks = demuxer.getAudioTracks();
            if (tracks.isEmpty()) {
                return null;
            }
            final AbstractMP4DemuxerTrack track = (AbstractMP4DemuxerTrack) tracks.get(0);
            return new AudioSource() {
                @Override
                public List<? extends SampleEntry> entries(int trackId) {
                    return java.util.Arrays.asList(track.getSampleEntries());
                }

                @Override
                public Packet next() throws IOException {
                    return track.nextFrame();
                }
            };
        }
        if (head.remaining() >= 12 && head.getInt(0) == 0x52494646 && head.getInt(8) == 0x57415645) { // "RIFF", "WAVE"
            return new WavSource(file, in);
        }
        try {
            if (MPEGAudioDemuxer.probe(head.duplicate()) > 0) {
                return new Mp3Source(new MPEGAudioDemuxer(in));
            }
        } catch (RuntimeException e) {
            // the probe reads bad headers out of bounds: not MPEG audio
        }
        return null;
    }

    /**
     * The PCM samples of a WAV file, a few thousand frames a packet, stored as they are in a PCM
     * sound track ("sowt"/"twos" by the file's byte order).
     */
    private static class WavSource implements AudioSource {
        final AudioFormat format;
        private final SeekableByteChannel in;
        private final int frameSize;
        private long remaining;
        private long frames;

        WavSource(File file, SeekableByteChannel in) throws IOException {
            WavHeader wav = WavHeader.read(file);
            format = wav.getFormat();
            frameSize = format.getFrameSize();
            remaining = Math.min(wav.dataSize, file.length() - wav.dataOffset);
            this.in = in;
            in.setPosition(wav.dataOffset);
        }

        @Override
        public List<? extends SampleEntry> entries(int trackId) {
            return java.util.Collections.singletonList(AudioSampleEntry.audioSampleEntryPCM(format));
        }

        @Override
        public Packet next() throws IOException {
            int size = (int) (Math.min(remaining, 4096L * frameSize) / frameSize * frameSize);
            if (size <= 0) {
                return null;
            }
            ByteBuffer buf = ByteBuffer.allocate(size);
            while (buf.hasRemaining() && in.read(buf) > 0) {
            }
            buf.flip();
            int count = buf.remaining() / frameSize;
            if (count == 0) {
                return null;
            }
            buf.limit(count * frameSize);
            remaining -= buf.remaining();
            Packet p = Packet.createPacket(buf, frames, format.getSampleRate(), count, 0, Packet.FrameType.KEY, null);
            frames += count;
            return p;
        }
    }

    private static ByteBuffer readHead(File file, int max) throws IOException {
        byte[] buf = new byte[(int) Math.min(max, file.length())];
        InputStream is = new FileInputStream(file);
        try {
            int off = 0;
            while (off < buf.length) {
                int n = is.read(buf, off, buf.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return ByteBuffer.wrap(buf, 0, off);
        } finally {
            is.close();
        }
    }

    /**
     * MP3 frames, timed from their own headers (sample rate, samples per frame), stored under an
     * "mp4a" entry whose decoder config names MPEG-1/2 audio (object type 0x6B).
     */
    private static class Mp3Source implements AudioSource {
        private static final int[][] RATES = {
                {11025, 12000, 8000},   // MPEG 2.5
                null,
                {22050, 24000, 16000},  // MPEG 2
                {44100, 48000, 32000}}; // MPEG 1

        private final MPEGAudioDemuxer demuxer;
        private Packet first;
        private int sampleRate;
        private int channels;
        private int samplesPerFrame;
        private long samples;

        Mp3Source(MPEGAudioDemuxer demuxer) throws IOException {
            this.demuxer = demuxer;
            first = demuxer.nextFrame();
            if (first == null) {
                throw new IOException("no MPEG audio frame");
            }
            int h = first.getData().duplicate().getInt();
            int version = (h >> 19) & 3;
            int layer = (h >> 17) & 3;
            int rateIndex = (h >> 10) & 3;
            if (RATES[version] == null || rateIndex == 3) {
                throw new IOException("bad MPEG audio header");
            }
            sampleRate = RATES[version][rateIndex];
            channels = ((h >> 6) & 3) == 3 ? 1 : 2;
            if (layer == 3) {          // layer I
                samplesPerFrame = 384;
            } else if (layer == 2 || version == 3) { // layer II, or layer III of MPEG 1
                samplesPerFrame = 1152;
            } else {                   // layer III of MPEG 2 / 2.5
                samplesPerFrame = 576;
            }
        }

        @Override
        public List<? extends SampleEntry> entries(int trackId) {
            // version 0 entry (ISO), no QuickTime sound fields
            AudioSampleEntry entry = AudioSampleEntry.createAudioSampleEntry(Header.createHeader("mp4a", 0), (short) 1,
                    (short) channels, (short) 16, sampleRate, (short) 0, 0, 0, 0, 0, 0, 0, 0, (short) 0);
            entry.add(EsdsBox.createEsdsBox(null, 0x6B, 1441, 320000, 128000, trackId));
            return java.util.Collections.singletonList(entry);
        }

        @Override
        public Packet next() throws IOException {
            Packet raw;
            if (first != null) {
                raw = first;
                first = null;
            } else {
                raw = demuxer.nextFrame();
            }
            if (raw == null) {
                return null;
            }
            Packet p = Packet.createPacket(raw.getData(), samples, sampleRate, samplesPerFrame, raw.getFrameNo(),
                    Packet.FrameType.KEY, null);
            samples += samplesPerFrame;
            return p;
        }
    }
}
