/*
 * Stand-in for the native LAME MP3 encoder wrapper, which can't be loaded here. Plain: it encodes
 * nothing and writes no MP3.
 */
package com.example.lame.lame;

public class JNIMp3eNCODE {

    public void initMp3(String mp3Path) {
    }

    public void encode(short[] pcm, int length) {
    }

    public void closeMp3() {
    }
}
