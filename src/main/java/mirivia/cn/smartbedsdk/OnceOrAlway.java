/*
 * String constants for the four save or auto-adjust modes; they match the values of
 * RegulateParm.AISETTING.
 */
package mirivia.cn.smartbedsdk;

/**
 * Bedding Data: Setting Mode
 * `````````````````````````````````````````````````````````````````````````````````
 */
public class OnceOrAlway {

    public static final String SAVE_ALWAY = "saveAlway";  //永久保存
    public static final String SAVE_ONCE = "saveOnce";  //单次保存
    public static final String AUTO_ALWAY = "autoAlway";  //永久自动调整
    public static final String AUTO_ONCE = "autoOnce";  //单次自动调整

    /**
     * An empty string fills index 0, so the four modes sit at indices 1 to 4.
     */
    public static final String ALL[] = {
            "",
            SAVE_ALWAY,
            SAVE_ONCE,
            AUTO_ALWAY,
            AUTO_ONCE,
    };
}
