/*
 * Stand-in for the AppsFlyer SDK's in-app event parameter names (the three the SDK uses).
 */
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
    public static final String QUANTITY = "af_quantity";
}
