/*
 * Models one protocol packet and serializes it into its wire form. The form is a 24-byte header of
 * six big-endian ints (version, body length, message id, sequence, checksum, flag) followed by the
 * body bytes. The two-argument constructor sets the id, body and body length and draws a random
 * sequence. getData then builds a new byte array from the current field values on each call, so
 * setters must run before it.
 */
package com.cocos.push.service;

import java.io.Serializable;
import java.util.Random;

public class MessagePacket implements Serializable {
    /**
     * One generator shared by all packets for their sequence numbers.
     */
    private static Random random = new Random();
    private int msgId;    // 通信协议命令字，如注册，请求
    private int dataLength;    //发送给服务器的消息体的数据的字节长度
    private int seq;    // 当前通信包序列号
    private int checksum = 0;    // 校验和
    private int flag = 0;    // 标志位
    private int packVersion = 1;    // 包版本号
    private String dataInfo = null;    // 消息体内容

    public MessagePacket() {
    }

    public MessagePacket(int msgId, String dataInfo) {
        this.msgId = msgId;
        this.dataInfo = dataInfo;
        // 心跳包（1002）没有消息体
        if (this.msgId != 1002) {
            // Counts encoded bytes in the platform default charset, not characters, so a
            // multi-byte body gives a larger length. dataInfo must be non-null for any id other
            // than 1002.
            this.dataLength = this.dataInfo.getBytes().length;
        }
        this.seq = Math.abs(random.nextInt());
    }

    /**
     * 将int转换为byte数组，高位在前，低位在后
     *
     * @param value 要转换的int值
     * @return byte数组
     */
    private byte[] intToBytes(int value) {
        // Example: 1003 (0x000003EB) gives {0x00, 0x00, 0x03, 0xEB}. With i=0 the shift is 24,
        // which takes the highest byte.
        byte[] src = new byte[4];
        for (int i = 0; i < src.length; ++i) {
            int offset = (src.length - i - 1) * 8;
            src[i] = (byte) ((value >> offset) & 0xFF);
        }
        return src;
    }

    public int getChecksum() {
        return checksum;
    }

    /**
     * 根据包头里面的dataLen得到总的数组长度，然后创建数组存放包头的内容
     * 按照包头的定义，依次将四字节一组的包头内容复制近temp里面
     *
     * @return byte数组
     */
    public byte[] getData() {
        // Initialize byte array of size 'headLen' + data Length.
        byte[] packet = new byte[24 + dataLength];
        // Copy 4 bytes PackVersion
        System.arraycopy(intToBytes(packVersion), 0, packet, 0, 4);
        // Copy 4 bytes BodyLen
        if (msgId == 1002) {
            // A heartbeat always announces a zero body length, whatever dataLength holds.
            System.arraycopy(intToBytes(0), 0, packet, 4, 4);
        } else {
            // The header length is recomputed from dataInfo here, while the array size and the
            // body copy use dataLength. Both must stay in step after setDataInfo or setDataLength.
            System.arraycopy(intToBytes(dataInfo.getBytes().length), 0, packet, 4, 4);
        }
        // Copy 4 bytes msgId
        System.arraycopy(intToBytes(msgId), 0, packet, 8, 4);
        // Copy 4 bytes Seq
        System.arraycopy(intToBytes(seq), 0, packet, 12, 4);
        // Copy 4 bytes Checksum
        System.arraycopy(intToBytes(checksum), 0, packet, 16, 4);
        // Copy 4 bytes Flag
        System.arraycopy(intToBytes(flag), 0, packet, 20, 4);
        // Copy body data.
        if (msgId != 1002) {
            // Copies exactly dataLength bytes into the space right after the 24-byte header.
            System.arraycopy(dataInfo.getBytes(), 0, packet, 24, dataLength);
        }
        return packet;
    }

    /**
     * @return 获取包的内容
     */
    public String getDataInfo() {
        // A body-less packet such as a heartbeat yields an empty string, so parsers get no null.
        return dataInfo != null ? dataInfo : "";
    }

    public int getDataLength() {
        return dataLength;
    }

    public int getFlag() {
        return flag;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getSeq() {
        return seq;
    }

    protected void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    protected void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    protected void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    protected void setFlag(int flag) {
        this.flag = flag;
    }

    protected void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    protected void setPackVersion(int packVersion) {
        this.packVersion = packVersion;
    }

    /**
     * Public so that a receipt can carry the sequence of the packet it acknowledges, in place of
     * its random one.
     */
    public void setSeq(int seq) {
        this.seq = seq;
    }
}
