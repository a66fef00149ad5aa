package com.obvanix.sdk.channel.platform.tools.ShareUtils.tools;

import androidx.core.content.FileProvider;

/**
 * 分享图片用的 FileProvider, authorities 为 "包名.PlatformShareProvider"
 */
public class PlatformShareProvider extends FileProvider {
}
