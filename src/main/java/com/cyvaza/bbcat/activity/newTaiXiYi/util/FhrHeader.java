package com.cyvaza.bbcat.activity.newTaiXiYi.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The optional header of a ".fhr" recording file: the bytes "FHR" and then one byte giving the
 * header's whole length. Without it the samples start at the first byte.
 */
public class FhrHeader {
    public int length;

    public void readFromFile(File file) throws IOException {
        length = 0;
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            if (in.read(head) == 4 && head[0] == 'F' && head[1] == 'H' && head[2] == 'R') {
                length = head[3] & 0xff;
            }
        }
    }

    public boolean isHaveHead() {
        return length > 0;
    }
}
