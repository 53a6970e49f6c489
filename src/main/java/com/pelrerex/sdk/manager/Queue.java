/*
 * Buffers bytes in a fixed circular array and detects when the oldest bytes spell the end marker.
 * One slot stays empty to tell full from empty, so Queue(n) holds n-1 bytes. write drops bytes
 * when full, and read returns 0xFFFF when empty, outside the 0–255 byte range.
 */
package com.pelrerex.sdk.manager;

public class Queue {
    private byte[] endFlag = "$_@-".getBytes();
    public byte[] data;
    public int rear, front;
    private int count;

    public Queue(int size) {
        count = size;
        data = new byte[count];
    }

    public int size() {
        return data != null ? data.length : 0;
    }

    public void clear() {
        rear = front = 0;
        for (int i = 0, len = size(); i < len; i++) {
            data[i] = 0x00;
        }
    }

    public boolean full() {
        return ((rear + 1) % size() == front);
    }

    public boolean empty() {
        return (rear == front);
    }

    public byte get(int index) {
        return data[(front + index) % size()];
    }


    public int read() {
        int res = 0xFFFF;
        if (!empty()) {
            byte c = data[front];
            front = (front + 1) % size();
            res = c & 0xFF;
        }
        return res;
    }

    public void write(byte c) {
        if (!full()) {
            data[rear] = c;
            rear = (rear + 1) % size();
        }
    }

    /**
     * Matches only once full, comparing from front; a mismatch discards the oldest byte so the
     * next write slides the window by one.
     */
    public boolean tryMatchEnd() {
        if (full()) {
            for (int i = 0; i < endFlag.length; i++) {
                if (get(i) != endFlag[i]) {
                    read();
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
