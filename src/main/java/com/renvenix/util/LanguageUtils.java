/*
 * Applies a locale to an app's resources, either one picked by a small numeric language code or
 * the system's first preferred locale. A code passes through getLocale to a Locale, then through
 * the version-dependent path of changeAppLanguage, which ends in updateConfiguration on the
 * caller's resources in both branches. attachBaseContext uses the system locale instead and, on
 * newer versions, returns a separate Context from updateResources rather than changing the one
 * passed in, so only its return value carries the locale.
 */
package com.renvenix.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 修改语言的工具类
 *   API 24（7.0）以下采用老版本的修改语言方法（updateConfiguration），
 *   API 24及以上通过createConfigurationContext创建新的Context
 */

public class LanguageUtils {
    /**
     * Codes run 0 to 9 and are passed as int to changeAppLanguage, where getLocale turns each into
     * one Locale; for example 9 gives Italian in Italy and 1 gives Chinese in Taiwan.
     */
    public static final byte LANGUAGE_ZHRCN = 0;// 中文简体
    public static final byte LANGUAGE_ZHRTW = 1;// 中文繁体
    public static final byte LANGUAGE_ENGLISH = 2;
    public static final byte LANGUAGE_RJP = 3; //  日本
    public static final byte LANGUAGE_RKR = 4; //  韩国
    public static final byte LANGUAGE_RPT = 5; // 葡萄牙
    public static final byte LANGUAGE_RES = 6; // 西班牙
    public static final byte LANGUAGE_RFR = 7; //  法国
    public static final byte LANGUAGE_RDE = 8; // 德国
    public static final byte LANGUAGE_RIT = 9; //  意大利

    /**
     * 修改语言
     * @param context 上下文
     * @param language 语言代码
     */
    public static void changeAppLanguage(Context context, int language) {
        // On API 24+ the locale comes with the Context returned by updateResources, whose
        // configuration is then applied to context's own resources.
        if (Build.VERSION.SDK_INT >= 24) {            //判断Android 7.0（API 24）及以后的版本
            Resources resources = context.getResources();
            // The configuration read back from the new Context already holds the locale, so
            // applying it here makes the change visible through context's existing resources too.
            resources.updateConfiguration(updateResources(context, getLocale(language)).getResources().getConfiguration(),
                    resources.getDisplayMetrics()); // 使用新的方法修改语言，与环境语言无关
        } else {
            Resources resources = context.getResources();                            //获得res资源对象
            Configuration configuration = resources.getConfiguration();    // 获得设置对象
            // The locale is written onto the configuration object the resources hand out, and
            // updateConfiguration below pushes it into resource lookup.
            configuration.locale = getLocale(language);
            DisplayMetrics dm = resources.getDisplayMetrics();                    // 获得屏幕参数：主要是分辨率，像素等。
            resources.updateConfiguration(configuration, dm);                        // 使用老的方法修改语言，与环境语言无关
        }
    }

    /**
     * 获取系统首选语言
     * @return 系统首选语言
     */
    public static Locale getSystemPreferredLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            // Index 0 of the user's ordered locale list is the top preference; older versions
            // expose only a single default locale.
            locale = LocaleList.getDefault().get(0);// 获取系统首选语言
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }


    /**
     * 获取地区
     * @param language 语言代码
     * @return 对应的地区，未知代码返回英文
     */
    private static Locale getLocale(int language) {
        Locale locale;
        // Locales with no Locale constant are built from language and country tags, so 3 gives
        // ja_JP and 5 gives pt_PT; LANGUAGE_ENGLISH maps to Locale.ENGLISH, which has no country
        // part.
        switch (language) {
            case LANGUAGE_ZHRCN:        // 中文
                locale = Locale.CHINA;
                break;
            case LANGUAGE_ZHRTW:        // 繁体
                locale = Locale.TAIWAN;
                break;
            case LANGUAGE_ENGLISH:        // 英文
                locale = Locale.ENGLISH;
                break;
            case LANGUAGE_RJP: //  日本
                locale = new Locale("ja", "JP");
                break;
            case LANGUAGE_RKR: //  韩国
                locale = Locale.KOREA;
                break;
            case LANGUAGE_RPT: // 葡萄牙
                locale = new Locale("pt", "PT");
                break;
            case LANGUAGE_RES: // 西班牙
                locale =  new Locale("es", "ES");
                break;
            case LANGUAGE_RFR: //  法国
                locale = Locale.FRANCE;
                break;
            case LANGUAGE_RDE: // 德国
                locale = Locale.GERMANY;
                break;
            case LANGUAGE_RIT: // 意大利
                locale = new Locale("it", "IT");
                break;
            default:                // 默认英文
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }

    /**
     * 按系统首选语言更新资源配置，返回应使用的Context
     */
    public static Context attachBaseContext(Context context) {
        Context mContext;
        // On API 24 and above a new Context holding the locale is returned; below that, the given
        // context's resources are updated in place and the same object is returned.
        if (Build.VERSION.SDK_INT >= 24) {  //判断Android 7.0（API 24）及以后的版本
            Locale locale = LocaleList.getDefault().get(0);// 获取系统首选语言
            mContext = updateResources(context, locale);
        } else {
            //获取系统默认语言
            Locale locale = Locale.getDefault();
            Resources resources = context.getResources();         //获得res资源对象
            Configuration config = resources.getConfiguration();    // 获得设置对象
            config.locale = locale;
            DisplayMetrics dm = resources.getDisplayMetrics();    // 获得屏幕参数：主要是分辨率，像素等。
            resources.updateConfiguration(config, dm);            //与系统语言一致
            mContext = context;
        }
        return mContext;
    }

    /**
     * 此方法用来更新语言的
     */
    @TargetApi(24)
    private static Context updateResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext gives a new Context whose resources resolve against this
        // configuration; the parameter is reassigned only to return it.
        context = context.createConfigurationContext(configuration);
        return context;
    }
}
