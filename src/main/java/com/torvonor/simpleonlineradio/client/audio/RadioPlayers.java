package com.torvonor.simpleonlineradio.client.audio;

import java.io.PushbackInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class RadioPlayers {
	private static final int SNIFF_BYTES = 2048;

	public static IRadioPlayer create(URLConnection connection) throws Exception {
		IcyInputStream icy = new IcyInputStream(connection);
		PushbackInputStream in = new PushbackInputStream(icy, SNIFF_BYTES);
		byte[] head = in.readNBytes(SNIFF_BYTES);
		
		if(head.length > 0) in.unread(head);
		
		if(isOgg(head)) {
			if(contains(head, "\u0001vorbis")) return new OggPlayer(in, icy);
			if(contains(head, "\u007fFLAC")) return new OggFlacPlayer(in, icy);
			if(contains(head, "OpusHead")) return new OggOpusPlayer(in, icy);
			
			throw new UnsupportedOperationException("Unsupported stream format.");
		}
		else if(isMpegTs(head)) {
			throw new UnsupportedOperationException("Unsupported stream format.");
		}
		else if(isAdts(head)) {
			return new AacPlayer(in, icy);
		}
		else {
			return new Mp3Player(in, icy);
		}
	}
	
	private static boolean contains(byte[] data, String text) {
		byte[] needle = text.getBytes(StandardCharsets.US_ASCII);
		
		for(int i = 0; i + needle.length <= data.length; i++) {
			int j = 0;
			while(j < needle.length && data[i + j] == needle[j]) j++;
			if(j == needle.length) return true;
		}
		
		return false;
	}
	
	private static boolean isOgg(byte[] head) {
		return head.length >= 4
				&& head[0] == 'O'
				&& head[1] == 'g'
				&& head[2] == 'g'
				&& head[3] == 'S';
	}
	
	private static boolean isMpegTs(byte[] head) {
		return head.length > 0 && (head[0] & 0xff) == 0x47;
	}
	
	private static boolean isAdts(byte[] head) {
		int i = 0;
		
		// Skip leading ID3v2 tags (header plus optional footer)
		while(i + 10 <= head.length
				&& head[i] == 'I'
				&& head[i + 1] == 'D'
				&& head[i + 2] == '3') {
			int size = ((head[i + 6] & 0x7f) << 21)
					| ((head[i + 7] & 0x7f) << 14)
					| ((head[i + 8] & 0x7f) << 7)
					| (head[i + 9] & 0x7f);
			i += 10 + size + (((head[i + 5] & 0x10) != 0) ? 10 : 0);
		}
		
		for(int j = i; j + 7 <= head.length; j++) {
			int length = adtsFrameLength(head, j);
			if(length > 0 && j + length + 2 <= head.length && isAdtsHeader(head, j + length)) return true;
		}
		
		return i + 2 <= head.length && isAdtsHeader(head, i);
	}
	
	private static boolean isAdtsHeader(byte[] head, int i) {
		return (head[i] & 0xff) == 0xff
				&& (head[i + 1] & 0xf6) == 0xf0;
	}
	
	private static int adtsFrameLength(byte[] head, int i) {
		if(!isAdtsHeader(head, i)) return 0;
		return ((head[i + 3] & 0x03) << 11)
				| ((head[i + 4] & 0xff) << 3)
				| ((head[i + 5] & 0xe0) >> 5);
	}
}
