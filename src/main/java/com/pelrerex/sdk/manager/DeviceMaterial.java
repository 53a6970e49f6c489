/*
 * Defines the material codes valid for pillow and Z4 devices, and checks a material against a
 * device's hardware code.
 */
package com.pelrerex.sdk.manager;

public class DeviceMaterial {

    public static class Pillow {
        public static final int MATERIAL_DEFAULT = 0;//默认
        public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_SOLID = 1;//化纤、压电、实心
        public static final int MATERIAL_MEMORY_COTTON_CABLE = 2;//记忆棉、钢丝
        public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_PIECE = 3;//化纤、压电、高级薄片
        public static final int MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_PERFUME = 4;//化纤、压电、加香
        public static final int MATERIAL_REMOVABLE_POLYESTER = 5;//可拆洗涤纶
        public static final int MATERIAL_REMOVABLE_MEMORY_SLIVER = 6;//可拆洗记忆芯
    }


    public static class Z4 {
        public static final int MATERIAL_WITH_TEMPERATURE_HUMIDITY = 3;//带温湿度
        public static final int MATERIAL_NO_TEMPERATURE_HUMIDITY = 4;//不带温湿度
    }

    /**
     * Accepts pillow materials 0 to 6 and Z4 materials 3 to 4, matching the constants above; any
     * other code, such as 34, accepts every material, negative values included.
     */
    public static boolean checkDeviceMaterial(short deviceType, int material) {
        if (deviceType == DeviceType.DEVICE_TYPE_PILLOW.getType()) {
            return material >= 0 && material <= 6;
        }

        if (deviceType == DeviceType.DEVICE_TYPE_Z4.getType()) {
            return material >= 3 && material <= 4;
        }

        return true;
    }
}
