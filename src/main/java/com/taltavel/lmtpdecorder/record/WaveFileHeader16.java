package com.taltavel.lmtpdecorder.record;

/**
 * The WAVE header of a 16-bit recording: PCM, mono, 8000 Hz, 16 bits.
 */
public class WaveFileHeader16 extends WaveFileHeader {

	public WaveFileHeader16() {
		bitsPerSample = 16;
	}
}
