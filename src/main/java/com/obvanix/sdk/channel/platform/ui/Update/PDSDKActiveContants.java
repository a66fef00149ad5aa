/*
 * Holds the shared constants for the update flow. The integer codes are what
 * PDPlatformUpdateManager writes under the "content" extra and PDPlatFormActivity reads back. The
 * string tags are the names under which the activity adds each fragment and later finds it.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

/**
 * SDK活动的一些常量
 */


public class PDSDKActiveContants {

    /**
     * Values only need to be distinct, since they travel as an int extra in the launch bundle.
     */
    public static final int ZL_FRAGMENT_TYPE_UPDATE = 1001;
    public static final int ZL_FRAGMENT_TYPE_UPDATE_URL = 1002;
    public static final int ZL_FRAGMENT_TYPE_UPDATE_URL_CU = 1004;
    public static final int ZL_FRAGMENT_TYPE_UPDATE_CU = 1003;
    public static final int ZL_FRAGMENT_TYPE_UPDATE_HELP_CU = 1005;
    public static final int ZL_FRAGMENT_TYPE_UPDATE_HTML = 1006;

    /**
     * Each tag equals the simple name of its fragment class. The tags must stay unique because
     * removeDialogFragment finds fragments by them.
     */
    public static class ZLDialogFragmentTag {
        public static final String ZL_DIALOG_FRAGMENT_TYPE_UPDATE = "PDSDKUpdateFragment";
        public static final String ZL_DIALOG_FRAGMENT_TYPE_UPDATE_URL = "PDSDKUpdateUrlFragment";
        public static final String ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_URL = "PDSDKUpdateCustomURLFragment";
        public static final String ZL_DIALOG_FRAGMENT_TYPE_CUSTOM_UPDATE_HELP = "PDSDKUpdateCustomHelpFragment";
        public static final String ZL_DIALOG_FRAGMENT_TYPE_UPDATE_HTML = "PDSDKUpdateHtmlFragment";
    }
}
