/*
 * Circular 4096-byte queue between incoming bytes and the frame decoder: addData and addDatas
 * write at inIndex, getBag reads at outIndex, and count tracks the unread bytes. Every method is
 * synchronized, so a writer thread and a reader thread can share one instance. Callers check
 * canRead and call getBag repeatedly. Each call either takes one frame or skips a few bytes, and
 * it returns null when no frame was produced.
 */
package com.taltavel.lmtpdecorder.data;

public class FhrByteDataBuffer {

	private static final int BUFFER_LENGTH = 4096;
	private byte[] buffer = new byte[BUFFER_LENGTH];
	private int inIndex = 0;
	private int outIndex = 0;
	private int count = 0;
	
	
	public synchronized BluetoothData getBag() {
		BluetoothData bag = null;
		// Requires more than 107 unread bytes even for a 10-byte FHR frame, so a full sound frame
		// is always present before parsing starts.
		if(count > 107) {
			// The header is 0x55 0xAA (85 and -86 as signed bytes), and the third byte picks the
			// type. A value of 8, 9 or 25 gives a 107-byte sound frame, with 25 marked
			// TYPE_SOUND2. A value of 1 or 3 gives a 10-byte FHR frame, and any other value skips
			// the three header bytes.
			if(85 == testBuffer(outIndex) && -86 == testBuffer(outIndex + 1)) {
				bag = new BluetoothData();
				int remainSize = BUFFER_LENGTH - outIndex;
				
				if(9 == testBuffer(outIndex + 2) || 8 == testBuffer(outIndex + 2) || 25 == testBuffer(outIndex + 2)) {
					bag.dataType = BluetoothData.DataType.TYPE_SOUND;
					if(25 == testBuffer(outIndex + 2)) {
					    bag.dataType = BluetoothData.DataType.TYPE_SOUND2;
					}
					// Wrap-around copy: outIndex 4050 leaves remainSize 46, so bytes 4050 to 4095
					// fill mValue[0..45] and the next 61 bytes come from the start of the buffer,
					// leaving outIndex at 61.
					if(remainSize >= 107) {
						System.arraycopy(buffer, outIndex, bag.mValue, 0, 107);
						outIndex += 107;
						outIndex %= BUFFER_LENGTH;
					} else {
						System.arraycopy(buffer, outIndex, bag.mValue, 0, remainSize);
						outIndex += remainSize;
						outIndex %= BUFFER_LENGTH;
						System.arraycopy(buffer, outIndex, bag.mValue, remainSize, 107-remainSize);
						outIndex += 107-remainSize;
						outIndex %= BUFFER_LENGTH;
					}
					count -= 107;
				} else if(3 == testBuffer(outIndex + 2) || 1 == testBuffer(outIndex + 2)) {
					bag.dataType = BluetoothData.DataType.TYPE_FHR;
					if(remainSize >= 10) {
						System.arraycopy(buffer, outIndex, bag.mValue, 0, 10);
						outIndex += 10;
						outIndex %= BUFFER_LENGTH;
					} else {
						System.arraycopy(buffer, outIndex, bag.mValue, 0, remainSize);
						outIndex += remainSize;
						outIndex %= BUFFER_LENGTH;
						System.arraycopy(buffer, outIndex, bag.mValue, remainSize, 10-remainSize);
						outIndex += 10-remainSize;
						outIndex %= BUFFER_LENGTH;
					}
					count -= 10;
				} else {
					outIndex += 3;
					outIndex %= BUFFER_LENGTH;
					count -= 3;
				}
			} else {
				// 不是包头：丢弃一个字节
				count--;
				outIndex++;
				if(outIndex >= BUFFER_LENGTH) {
					
					outIndex %= BUFFER_LENGTH;
				}
			}
			
		}

		
		return bag;
	}
	
	private byte testBuffer(int i) {
		return buffer[i%BUFFER_LENGTH];
	}
	
	public synchronized void addData(byte data) {
		buffer[inIndex] = data;
		inIndex++;
		if(inIndex >= BUFFER_LENGTH) {
			inIndex = 0;
		}
		
		// When the buffer is full, the new byte overwrites the oldest unread byte, so count stays
		// at 4096 and outIndex moves forward with it.
		if(count < BUFFER_LENGTH) {
			count++;
		}else {
			outIndex++;
			if(outIndex >= BUFFER_LENGTH) {
				outIndex = 0;
			}
		}
	}
	public synchronized void addDatas(byte[] bytes, int start, int end) {
		int length = end - start;
		for(int i=0; i<length; i++) {
			buffer[inIndex] = bytes[start+i];
			inIndex++;
			if(inIndex >= BUFFER_LENGTH) {
				inIndex = 0;
			}
			
			if(count < BUFFER_LENGTH) {
				count++;
			}else {
				outIndex++;
				if(outIndex >= BUFFER_LENGTH) {
					outIndex = 0;
				}
			}
		}
	}
	
	public synchronized void clean() {
		// Resets the positions only; old bytes stay in the array but are no longer counted as
		// unread.
		inIndex = 0;
		outIndex = 0;
		count = 0;
	}
	
	public synchronized boolean canRead() {
		return count>107;
	}
}
