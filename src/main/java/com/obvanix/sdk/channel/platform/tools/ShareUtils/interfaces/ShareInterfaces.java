/*
 * Contract for a share implementation. init receives the activity, the platform config and the
 * channel access object. doShare takes the request as a JSON string, and onActivityResult forwards
 * results from activities that the share flow starts.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;

/**
 * 分享功能接口
 */
public interface ShareInterfaces {

    void init(Activity activity, PlatformConfig config, ChannelAccessible channelAccessible);

    void doShare(Activity activity, String json);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
