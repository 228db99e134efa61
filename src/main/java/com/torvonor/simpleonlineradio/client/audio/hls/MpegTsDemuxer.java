/*
 * Each demux call walks the input in 188-byte steps and reads the PAT on PID 0 to learn the PMT
 * PID. The PMT then supplies the audio and ID3 PIDs, and the payloads on the audio PID are
 * collected and returned. The PIDs persist across calls, so audio is gathered only once a PAT and
 * then a PMT have been seen, in this call or an earlier one. ID3 payloads go into their own
 * buffer, which captureId3 turns into a tag at each new ID3 PES start and at the end of the call;
 * takeId3Tag then hands each tag out once.
 */
package com.torvonor.simpleonlineradio.client.audio.hls;

import java.io.ByteArrayOutputStream;

// Demuxes a MPEG-TS byte run into a raw elementary audio stream (AAC ADTS or MP3)
// for a single program.
public class MpegTsDemuxer {

    private static final int PACKET = 188;

    public enum AudioType {AAC, MP3, UNKNOWN}

    /**
     * -1 never equals a 13-bit PID, so packets on these streams are ignored until the tables set
     * them.
     */
    private int pmtPid = -1;
    private int audioPid = -1;
    private int id3Pid = -1;
    private AudioType audioType = AudioType.UNKNOWN;

    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private final ByteArrayOutputStream id3 = new ByteArrayOutputStream();
    private byte[] id3Tag;

    public byte[] demux(byte[] ts) {
        audio.reset();

        for (int off = 0; off + PACKET <= ts.length; off += PACKET) {
            // A packet with no 0x47 sync byte is skipped whole and the scan keeps its 188-byte
            // step; trailing bytes shorter than a packet are dropped.
            if ((ts[off] & 0xFF) != 0x47) continue;

            boolean payloadStart = (ts[off + 1] & 0x40) != 0;
            // For example, bytes 0x41 0x00 give PID 0x100 with payloadStart set.
            int pid = ((ts[off + 1] & 0x1F) << 8) | (ts[off + 2] & 0xFF);
            int control = (ts[off + 3] >> 4) & 0x03;
            if (control == 2) continue; // adaptation field only, no payload

            int p = off + 4;
            // Value 3 means an adaptation field comes before the payload; its length byte and its
            // body are skipped, so a length of 7 gives p = off + 12.
            if (control == 3) p += 1 + (ts[off + 4] & 0xFF);
            if (p >= off + PACKET) continue;

            if (pid == 0) {
                if (payloadStart) readPat(ts, p);
            } else if (pid == pmtPid) {
                if (payloadStart) readPmt(ts, p);
            } else if (pid == id3Pid) {
                if (payloadStart) {
                    captureId3();
                    // A PES header has 9 fixed bytes, and byte 8 holds the length of the optional
                    // fields that follow.
                    p += 9 + (ts[p + 8] & 0xFF); // skip the PES header
                }
                if (p < off + PACKET) id3.write(ts, p, off + PACKET - p);
            } else if (pid == audioPid) {
                if (payloadStart) p += 9 + (ts[p + 8] & 0xFF); // skip the PES header
                if (p < off + PACKET) audio.write(ts, p, off + PACKET - p);
            }
        }

        // The last ID3 PES of the run is finalized here, so its tag is ready once demux returns.
        captureId3();
        return audio.toByteArray();
    }

    private void captureId3() {
        // Data with no "ID3" magic, or 10 bytes or fewer, is discarded and the earlier tag is
        // kept.
        if (id3.size() > 10) {
            byte[] t = id3.toByteArray();
            if (t[0] == 'I' && t[1] == 'D' && t[2] == '3') id3Tag = t;
        }
        id3.reset();
    }

    public byte[] takeId3Tag() {
        byte[] t = id3Tag;
        id3Tag = null;
        // Returns null when no new tag has been captured since the previous take.
        return t;
    }

    private void readPat(byte[] ts, int p) {
        // The pointer field gives the number of bytes to skip before the section; table id 0x00
        // marks a PAT.
        p += 1 + (ts[p] & 0xFF); // pointer field
        if ((ts[p] & 0xFF) != 0x00) return;
        int sectionLen = ((ts[p + 1] & 0x0F) << 8) | (ts[p + 2] & 0xFF);
        // For example, sectionLen 13 gives end = p + 12, leaving room for exactly one 4-byte entry
        // at p + 8.
        int end = p + 3 + sectionLen - 4; // -4 CRC

        for (int e = p + 8; e + 4 <= end; e += 4) {
            int program = ((ts[e] & 0xFF) << 8) | (ts[e + 1] & 0xFF);
            if (program == 0) continue; // network PID
            // The first nonzero program number wins and the scan stops.
            pmtPid = ((ts[e + 2] & 0x1F) << 8) | (ts[e + 3] & 0xFF);
            return;
        }
    }

    private void readPmt(byte[] ts, int p) {
        p += 1 + (ts[p] & 0xFF);
        if ((ts[p] & 0xFF) != 0x02) return;
        int sectionLen = ((ts[p + 1] & 0x0F) << 8) | (ts[p + 2] & 0xFF);
        // Program-level descriptors are skipped so that e points at the first stream entry.
        int programInfoLen = ((ts[p + 10] & 0x0F) << 8) | (ts[p + 11] & 0xFF);
        int e = p + 12 + programInfoLen;
        int end = p + 3 + sectionLen - 4; // -4 CRC

        while (e + 5 <= end) {
            int type = ts[e] & 0xFF;
            int pid = ((ts[e + 1] & 0x1F) << 8) | (ts[e + 2] & 0xFF);
            int esInfoLen = ((ts[e + 3] & 0x0F) << 8) | (ts[e + 4] & 0xFF);

            // Later entries overwrite earlier ones, so the last audio stream listed decides both
            // audioPid and audioType.
            if (type == 0x0F) {
                audioPid = pid;
                audioType = AudioType.AAC;
            } else if (type == 0x03 || type == 0x04) {
                audioPid = pid;
                audioType = AudioType.MP3;
            } else if (type == 0x15) {
                id3Pid = pid; // ID3 timed metadata
            }

            e += 5 + esInfoLen;
        }
    }

    public AudioType getAudioType() {
        return audioType;
    }
}
