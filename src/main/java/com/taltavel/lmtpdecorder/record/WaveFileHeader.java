package com.taltavel.lmtpdecorder.record;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The 44-byte RIFF/WAVE header of a recording: PCM, mono, 8000 Hz, 8 bits. writeFileHeader writes
 * it at the start of the file, first with no data and again with the data size when finished.
 */
public class WaveFileHeader {

	protected int sampleRate = 8000;
	protected int bitsPerSample = 8;
	private int dataSize = 0;

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public void writeFileHeader(File file) {
		int blockAlign = bitsPerSample / 8;
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			byte[] header = new byte[44];
			put(header, 0, "RIFF");
			putInt(header, 4, 36 + dataSize, 4);
			put(header, 8, "WAVEfmt ");
			putInt(header, 16, 16, 4);
			putInt(header, 20, 1, 2);
			putInt(header, 22, 1, 2);
			putInt(header, 24, sampleRate, 4);
			putInt(header, 28, sampleRate * blockAlign, 4);
			putInt(header, 32, blockAlign, 2);
			putInt(header, 34, bitsPerSample, 2);
			put(header, 36, "data");
			putInt(header, 40, dataSize, 4);
			out.seek(0);
			out.write(header);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void put(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}
}
