/*
 * Holds one frame taken out of FhrByteDataBuffer: a DataType code and a 107-byte array, of which
 * shorter frames fill only the start.
 */
package com.taltavel.lmtpdecorder.data;

public class BluetoothData {
		public int dataType = DataType.TYPE_NONE;
		public byte[] mValue = new byte[107];
		
		public class DataType {
			public static final int TYPE_NONE = 0; // 无效值
			public static final int TYPE_SOUND = 1; // 声音
			public static final int TYPE_FHR = 2; // 胎心率
			public static final int TYPE_SOUND2 = 11;
		}
}
