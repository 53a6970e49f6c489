/*
 * Maps numeric hardware codes to device kinds, with each constant carrying a short code and a
 * mutable material value. Lookups go through getDeviceType, which scans the constants in
 * declaration order and validates the material with DeviceMaterial.checkDeviceMaterial. The static
 * is* predicates then sort a found constant into product families. Enum constants are single
 * shared instances, so each material and the custom constant's code are process-wide state that
 * every lookup or customType call overwrites.
 */
package com.pelrerex.sdk.manager;

import com.pelrerex.sdk.util.StringUtil;

public enum DeviceType {
    DEVICE_TYPE_PHONE(-1),
    DEVICE_TYPE_NOX1(2),
    DEVICE_TYPE_PILLOW(3),
    DEVICE_TYPE_Z3(4),
    DEVICE_TYPE_M600(8),
    DEVICE_TYPE_Z2(9),
    DEVICE_TYPE_SLEEPDOT(10),
    DEVICE_TYPE_NOX_2B(11),
    DEVICE_TYPE_NOX_2W(12),
    DEVICE_TYPE_SLEEPDOT_502(16),
    DEVICE_TYPE_SLEEPDOT_502T(17),
    DEVICE_TYPE_Z4(22, DeviceMaterial.Z4.MATERIAL_NO_TEMPERATURE_HUMIDITY),
    DEVICE_TYPE_NOX_SAW(23),
    DEVICE_TYPE_NOX_SAB(24),
    DEVICE_TYPE_Z4_TWB(26),
    DEVICE_TYPE_Z4_TWP(27),
    DEVICE_TYPE_EW201B(29),
    DEVICE_TYPE_EW201W(30),
    DEVICE_TYPE_BINATONE(33),
    DEVICE_TYPE_P3(34, DeviceMaterial.Pillow.MATERIAL_CHEMICAL_FIBER_PIEZOELECTRIC_PIECE),
    DEVICE_TYPE_Z400TWP_2(37),
    DEVICE_TYPE_M800(38),
    DEVICE_TYPE_BINATONE_MTU(42),
    DEVICE_TYPE_SN913E(44),
    DEVICE_TYPE_P200A(46),
    DEVICE_TYPE_BM8701_2(49),
    DEVICE_TYPE_BG001A(50),
    DEVICE_TYPE_M8701W(52),
    DEVICE_TYPE_EW202W(53),
    DEVICE_TYPE_BM8701(0x8009),
    DEVICE_TYPE_FH601W(0x8013),

    /**
     * Code 0 is also the value that customType overwrites; until then getDeviceType((short) 0)
     * resolves here, since no other constant uses 0.
     */
    DEVICE_TYPE_CUSTOM(0);

    private DeviceType(int type) {
        this(type, 0);
    }

    /**
     * The code is narrowed to short, so values above 32767 wrap: 0x8009 (32777) is stored as
     * -32759 and 0x8013 (32787) as -32749, and a lookup must pass those negative shorts to match.
     */
    private DeviceType(int type, int material) {
        this.deviceType = (short) type;
        this.material = material;
    }

    private short deviceType;
    private int material;

    public short getType() {
        return deviceType;
    }

    /**
     * Writes onto the shared constant, so every holder of this constant sees the new material.
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    public int getMaterial() {
        return material;
    }

    /**
     * Accepts the same families as isBleDevice: Reston, pillow and sleep-dot types.
     */
    public static boolean isMonitorDevice(DeviceType type) {
        return isReston(type) || isPillow(type) || isSleepDot(type);
    }

    public static boolean isHeartBreathDevice(DeviceType type) {
        return isReston(type) || isPillow(type);
    }

    public static boolean isBleDevice(DeviceType type) {
        return isReston(type) || isPillow(type) || isSleepDot(type);
    }

    public static boolean isReston(DeviceType type) {
        // Covers Z2, Z3 and Z4, plus the three TW variants grouped by isZ4TW, including Z400TWP_2.
        return isZ2(type) || isZ3(type) || isZ4(type) || isZ4TW(type);
    }

    public static boolean isZ2(DeviceType type) {
        return type == DEVICE_TYPE_Z2;
    }

    public static boolean isZ3(DeviceType type) {
        return type == DEVICE_TYPE_Z3;
    }

    public static boolean isZ4(DeviceType type) {
        return type == DEVICE_TYPE_Z4;
    }

    public static boolean isZ4TW(DeviceType type) {
        return isZ4TWB(type) || isZ4TWP(type) || isZ400TWP2(type);
    }

    public static boolean isZ4TWB(DeviceType type) {
        return type == DEVICE_TYPE_Z4_TWB;
    }

    public static boolean isZ4TWP(DeviceType type) {
        return type == DEVICE_TYPE_Z4_TWP;
    }

    public static boolean isPillow(DeviceType type) {
        return type == DEVICE_TYPE_PILLOW;
    }

    public static boolean isSleepDot(DeviceType type) {
        return type == DEVICE_TYPE_SLEEPDOT || isSleepDot502(type) || isSleepDot502T(type);
    }

