/*
 * Maps between the SDK's language codes, such as "zh-hans" or "en", and java.util.Locale, persists
 * the chosen code through PlatformPropertySP and applies it to the process default locale and
 * Android resources. setSDKLangue validates a code with SdkToSysLangue and stores it, then
 * UpdateLangue reads it back and pushes it into the configuration. initLangue either seeds storage
 * from the system locale or reapplies the stored code. SysToSdkLangue maps system locale strings
 * the other way. The static PD_SDK_DEFALUT_* fields mirror the last stored or read language and
 * the last queried system country.
 */
package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.util.Locale;

public class LangueManager {


    /**
     * Overwritten on every setLangueSP and getLangueSP call, so it holds the most recent read or
     * write, including an empty string when nothing is stored.
     */
    public static String PD_SDK_DEFALUT_LANGUAGE = "";
    /**
     * Set only by getSysCountry.
     */
    public static String PD_SDK_DEFALUT_COUNTRY = "";

    public static String ZH_TYPE_KEY = "zh";
    public static String HANT_KEY = "hant";
    public static String HANS_KEY = "hans";

    public static String TW_KEY = "TW";
    public static String CN_KEY = "CN";

    public static String PD_LANGUE_TYPE_KEY = "pd_langue_type";
    public static String PD_COUNTRY_TYPE_KEY = "pd_country_type";


    public static String PD_SDK_ZH_HANS_KEY = "zh-hans";
    public static String PD_SDK_ZH_HANT_KEY = "zh-hant";

    public static String DEFAULT_TYPE_KEY = "en";

    /**
     * 设置SDK中的语言  （api）
     * @param activity
     * @param langue
     */
    public static void setSDKLangue(Activity activity, String langue) {
        // 无法转换的语言已回调失败，不保存
        if (SdkToSysLangue(langue, activity) == null) {
            return;
        }
        // Stores the raw SDK code, not the converted Locale, so UpdateLangue runs the conversion
        // again when reading it back; the success callback fires only after resources are updated.
        setLangueSP(activity, langue);

        // 更新配置
        UpdateLangue(activity);
        PlatformCallbackHandle.callBackChangeLangue(Result.SUCCESS, "切换语言成功");



    }

    /**
     * 对Local的地区简码做一个判断，如果没设置就设为系统中默认的国家
     *
     * @param context
     * @return
     */
    public static Locale checkCountry(Context context, Locale locale) {
        try {
            // A locale built from a language alone has an empty country; e.g. with a default of
            // en_US, new Locale("fr") becomes fr_US. Exceptions are swallowed and the input locale
            // is returned unchanged.
            String country = locale.getCountry();
            if (TextUtils.isEmpty(country)) {
                return new Locale(locale.getLanguage(), Locale.getDefault().getCountry());
            }
        } catch (Exception e) {

        }
        return locale;
    }

    /**
     * 获取更新后的配置
     *
     * @param context
     * @return
     */
    public static Locale getSDKLocale(Context context) {
        String sdklLangue = getLangueSP(context);
        PlatformLog.d("获取的语言为 ：" + sdklLangue);
        // Null here tells UpdateLangue to leave the configuration untouched.
        if (TextUtils.isEmpty(sdklLangue)) {
            PlatformLog.d("还未设置语言");
            return null;
        } else {
            Locale loc = SdkToSysLangue(sdklLangue, context);
            return loc;
        }
    }

    /**
     * 初始化语言
     *
     * @param activity
     */
    public static void initLangue(Activity activity) {
        // Called for its side effect of refreshing PD_SDK_DEFALUT_COUNTRY.
        getSysCountry(activity);
        String langue = getLangueSP(activity);
        if (TextUtils.isEmpty(langue)) {
            // On first run the converted system language is only stored; resources are not updated
            // on this path.
            setLangueSP(activity, getSystermLangue(activity));
        } else {
            // A stored code that cannot be converted fires the failure callback inside
            // SdkToSysLangue and is then skipped.
            Locale loc = SdkToSysLangue(langue, activity);
            if (loc != null) {
                UpdateLangue(activity);
            }
        }
    }

