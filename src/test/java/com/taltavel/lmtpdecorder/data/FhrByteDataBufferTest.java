package com.taltavel.lmtpdecorder.data;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FhrByteDataBufferTest {

    private static byte[] bag(int n) {
        return new byte[]{0x55, (byte) 0xaa, 3, (byte) n, 0, 0, 0, 0, 0, 0};
    }

    /**
     * When the reader falls behind, the byte that overflows the buffer drops the oldest one: the
     * reader then starts at the oldest kept byte, not at the newest.
     */
    @Test
    public void aFullBufferDropsTheOldestByteAndReadsInOrder() {
        FhrByteDataBuffer buffer = new FhrByteDataBuffer();
        // Six bytes of noise whose middle looks like the rest of a header, then 409 bags: 4096 bytes.
        buffer.addDatas(new byte[]{0, (byte) 0xaa, 3, 77, 0, 0}, 0, 6);
        for (int n = 0; n < 409; n++) {
            buffer.addDatas(bag(n % 200), 0, 10);
        }
        List<Integer> read = new ArrayList<>();
        for (int n = 409; n < 420; n++) {
            byte[] b = bag(n % 200);
            // The next bag arrives in two chunks, and the reader drains after each.
            for (int[] chunk : new int[][]{{0, 1}, {1, 10}}) {
                buffer.addDatas(b, chunk[0], chunk[1]);
                while (buffer.canRead()) {
                    BluetoothData got = buffer.getBag();
                    if (got != null && got.dataType == BluetoothData.DataType.TYPE_FHR) {
                        read.add(got.mValue[3] & 0xff);
                    }
                }
            }
        }
        for (int i = 0; i < read.size(); i++) {
            assertEquals(i % 200, (int) read.get(i));
        }
        assertEquals(410, read.size());
    }
}