    public static boolean isSleepDot502(DeviceType type) {
        return type == DEVICE_TYPE_SLEEPDOT_502;
    }

    public static boolean isSleepDot502T(DeviceType type) {
        return type == DEVICE_TYPE_SLEEPDOT_502T;
    }

    public static boolean isNox1(DeviceType type) {
        return type == DEVICE_TYPE_NOX1;
    }

    public static boolean isNox2(DeviceType type) {
        return isNox2B(type) || isNox2W(type);
    }

    public static boolean isNox2B(DeviceType type) {
        return type == DEVICE_TYPE_NOX_2B;
    }

    public static boolean isNox2W(DeviceType type) {
        return type == DEVICE_TYPE_NOX_2W;
    }

    public static boolean isNoxSA(DeviceType type) {
        return isNoxSAB(type) || isNoxSAW(type);
    }

    public static boolean isNoxSAB(DeviceType type) {
        return type == DEVICE_TYPE_NOX_SAB;
    }

    public static boolean isNoxSAW(DeviceType type) {
        return type == DEVICE_TYPE_NOX_SAW;
    }

    public static boolean isP3(DeviceType type) {
        return type == DEVICE_TYPE_P3;
    }

    public static boolean isEW201B(DeviceType type) {
        return type == DEVICE_TYPE_EW201B;
    }

    public static boolean isEW201W(DeviceType type) {
        return type == DEVICE_TYPE_EW201W;
    }

    public static boolean isEW202W(DeviceType type) {
        return type == DEVICE_TYPE_EW202W;
    }

    public static boolean isSN913E(DeviceType type) {
        return type == DEVICE_TYPE_SN913E;
    }

    public static boolean isP200A(DeviceType type) {
        return type == DEVICE_TYPE_P200A;
    }

    public static boolean isBM8701(DeviceType type) {
        return type == DEVICE_TYPE_BM8701;
    }

    public static boolean isBM8701_2(DeviceType type) {
        return type == DEVICE_TYPE_BM8701_2;
    }

    public static boolean isBG001A(DeviceType type) { return type == DEVICE_TYPE_BG001A; }

    public static boolean isM8701W(DeviceType type) { return type == DEVICE_TYPE_M8701W; }

    public static boolean isFH601W(DeviceType type) { return type == DEVICE_TYPE_FH601W; }

    public static boolean isBinatoneDevice(DeviceType type) {
        return type == DEVICE_TYPE_BINATONE;
    }

    public static boolean isBinatoneMTUDevice(DeviceType type) {
        return type == DEVICE_TYPE_BINATONE_MTU;
    }

    public static boolean isM600(DeviceType type) {
        return type == DEVICE_TYPE_M600;
    }

    public static boolean isM800(DeviceType type) {
        return type == DEVICE_TYPE_M800;
    }

    public static boolean isZ400TWP2(DeviceType type) {
        return type == DEVICE_TYPE_Z400TWP_2;
    }

    /**
     * @param code 硬件code + "-" + 材质code
     */
    public static DeviceType getDeviceType(String code) {
        // The code is the hardware and material codes joined by a dash; if the check accepts
        // "3-2", the parts become hardware 3 and material 2 and resolve to the pillow constant.
        // Any code the check rejects yields null.
        if (StringUtil.checkDeviceCode(code)) {
            String[] values = code.split("-");
            return getDeviceType(Short.valueOf(values[0]), Integer.valueOf(values[1]));
        }
        return null;
    }

    public static DeviceType getDeviceType(short deviceType) {
        // Passes material 0, which the pillow and every unchecked type accept but Z4 rejects, so
        // getDeviceType((short) 22) returns null.
        return getDeviceType(deviceType, 0);
    }

    public static DeviceType getDeviceType(short deviceType, int material) {
        DeviceType[] devices = DeviceType.values();
        for (DeviceType type : devices) {
            // The material test depends only on the requested code, so a rejected material fails
            // for every constant with that code and the method returns null. On success the
            // material is stored on the shared constant before it is returned.
            if (type.getType() == deviceType && DeviceMaterial.checkDeviceMaterial(deviceType, material)) {
                type.setMaterial(material);
                return type;
            }
        }
        return null;
    }

    public static DeviceType customType(short type) {
        return customType(type, 0);
    }

    /**
     * Always returns the single DEVICE_TYPE_CUSTOM instance after retagging it. After two calls
     * with different codes, both returned references show the later code and material.
     */
    public static DeviceType customType(short type, int material) {
        DeviceType cType = DEVICE_TYPE_CUSTOM;
        cType.setCustomType(type, material);
        return cType;
    }

    public void setCustomType(short type) {
        setCustomType(type, 0);
    }

    public void setCustomType(short type, int material) {
        // The guard leaves every other constant unchanged, so calling this on them does nothing.
        if (this == DEVICE_TYPE_CUSTOM) {
            this.deviceType = type;
            this.material = material;
        }
    }
}
