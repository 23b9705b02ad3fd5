package com.taltavel.lmtpdecorder.help;

import android.os.Environment;

import java.io.File;

/**
 * Where the doppler's sound recordings are kept.
 */
public class Utils {

	/** The recordings folder on external storage, made when missing. */
	public static File getRecordFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "lmtpdecorder/record");
		dir.mkdirs();
		return dir;
	}

	/** Deletes the earlier recordings. */
	public static void cleanRecordFiles() {
		File[] files = getRecordFilePath().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
