/*
 * Writes a WAV recording. A prepareWaveFile variant opens an append stream on a .wav file and
 * writes an initial header, writeWaveData appends raw audio and totals its length, and finished
 * closes the stream and rewrites the header with that total. Calls must follow that order, because
 * writes made before a prepare are ignored while the stream is still null.
 */
package com.taltavel.lmtpdecorder.record;

import com.taltavel.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRecord {

	public static final String mWaveFileSuffix = ".wav";
	private WaveFileHeader mWaveFileHeader = null;
	/**
	 * The default folder and the millisecond-timestamp name are fixed at construction, so every
	 * no-argument prepareWaveFile call on one instance targets the same file name.
	 */
	private File path = Utils.getRecordFilePath();// 保存路径
	private String mFileName = null; // 保存文件名(不含文件格式后缀)
	File mWaveFile = null;// wav录音文件
	private FileOutputStream mWaveFileOutputStream = null;// 录音文件
	private int dataLength = 0;
	
	public FileRecord() {
		mFileName = String.valueOf(System.currentTimeMillis());

	}

	public void prepareWaveFile() {
		dataLength = 0;
		// Only this no-argument variant calls Utils.cleanRecordFiles, and it does so before the
		// new file is opened.
		Utils.cleanRecordFiles();
		// 生成wav文件并添加头文件
		try {
			mWaveFile = new File(path, mFileName + mWaveFileSuffix);
			mWaveFileOutputStream = new FileOutputStream(mWaveFile, true);
			mWaveFileHeader = new WaveFileHeader();

			mWaveFileHeader.writeFileHeader(mWaveFile);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void prepareWaveFile(File file, String name) {
		dataLength = 0;
		// 生成wav文件并添加头文件
		try {
			mWaveFile = new File(file, name + mWaveFileSuffix);
			mWaveFileOutputStream = new FileOutputStream(mWaveFile, true);
			mWaveFileHeader = new WaveFileHeader();

			mWaveFileHeader.writeFileHeader(mWaveFile);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void prepareWaveFile(File file) {
		dataLength = 0;
		// 生成wav文件并添加头文件
		try {
			// Appends .wav to the whole path string, so a File for dir/rec becomes dir/rec.wav.
			mWaveFile = new File(file+ mWaveFileSuffix);
			mWaveFileOutputStream = new FileOutputStream(mWaveFile, true);
			mWaveFileHeader = new WaveFileHeader();

			mWaveFileHeader.writeFileHeader(mWaveFile);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void writeWaveData(byte[] buffer) {
		if (mWaveFileOutputStream == null) {
			return;
		}
		// 向流写数据
		try {
			mWaveFileOutputStream.write(buffer);
			mWaveFileOutputStream.flush();
			// The length is added only after both write and flush succeed, and this total becomes
			// the header's data size in finished.
			dataLength += buffer.length;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a prior prepareWaveFile; does nothing if no stream was opened.
	 */
	public void finished() {
		if (mWaveFileOutputStream == null) {
			return;
		}
		// 关闭对应的流
		try {
			mWaveFileOutputStream.close();
			mWaveFileOutputStream = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 更改这段内容所对应的头结点的内容,表示数据大小
		mWaveFileHeader.setDataSize(dataLength);
		// The header is rewritten with the byte total counted so far even when close threw.
		mWaveFileHeader.writeFileHeader(mWaveFile);
		mWaveFileHeader = null;
		// 录音结束,结点赋空
	}
	
}
