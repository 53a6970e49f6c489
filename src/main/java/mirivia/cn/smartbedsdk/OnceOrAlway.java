package mirivia.cn.smartbedsdk;

/**
 * Bedding Data: Setting Mode
 * `````````````````````````````````````````````````````````````````````````````````
 */
public class OnceOrAlway {

    public static final String o1 = "saveAlway";  //永久保存
    public static final String o2 = "saveOnce";  //单次保存
    public static final String o3 = "autoAlway";  //永久自动调整
    public static final String o4 = "autoOnce";  //单次自动调整

    public static final String o[] = {
            "",
            o1,
            o2,
            o3,
            o4,
    };
}
