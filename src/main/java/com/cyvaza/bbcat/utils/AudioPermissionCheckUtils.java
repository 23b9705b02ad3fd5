/*
 * Checks whether the microphone can really be used by opening an AudioRecord and trying to record,
 * not only by checking the granted permission. checkAudioPermission builds the recorder from the
 * public static settings: microphone source, 44100 Hz, stereo, 16-bit PCM and the minimum buffer
 * size for them. Changing those fields therefore changes the next check.
 */
package com.cyvaza.bbcat.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioPermissionCheckUtils {

    private static final String TAG = "AudioPermissionCheckUtils";
    // 音频获取源
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    // 设置音频的采样频率
    public static int sampleRateInHz = 44100;
    // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 缓冲区字节大小
    public static int bufferSizeInBytes = 0;


    public static boolean checkAudioPermission(Context context) {
        // Recomputed on every call, so the stored value belongs to the last check.
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        // A failed start is only logged; the state test below decides the result.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Any state other than RECORDING gives false: this test catches every state except
        // RECORDING and STOPPED, and the inner test catches STOPPED.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING
                && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            audioRecord.release();
            return false;
        } else {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.release();
                return false;
            }
            int BufferReadResult=0;
            byte buf[] = new byte[1024];
            // Only a read of more than zero bytes counts as working; zero, ERROR_INVALID_OPERATION
            // and other negative codes give false, and each false path releases the recorder
            // first.
            BufferReadResult = audioRecord.read(buf, 0, buf.length);
            if (BufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
                audioRecord.release();
                return false;
            }

            if (BufferReadResult > 0) {

            } else {
                audioRecord.release();
                return false;
            }

        }
        // Only the success path stops the recorder before releasing it.
        audioRecord.stop();
        audioRecord.release();
        return true;
    }
}
