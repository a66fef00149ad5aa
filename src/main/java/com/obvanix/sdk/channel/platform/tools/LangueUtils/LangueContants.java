package com.obvanix.sdk.channel.platform.tools.LangueUtils;

/**
 * 语言相关常量
 */
public class LangueContants {

    /** 欧盟 (及适用 GDPR 的欧洲经济区) 国家代码 */
    public static final String[] EU_COUNTRY_LIST = {
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO"
    };
}
