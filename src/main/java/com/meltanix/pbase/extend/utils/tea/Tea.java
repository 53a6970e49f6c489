/*
 * Encrypts one 8-byte block by splitting it into two 32-bit halves and running a given number of
 * rounds. Each round mixes each half with shifted copies of the other half, a running sum and the
 * four key words. The arithmetic is done on longs that are held below 2^32 by converting values to
 * binary strings and keeping the low 32 digits with truncateBinStr. byte2BinStr builds the input
 * bit string.
 */
package com.meltanix.pbase.extend.utils.tea;

public class Tea {
    private static final long g_lKey[] = {0x00000000l, 0x00000000l, 0x00000000l, 0x00000000l};

    /**
     * 将字节转换为二进制字符串
     */
    public static String byte2BinStr(byte b) {
        // Masking with 0xff keeps negative bytes to eight bits, e.g. -1 gives 11111111, while 5
        // pads to 00000101.
        String str = Integer.toBinaryString(b&0xff);
        return "00000000".substring(0, 8-str.length()) + str;
    }

    /**
     * encrypt
     * @param pbyInData 要加密的明文数据
     * @param lKey 密钥
     * @param lRounds 加密轮数
     */
    public static byte[] encrypt(byte[] pbyInData, long lKey[], int lRounds) {
        byte[] pbyOutData = new byte[8];
        String bin = "";
        for(int i = 0; i < pbyInData.length; i++) {
            bin +=  byte2BinStr(pbyInData[i]);
        }
        // The first four input bytes form l0 and the rest form l1; fewer than four bytes makes
        // substring throw.
        long l0 = Long.parseLong(bin.substring(0, 32),2);
        long l1 = Long.parseLong(bin.substring(32),2);
        long l2 = 0l;
        long lDelta = 0x9e3779b9l;
        long l4,l5,l6;
        long l7 = lKey[0];
        long l8 = lKey[1];
        long l9 = lKey[2];
        long l10 = lKey[3];

        // 每一步运算后都截断为 32 位无符号数
        for (int i = 0; i < lRounds; i++) {
            l2+=lDelta;
            // Each step keeps only the low 32 bits, e.g. 0x100000005 becomes 5, matching unsigned
            // 32-bit wraparound.
            l2 = Long.valueOf(truncateBinStr(Long.toBinaryString(l2),32),2);

            l4 = (l1<<4);
            l4 = Long.valueOf(truncateBinStr(Long.toBinaryString(l4),32),2);
            l4 = l4 + l7;
            l4 = Long.valueOf(truncateBinStr(Long.toBinaryString(l4),32),2);

            l5 = l1+l2;
            l5 = Long.valueOf(truncateBinStr(Long.toBinaryString(l5),32),2);

            l6 = (l1>>5);
            l6 = Long.valueOf(truncateBinStr(Long.toBinaryString(l6),32),2);
            l6 = l6 + l8;
            l6 = Long.valueOf(truncateBinStr(Long.toBinaryString(l6),32),2);

            long t = l4^l5^l6;

            l0 = l0+t;
            l0 = Long.valueOf(truncateBinStr(Long.toBinaryString(l0),32),2);

            l4 = (l0<<4);
            l4 = Long.valueOf(truncateBinStr(Long.toBinaryString(l4),32),2);
            l4 = l4 + l9;
            l4 = Long.valueOf(truncateBinStr(Long.toBinaryString(l4),32),2);

            l5 = l0+l2;
            l5 = Long.valueOf(truncateBinStr(Long.toBinaryString(l5),32),2);

            l6 = (l0>>5);
            l6 = Long.valueOf(truncateBinStr(Long.toBinaryString(l6),32),2);
            l6 = l6 + l10;
            l6 = Long.valueOf(truncateBinStr(Long.toBinaryString(l6),32),2);

            t = l4^l5^l6;

            l1 = l1+t;
            l1 = Long.valueOf(truncateBinStr(Long.toBinaryString(l1),32),2);
        }

        System.out.println(Long.toHexString(l0)+Long.toHexString(l1));

        String l = truncateBinStr(Long.toBinaryString(l0),32)
                + truncateBinStr(Long.toBinaryString(l1),32);


        // Slices the 64-digit string into eight bytes, starting with the high byte of l0;
        // Integer.valueOf followed by byteValue maps 11111111 to -1.
        for(int i = 0; i < 7; i++) {
            pbyOutData[i]=(Integer.valueOf(l.substring(i*8, i*8 + 8),2)).byteValue();
        }
        pbyOutData[7]=(Integer.valueOf(l.substring(56),2)).byteValue();

        return pbyOutData;
    }

    /**
     * 将长度不足指定长度的数在前面填充0
     */
    public static String truncateBinStr(String bin,int len) {
        String zeros = "0000000000000000000000000000000000000000000000000000000000000000";

        // Left-pads to 64 digits and then keeps the last len digits, e.g. 101 with len 4 gives
        // 0101; an input longer than 64 digits makes substring throw.
        return (zeros.substring(0, 64-bin.length()) + bin).substring(64-len);
    }
}
