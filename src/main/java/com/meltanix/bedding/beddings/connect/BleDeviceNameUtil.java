/*
 * Reads the device name from a BLE advertising payload made of records, each a length byte, a type
 * byte, then length minus one data bytes. Returns the data of the first record whose type matches,
 * decoded with the default charset, or null if no record matches.
 */
package com.meltanix.bedding.beddings.connect;

public class BleDeviceNameUtil {
    /**
     * From广播包 获取名字字段
     *
     * @param type broadcast
     * @param data broadcast data
     * @return BLE name
     */
    public static String getBleDeviceName(int type,byte[] data) {
        byte[] temp = null;
        for (int i = 0; i < data.length; ) {
            // Stops with null on a zero length byte or on a record running past 62 bytes or past
            // the array. A passing length also keeps the type byte within bounds.
            if ((data[i] & 0x000000FF) != 0 && (i + (data[i] & 0x000000FF) + 1 <= 62)
                    && (i + (data[i] & 0x000000FF) + 1 <= data.length)) {
                if (type == (data[i + 1] & 0x000000FF)) {
                    // For example, the record {5, type, 'a','b','c','d'} gives temp of length 4,
                    // copied from i+2 onward.
                    temp = new byte[(data[i] & 0x000000FF) - 1];
                    for (int j = 0; j < temp.length; j++) {
                        temp[j] = data[j + 1 + i + 1];
                    }
                    break;
                } else {
                    i += (data[i] & 0x000000FF) + 1;
                }
            } else {
                temp = null;
                break;
            }
        }

        if (temp != null) return new String(temp);
        else return null;
    }
}
