/*
 * Decodes BLE packets into nine 16-bit samples and runs each sample through an IIR filter whose
 * history lives in static arrays, so every result depends on all earlier calls. Heart data and
 * breath data each keep their own history, which is shared by all callers.
 */
package com.meltanix.pbase.extend.utils;

/**
 * 运动手环开启心率，呼吸功能后的 BLE 数据
 * 在这里转成 double 数据的长度是 9
 */

public class BandUtils {

    static double[] tmp_x=new double[9];
    static double[] tmp_y=new double[9];

    static double[] IIR8_B={0.0078,0,-0.0156,0, 0.0078};
    static double[] IIR8_A={1.0,-3.661 ,5.0987 ,-3.2023 , 0.766};

    public static  double SleepHeartRateBandPass(float dat){
        int i;
        // Shifts the five-sample histories one place older before the newest sample enters at
        // index 0.
        for (i=4;i>0;i--){
            tmp_x[i]=tmp_x[i-1];
            tmp_y[i]=tmp_y[i-1];
        }
        tmp_x[0]=dat;
        tmp_y[0] =IIR8_B[0]*tmp_x[0]+IIR8_B[1]*tmp_x[1]+IIR8_B[2]*tmp_x[2]+IIR8_B[3]*tmp_x[3]+IIR8_B[4]*tmp_x[4]
                -IIR8_A[1]*tmp_y[1]-IIR8_A[2]*tmp_y[2]-IIR8_A[3]*tmp_y[3]-IIR8_A[4]*tmp_y[4];
        return tmp_y[0];
    }


    public static Double[] getActivitySleepHeartData(byte[] value){
        Double[] heartActivitySleepData = new Double[9];
        for (int i = 0; i < 9; i++) {
            // Sample i is big-endian from value[2i+1] and value[2i+2], e.g. 0x01,0x02 gives 258,
            // so value needs at least 19 bytes.
            heartActivitySleepData[i] = SleepHeartRateBandPass(getValue(value[2 * i + 1],1) + getValue(value[2 * i + 2],0)) + 100;
        }
        return heartActivitySleepData;
    }


    static float[] tmp_x2 =new float[3];
    static float[] tmp_y2 =new float[3];



//  二阶 IIR 带通滤波
    static Double BreatheRateBandPass(float dat){

        tmp_x2[0]=tmp_x2[1];
        tmp_x2[1]=tmp_x2[2];
        tmp_x2[2]=dat;

        tmp_y2[0]=tmp_y2[1];
        tmp_y2[1]=tmp_y2[2];

        tmp_y2[2]= 0.0194f*tmp_x2[2]-0.0194f*tmp_x2[0]+1.961f*tmp_y2[1]-0.9612f*tmp_y2[0] ;

        // The output is offset by 115 and then scaled by 0.8, e.g. a filtered 0 returns 92.
        return (double)((tmp_y2[2]+115f)*0.8f);

    }

    public static Double[] getActivitySleepBreathData(byte[] value){
        Double[] breathActivityData = new Double[9];
        for (int i = 0; i < 9; i++) {
            breathActivityData[i] = BreatheRateBandPass(getValue(value[2 * i + 1],1) + getValue(value[2 * i + 2],0));
        }
        return breathActivityData;
    }

    public static int getValue(byte value,int count) {
       // Scales the unsigned byte by 256^count, e.g. 0xFF with count 1 gives 65280.
       return (int) ((value&0xff)*Math.pow(256,count));
    }
}
