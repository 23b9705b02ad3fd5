/*
 * Robolectric test of FileRecord's WAV output. prepareWaveFile opens beat.wav under
 * Utils.getRecordFilePath(), writeWaveData appends two chunks, and once finished() has run the
 * header holds the data sizes.
 */
package com.taltavel.lmtpdecorder.record;

import com.taltavel.lmtpdecorder.help.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FileRecordTest {

    @Test
    public void aRecordingIsAWaveFileWhoseHeaderCountsItsData() throws Exception {
        FileRecord record = new FileRecord();
        record.prepareWaveFile(Utils.getRecordFilePath(), "beat");
        record.writeWaveData(new byte[]{10, 20, 30});
        record.writeWaveData(new byte[]{40, 50});
        record.finished();

        byte[] wav = Files.readAllBytes(new File(Utils.getRecordFilePath(), "beat.wav").toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 5 data bytes. The RIFF size at offset 4 is 36 + 5 = 41, the data
        // size at offset 40 is 5, and byte 48 is the last data byte, 50.
        assertEquals(44 + 5, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(36 + 5, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(5, b.getInt(40));
        assertEquals(50, wav[48]);
    }
}
