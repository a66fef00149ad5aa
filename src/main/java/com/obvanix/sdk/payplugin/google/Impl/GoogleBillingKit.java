/*
 * Classifies product ids by their suffix and converts Google micro-unit prices into display
 * strings.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import java.math.BigDecimal;

/**
 * Google 商品id的规则和金额换算
 */
public class GoogleBillingKit {

    /**
     * 订阅商品id的后缀
     */
    public static final String PD_SUB_SUBIX = ".sub";

    /**
     * 是否是OOAP（应用外购买）的商品
     */
    public static boolean isOOAPOrder(String sku) {
        // A null id is never OOAP; the suffix itself comes from PayAccessImpl.
        return sku != null && sku.endsWith(PayAccessImpl.PD_OOAP_SUBIX);
    }

    /**
     * 是否是订阅商品
     */
    public static boolean isSubOrder(String sku) {
        return sku != null && sku.endsWith(PD_SUB_SUBIX);
    }

    /**
     * 将google的微单位金额转换为显示金额，例如 990000 -> "0.99"
     */
    public static String getDisPlayAmount(Long priceAmountMicros) {
        // Scale 6 divides by one million: 990000 becomes 0.990000, which is trimmed to "0.99";
        // 10000000 strips to 1E+1, which toPlainString prints as "10". A null argument throws when
        // it is unboxed.
        return BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString();
    }
}
