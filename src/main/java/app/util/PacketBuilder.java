/*
 * Frames a command byte and its payload into one packet. The layout is the ASCII letters "ATG",
 * four fixed bytes, a two-byte big-endian length, the command, the data, a checksum, and finally
 * CR LF.
 */
package app.util;

/**
 * This class used to assemble data packets
 * """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */
public class PacketBuilder {


    public static byte[] buildPacket(byte cmd, byte[] data) {
        byte[] temp = new byte[data.length + 13]; //10 header bytes, data, 3 trailer bytes
        int dataLen = data.length + 1; //cmd 1 byte plus data
        byte[] len = new byte[2];
        // The length counts cmd plus data. Two data bytes give {0x00, 0x03}, while a length of 300
        // takes the low two bytes of intToBytes, {0x01, 0x2C}.
        if (dataLen > 255)
        {
            byte[] lenBytes = ByteUtil2.intToBytes(dataLen);
            len[0] = lenBytes[2];
            len[1] = lenBytes[3];
        }
        else len[1] = ByteUtil2.intToByte(dataLen);
        int i = 0;
        temp[i++] = 'A';
        temp[i++] = 'T';
        temp[i++] = 'G';
        temp[i++] = 0x12;
        temp[i++] = 0x34;
        temp[i++] = 0x56;
        temp[i++] = 0x78;
        temp[i++] = len[0];
        temp[i++] = len[1];
        temp[i++] = cmd;
        for (int j = 0; j < data.length; j++) temp[i++] = data[j];
        // The checksum covers only cmd and data, not the header or length bytes.
        temp[i++] = ByteUtil2.checksum(cmd, data);
        temp[i++] = 0x0D;
        temp[i++] = 0x0A;
        byte[] sending = new byte[i];
        System.arraycopy(temp, 0, sending, 0, i);
        return sending;
    }
}
