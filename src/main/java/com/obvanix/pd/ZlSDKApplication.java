package com.obvanix.pd;

import com.obvanix.sdk.payplugin.application.ZlPayChannelApplication;

/**
 * 业务层 application
 */
public class ZlSDKApplication extends ZlPayChannelApplication {
}
