/*
 * Manages one recording in two forms. prepareWaveFile opens a .wav file and writes a header,
 * prepareMp3 starts a JNIMp3eNCODE encoder on a matching .mp3 path, encodeMp3 feeds it 16-bit
 * samples, and stopMp3 closes it. finished closes the wav stream, rewrites the header with
 * dataLength, then deletes the wav file. prepareWaveFile must come before prepareMp3, because the
 * mp3 path is built from mWaveFile.
 */
package com.taltavel.lmtpdecorder.record;

import android.util.Log;

import com.example.lame.lame.JNIMp3eNCODE;
import com.taltavel.lmtpdecorder.help.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileRecord16
{

    public static final String mWaveFileSuffix = ".wav";

    private WaveFileHeader16 mWaveFileHeader = null;
    private File path = Utils.getRecordFilePath();//保存路径
    private String mFileName = null; //保存文件名(不含文件格式后缀)
    File mWaveFile = null;//wav录音文件
    private FileOutputStream mWaveFileOutputStream = null;//录音文件

    private int dataLength = 0;

    public JNIMp3eNCODE mLamp = null;
    public static String LAMETAG = "LAME_MAIN";

    public FileRecord16()
    {
        mFileName = String.valueOf(System.currentTimeMillis());

    }

    public void prepareWaveFile(File file, String name)
    {
        dataLength = 0;
        // 生成wav文件并添加头文件
        try
        {
            mWaveFile = new File(file, name + mWaveFileSuffix);
            mWaveFileOutputStream = new FileOutputStream(mWaveFile, true);
            mWaveFileHeader = new WaveFileHeader16();

            mWaveFileHeader.writeFileHeader(mWaveFile);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // Clearing mWaveFile on failure makes prepareMp3 skip initMp3 and makes finished skip
            // the delete.
            mWaveFile = null;
        }
    }

    public void finished()
    {
        // 关闭对应的流
        if (mWaveFileOutputStream != null)
        {
            try
            {
                mWaveFileOutputStream.close();
                mWaveFileOutputStream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }

        // 更改这段内容所对应的头结点的内容,表示数据大小
        if (mWaveFileHeader != null)
        {
            mWaveFileHeader.setDataSize(dataLength);
            mWaveFileHeader.writeFileHeader(mWaveFile);
            mWaveFileHeader = null;
        }

        // The delete runs after the header rewrite, so the wav file does not survive finished.
        if (mWaveFile != null)
        {
            mWaveFile.delete();
        }

    }

    /*
     * 初始化mp3的文件
     */
    public void prepareMp3()
    {
        // The encoder object is created once and then reused on later calls.
        if (mLamp == null)
        {
            mLamp = new JNIMp3eNCODE();
        }

        if (mWaveFile != null)
        {
            // Swaps the extension, so dir/123.wav becomes dir/123.mp3; the cut falls at the last
            // dot in the whole path string.
            String mp3Path = mWaveFile.toString().substring(0, mWaveFile.toString().lastIndexOf("."));
            mp3Path = mp3Path + ".mp3";
            mLamp.initMp3(mp3Path);
        }

    }

    //停止mp3编码
    public void stopMp3()
    {

        // Does nothing if prepareMp3 never ran.
        if (mLamp != null)
        {
            Log.e(LAMETAG, "stopMp3()... ");
            mLamp.closeMp3();
        }
    }

    //写入音频文件的声音数到mp3编码的缓冲区
    public void encodeMp3(short[] buffer,int  start, int length)
    {
        // Samples from start are copied out before encoding; needs prepareMp3 first because mLamp
        // is used without a null check.
        short[] samples = start == 0 ? buffer : Arrays.copyOfRange(buffer, start, start + length);
        // Example: start 100 and length 50 copy buffer[100..149], while start 0 passes the buffer
        // itself and only its first length samples are encoded.
        mLamp.encode(samples, length);
    }

}