    public static Context UpdateLangue(Context context) {
        // 更新配置
        Locale loc = getSDKLocale(context);
        if (loc != null) {
            // Changing the JVM default also affects later Locale.getDefault callers such as
            // getSystermLangue, getSysCountry and isEuCountry, which then see the SDK locale
            // rather than the device one.
            Locale.setDefault(loc);
            Resources resources = context.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            resources.getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(loc);
                // The returned context carries the new configuration, and updateConfiguration
                // still switches the original context's shared Resources. Callers that need the
                // localized context must use the return value, which is the unchanged input when
                // no language is stored.
                context = context.createConfigurationContext(config);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            } else {
                config.locale = loc;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
        return context;
    }

    /**
     * 获取当前系统语言
     *
     * @param context
     * @return
     */
    public static String getSystermLangue(Context context) {
        Locale loc = Locale.getDefault();
        // API 21+ yields a BCP 47 tag such as "zh-Hant-TW", older versions a form like "zh_TW";
        // SysToSdkLangue accepts both separators.
        String language = (Build.VERSION.SDK_INT >= 21) ? loc.toLanguageTag() : loc.toString();
        PlatformLog.d("获取当前的系统语言为：" + language);
        String sdk = SysToSdkLangue(language);
        PlatformLog.d("转化后的当前的系统语言为：" + sdk);

        return sdk;
    }

    public static String getSDKLangue(Activity activity) {
        Locale loc = Locale.getDefault();
        String sdk = getLangueSP(activity);
        // The fallback value is returned but not stored.
        if (TextUtils.isEmpty(sdk)) {
            PlatformLog.d("从sp里面获取当前语言为空，使用默认系统语言");

            sdk = (Build.VERSION.SDK_INT >= 21) ? loc.toLanguageTag() : loc.toString();

            sdk = SysToSdkLangue(sdk);
        }
        PlatformLog.d("当前sdk的语言为：" + sdk);
        return sdk;
    }

    public static String getSysCountry(Activity activity) {
        String country = Locale.getDefault().getCountry();
        PD_SDK_DEFALUT_COUNTRY = country;
        PlatformLog.d("获取当前的系统国家为：" + country);

        return country;
    }
    /**
     * 获取当前的国家是否是属于欧盟国家
     **/
    public static Boolean isEuCountry(Activity activity) {
        String country = Locale.getDefault().getCountry();
        PlatformLog.d("获取当前的系统国家为：" + country);
        String[] arrEU = LangueContants.EU_COUNTRY_LIST;
        Boolean isEu = false;
        // Case-insensitive membership test against LangueContants.EU_COUNTRY_LIST; the loop does
        // not stop early, but the result is the same.
        for (String item : arrEU) {
            if (item.equalsIgnoreCase(country)) {
                isEu = true;
            }
        }

        return isEu;
    }


    /**
     * 支持自定义 使用 "-" 来指定 Locale  转化为系统的Local
     *
     * @param SdkLangue
     * @return
     */
    public static Locale SdkToSysLangue(String SdkLangue, Context context) {
        Locale locale = null;
        try {
            // Examples: "zh-hans" gives Locale.SIMPLIFIED_CHINESE, "zh-hk" and "zh-mo" give
            // Locale.TRADITIONAL_CHINESE, any other zh subtag gives simplified, "pt-BR" gives new
            // Locale("pt", "BR"), and "fr" gives new Locale("fr").
            if (SdkLangue.contains("-")) {
                // 处理zh-hans和zh-hant特殊的字段
                String[] arr = SdkLangue.split("-");
                // Three or more parts, such as "zh-hant-tw", are rejected. A code like "en-"
                // splits into one element because trailing empty strings are dropped, so arr[1]
                // throws and the catch below reports the failure instead.
                if (arr.length < 1 || arr.length >= 3) {
                    PlatformLog.d("转换语言出错");
                    PlatformCallbackHandle.callBackChangeLangue(Result.FAILED, "转换语言失败");
                    return null;
                } else {
                    String language = arr[0];
                    if (language.equalsIgnoreCase(ZH_TYPE_KEY)){
                        String subLangue = arr[1];
                        if (subLangue.equalsIgnoreCase(HANS_KEY)) {
                            locale = Locale.SIMPLIFIED_CHINESE;
                        } else if (subLangue.equalsIgnoreCase(HANT_KEY)) {
                            locale = Locale.TRADITIONAL_CHINESE;
                        } else if (subLangue.equalsIgnoreCase("hk") || subLangue.equalsIgnoreCase("mo")) {
                            locale = Locale.TRADITIONAL_CHINESE;
                        } else {
                            locale = Locale.SIMPLIFIED_CHINESE;
                        }
                    } else {
                        locale = new Locale(arr[0], arr[1]);
                    }


                }
            } else {
                locale = new Locale(SdkLangue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("无法转成当前设置的语言");
            PlatformCallbackHandle.callBackChangeLangue(Result.FAILED, "转换语言失败");
            return null;
        }

        // The predefined Chinese locales keep their country; other locales without one get the
        // default country filled in.
        return checkCountry(context, locale);
    }

    public static String SysToSdkLangue(String SysLangue) {
        // The input must not be null, because lowercasing happens before the try block. Since
        // everything is already lowercased, the CN and TW comparisons below would match even if
        // they were case-sensitive.
        String params = SysLangue.toLowerCase();

        PlatformLog.d("获取的语言为：" + params);
        try {
            // True when the string contains an underscore or a hyphen anywhere.
            if (params.matches("^.*(_|-).*")) {
                //如果含有连字将做特殊处理
                String[] arr = params.split("(-|_)");
                if (arr.length < 2) {
                    //不符合规则，不做处理
                    PlatformLog.e("转化当前系统语言失败SysLangue[" + params + "]");
                    // initLangue stores this empty result as it is, so the next initLangue call
                    // sees no language and seeds storage again.
                    return "";
                }

                String lang = arr[0];
                if (lang.equalsIgnoreCase(ZH_TYPE_KEY)) {
                    // Trace: "zh-cn" gives "zh-hans", "zh_tw" gives "zh-hant", "zh-hant-tw" splits
                    // into zh, hant, tw and gives "zh-hant", "zh-hk" gives "zh-hk", and "en-us"
                    // gives "en".
                    if (arr[1].equalsIgnoreCase(CN_KEY)) {
                        params = PD_SDK_ZH_HANS_KEY;
                    } else if (arr[1].equalsIgnoreCase(TW_KEY)) {
                        params = PD_SDK_ZH_HANT_KEY;
                    } else {
                        params = arr[0] + "-" + arr[1];
                    }
                } else {
                    params = arr[0];
                }
            }

            PlatformLog.e("SysToSdkLangue finish ：" + params);

            return params;
        } catch (Exception e) {
            e.printStackTrace();

            PlatformLog.e("SysToSdkLangue finish error");

            return "";
        }

    }


    /**
     * 设置语言
     *
     * @param activity
     * @param langue
     */
    private static void setLangueSP(Activity activity, String langue) {

        PlatformPropertySP.SetValueFormSP(activity, PD_LANGUE_TYPE_KEY, langue);
        // Keeps the static mirror in step with storage.
        PD_SDK_DEFALUT_LANGUAGE = langue;

    }

    /**
     * 获取语言
     *
     * @param activity
     * @return langue
     */
    private static String getLangueSP(Context activity) {
        String langue = "";
        try {
            // A read or cast failure leaves the empty default, which callers treat as not yet set.
            langue = (String) PlatformPropertySP.GetValueFormSP(activity, PD_LANGUE_TYPE_KEY, "");

        } catch (Exception e) {

        }

        PD_SDK_DEFALUT_LANGUAGE = langue;
        return langue;
    }

    /**
     * 设置国家信息
     *
     * @param activity
     * @param langue
     */
    private static void setCountrySP(Activity activity, String langue) {
        // Stores the given value under PD_COUNTRY_TYPE_KEY, separate from the language key.
        PlatformPropertySP.SetValueFormSP(activity, PD_COUNTRY_TYPE_KEY, langue);
    }

    /**
     * 获取国家信息
     *
     * @param activity
     * @return country
     */
    private static String getCountrySP(Activity activity) {
        String country = "";
        try {
            // Returns an empty string when nothing is stored or the read fails.
            country = (String) PlatformPropertySP.GetValueFormSP(activity, PD_COUNTRY_TYPE_KEY, "");

        } catch (Exception e) {

        }
        return country;
    }
}
