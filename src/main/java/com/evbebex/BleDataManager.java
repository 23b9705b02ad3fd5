/*
 * Reassembles 18-byte frames from Bluetooth byte chunks: onData appends each chunk to inputBytes
 * and drains it one byte at a time through a small state machine, so a frame split across several
 * calls keeps growing in packetBuffer between calls. A full buffer whose first four bytes are FF
 * FC 04 followed by 0D, 0C or 0B is copied out and handed to the listener held by MyTool; any
 * other full buffer is dropped.
 */
package com.evbebex;

import java.util.ArrayList;
import java.util.List;

public class BleDataManager {

    private boolean receiving = false;
    private List<Byte> packetBuffer = new ArrayList<Byte>();
    private List<Byte> inputBytes = new ArrayList<Byte>();

    private String tag = "BleDataManager";

    public BleDataManager() {
        reset();
    }

    private void reset() {
        packetBuffer.clear();
        inputBytes.clear();
    }

    public void onData(byte[] data){
        for (int i = 0; i < data.length; i++) {
            inputBytes.add(data[i]);
        }
        // Every queued byte is consumed before returning; bytes that arrive while not receiving,
        // before any 0xFF, are simply discarded.
        while (inputBytes.size() > 0) {
            // 状态机，找到包头则认为开始接收，然后缓存数据，收满一包则结束接收，回调此次数据。
            if (inputBytes.get(0) == (byte) 0xFF && !(packetBuffer.size() >= 3 && packetBuffer.get(1) == (byte) 0xfc && packetBuffer.get(2) == (byte) 0x04)) {
                // 0xFF marks a possible packet start, unless it follows a packet's FF FC 04 header
                // and so is that packet's data; a shorter partial packet before it is discarded.
                receiving = true;

                // 当before lengrh 小于 18,说明包头前面还有数据，可以清空，然后再添加。如果大于或等于18,继续加，允许多个包头，由包长度控制是不是收满。
                if (packetBuffer.size() < 18) {
                    packetBuffer.clear();
                }
            }
            if (receiving) {
                if (packetBuffer.size() < 18) {
                    packetBuffer.add(inputBytes.get(0));
                }
                // 此处会一直等待数据，等到收满数据才放弃
                if (packetBuffer.size() == 18 && packetBuffer.get(0) == (byte) 0xff && packetBuffer.get(1) == (byte) 0xfc && packetBuffer.get(2) == (byte) 0x04 && (packetBuffer.get(3) == (byte) 0x0d || packetBuffer.get(3) == (byte) 0x0c || packetBuffer.get(3) == (byte) 0x0b)) {// 长度够，包头符合标准
                    byte[] packet = new byte[18];
                    for (int i = 0; i < packet.length; i++) {
                        packet[i] = packetBuffer.get(i);
                    }
                    // Example: FF FC 04 0C plus fourteen more bytes reaches 18 and is delivered
                    // here, while FF FC 05 and fifteen more bytes would reach 18 and fall to the
                    // drop branch instead.
                    MyTool.getListener().onPacket(packet);
                    receiving = false;
                    packetBuffer.clear();
                } else if (packetBuffer.size() == 18) {
                    receiving = false;
                    packetBuffer.clear();
                }
            }
            inputBytes.remove(0);
        }
    }
}
