/*
 * Groups the parameter values used by regulation commands: a table of position names, plus enums
 * that each map a constant to the int or string it carries. Every enum exposes that value both as
 * a public field and through value().
 */
package mirivia.cn.smartbedsdk;

/**
 * Bedding Data: Setting Parameter
 * `````````````````````````````````````````````````````````````````````````````````
 */

public class RegulateParm {

    //regulate position
    public static final String[] positions = {"all", "back", "waist", "hip", "head", "leg"};

    public static final String CLOUD_SET = "";
    public static final String MODE_AI = "";
    public static final String MODE_YOGA = "";

    /**
     * Strength levels are carried as the strings "low" and "high" rather than as numbers.
     */
    public enum ACTION_STRENGTH{
        LOW("low"),
        HIGH("high");

        public String value;

        private ACTION_STRENGTH(String value){
            this.value=value;
        }

        public String value(){
            return value;
        }
    }



    //regulate value: gear
    public enum GEAR{
        /**
         * Each gear's value equals its number, so GEAR_3.value() is 3.
         */
        GEAR_1(1),
        GEAR_2(2),
        GEAR_3(3),
        GEAR_4(4),
        GEAR_5(5);

        public int value;

        private GEAR(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }
    }


    //regulate position: position
    public enum POSITION{

        /**
         * Values 0 to 5 follow the order of the positions array, so
         * positions[POSITION_HIP.value()] is "hip".
         */
        POSITION_ALL(0x0),
        POSITION_BACK(0x1),
        POSITION_WAIST(0x2),
        POSITION_HIP(0x3),
        POSITION_HEAD(0x4),
        POSITION_LEG(0x5);

        public int value;

        private POSITION(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }

    }

    //regulate mode
    public enum MODE{
        /**
         * Values run 0 to 2 in declaration order, so each value also equals the constant's
         * ordinal().
         */
        MODE_REGULATE_STOP(0), //停止
        MODE_REGULATE_AI(1), //ai模式
        MODE_REGULATE_YOGA(2); //瑜伽模式

        public int value;

        private MODE(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }
    }


    //clock switch
    public enum CLOCKSWITCH{
        /**
         * Uses the same 0 and 1 values as SWITCH_STATUS, but as a separate type, so one cannot be
         * passed where the other is expected.
         */
        SWITCH_OFF(0),
        SWITCH_ON(1);

        public int value;

        private CLOCKSWITCH(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }

    }

    //switch status
    public enum SWITCH_STATUS{
        SWITCH_OFF(0),
        SWITCH_ON(1);

        public int value;

        private SWITCH_STATUS(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }

    }

    //message 0x05; ai switch
    public enum AISWITCH{
        /**
         * Five levels from 0 to 4; AiSettingBean.setAiSwitch stores the chosen value as an int.
         */
        AI_SWITCH_0(0),
        AI_SWITCH_1(1),
        AI_SWITCH_2(2),
        AI_SWITCH_3(3),
        AI_SWITCH_4(4);

        public int value;

        private AISWITCH(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }

    }

    //message 0x05; once or always setting
    public enum AISETTING{
        /**
         * Despite the AI_SWITCH names, these carry the mode strings, which are identical to the
         * OnceOrAlway constants; AiSettingBean.setOnceOrAlway stores the string itself.
         */
        AI_SWITCH_1("saveAlway"), //永久保存
        AI_SWITCH_2("saveOnce"), //单次保存
        AI_SWITCH_3("autoAlway"), //永久自动调整
        AI_SWITCH_4("autoOnce"); //单次自动调整

        public String value;

        private AISETTING(String value){
            this.value=value;
        }

        public String value(){
            return value;
        }

    }

    //message 0x05  bed side
    public enum BEDSIDE{
        /**
         * AiSettingBean.setBedSide stores this int, with 2 covering both sides.
         */
        BEDSIDE_LEFT(0),
        BEDSIDE_RIGHT(1),
        BEDSIDE_ALL(2);

        public int value;

        private BEDSIDE(int value){
            this.value=value;
        }

        public int value(){
            return value;
        }

    }


}
