/*
 * An empty Application subclass that adds nothing to the platform base class.
 */
package com.obvanix.sdk.payplugin.application;

import android.app.Application;

public class ZlPayChannelApplication extends Application {
}
