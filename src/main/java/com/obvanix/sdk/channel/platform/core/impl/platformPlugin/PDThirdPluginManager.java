/*
 * Forwards the host's lifecycle, account, payment and UI calls to every registered third-party
 * plugin, through a singleton that holds the plugin list installed with
 * setThirdPluginlAccessibleArrayList. Each forwarding method first runs checkNull, which logs and
 * skips the call while the list is null. Otherwise it calls the same-named method on each plugin
 * in list order. Two boolean queries return only the first plugin's answer, the hot-fix lookup
 * returns the first HotFixAccessAble, and the analysis callback routes by plugin type. Sharing and
 * image-path upload are reached by reflection through ClassUtils, with a catch for each plugin so
 * one failure does not stop the rest.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.interfaces.thirdPlugin.HotFixAccessAble;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.util.ArrayList;

/**
 * 第三方插件
 **/
public class PDThirdPluginManager {

    /**
     * Plugin type codes read by onCallBackThirdPulgin; only ANALYSIS_TYPE has its own branch
     * there, so DEFAULT_TYPE and any other value reach the default case and are only logged.
     */
    public final static int DEFAULT_TYPE = 0;
    public final static int ANALYSIS_TYPE = 1;

    //数据分析回调支付结果
    public static final int ANALYSIS_PAYCALLBACK_CODE = 0;

    //sdk登录回调支付结果
    public static final int LOGIN_PAYCALLBACK_CODE = 1;

    /**
     * Created eagerly when the class loads; with the constructor private, this is the only
     * instance.
     */
    private static final PDThirdPluginManager ourInstance = new PDThirdPluginManager();

    /**
     * Shared plugin list; it stays null until set, and while null every forwarding call is skipped
     * with an error log. The setter stores the caller's reference as given, so later changes the
     * caller makes to that list are seen here.
     */
    private ArrayList<ThirdPluginlAccessible> mThirdPluginlAccessibleArrayList;

    public static PDThirdPluginManager getInstance() {
        return ourInstance;
    }

    private PDThirdPluginManager() {
    }


    public ArrayList<ThirdPluginlAccessible> getThirdPluginlAccessibleArrayList() {
        return mThirdPluginlAccessibleArrayList;
    }

    /**
     * Replaces the whole plugin set; passing null turns every forwarding method into a logged
     * no-op.
     */
    public void setThirdPluginlAccessibleArrayList(ArrayList<ThirdPluginlAccessible> thirdPluginlAccessibleArrayList) {
        mThirdPluginlAccessibleArrayList = thirdPluginlAccessibleArrayList;
    }

    /**
     * Scans in list order and returns the first plugin that also implements HotFixAccessAble, so
     * with two such plugins the earlier one wins. Returns null, after an error log, when the list
     * is null, holds no hot-fix plugin, or the scan throws.
     */
    public HotFixAccessAble getHotFixAccessibleformList() {
        if (!checkNull()) {
            // An exception during the scan is logged and falls through to the null return instead
            // of reaching the caller.
            try {
                for (ThirdPluginlAccessible accessible : mThirdPluginlAccessibleArrayList) {
                    if (accessible instanceof HotFixAccessAble) {
                        PlatformLog.d("find HotFixAccessible :" + accessible.getClass().getName());
                        return (HotFixAccessAble) accessible;
                    }
                }

            } catch (Exception e) {
                PlatformLog.e(e);
            }
        }
        PlatformLog.e("can‘t find hotfix plugin implment ,return null");
        return null;
    }

    /**
     * Passes the same activity and config to each plugin in list order; an exception from one
     * plugin is not caught here, so the plugins after it would not be initialised.
     */
    public void init(final Activity activity, final PlatformConfig platformConfig) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.init(activity, platformConfig);
            }
    }

    /**
     * Returns true, meaning skip, only for a null list; an empty list returns false and the
     * caller's loop just runs zero times.
     */
    private boolean checkNull() {
        if (mThirdPluginlAccessibleArrayList == null) {
            PlatformLog.e("mThirdPluginlAccessibleArrayList is null,return");
            return true;
        }
        return false;
    }


    public void onResume(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onResume(activity);
            }
    }

    public void onPause(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onPause(activity);
            }
    }


    public void onStop(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onStop(activity);
            }
    }

    public void onDestroy(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onDestroy(activity);
            }
    }


    /**
     * Every plugin receives every result, whatever the request code, so each plugin has to ignore
     * codes it did not start.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent intent) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onActivityResult(activity, requestCode, resultCode, intent);
            }
    }

    public void login(Activity activity, boolean isSwitchAccount) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.login(activity, isSwitchAccount);
            }
    }

    public void gameStarted(Activity activity, ChannelGameInfo platformGameInfo) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.gameStarted(activity, platformGameInfo);
            }

    }

    /**
     * All plugins get the same order id and goods item, and the loop does not look at any plugin
     * outcome because the plugin calls return nothing here.
     */
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.pay(activity, orderId, goodsItem);
            }
    }


    /**
     * The return inside the loop ends it on its first pass, so only the first plugin in the list
     * is asked and its answer returned; later plugins are never called. A null or empty list gives
     * false.
     */
    @Deprecated
    public boolean payHistory(Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                return thirdPluginlAccessible.payHistory(activity);
            }
        return false;
    }

    public void logout(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.logout(activity);
            }
    }

    public void exit(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.exit(activity);
            }
    }


    public void switchUser(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.switchUser(activity);
            }
    }

    public void userCenter(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.userCenter(activity);
            }
    }

    public void serviceCenter(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.serviceCenter(activity);
            }
    }

    public void zdcCenter(final Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.zdcCenter(activity);
            }
    }


    /**
     * The hide flag and the x, y position are passed through unchanged; no range check is made
     * here.
     */
    public void floatWindow(final Activity activity, boolean hide, int x, int y) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.floatWindow(activity, hide, x, y);
            }
    }

    public void extCommonAPI(final Activity activity, final Bundle params) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.extCommonAPI(activity, params);
            }
    }

    /**
     * Same first-plugin-only pattern as payHistory: with list [A, B], A.apiAvailable(apiName)
     * decides the result and B is never consulted.
     */
    @Deprecated
    public boolean apiAvailable(int apiName) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                return thirdPluginlAccessible.apiAvailable(apiName);
            }
        return false;
    }


    public void onRestart(Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onRestart(activity);
            }
    }

    public void resourceClear(Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.resourceClear(activity);
            }
    }

    /**
     * Calls doSetExtData on each plugin but discards their return values; the method returns the
     * empty literal in every case, including a null list.
     */
    public String doSetExtData(Activity activity, String orderInfo, String roleLevelMTime) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.doSetExtData(activity, orderInfo, roleLevelMTime);
            }
        return "";
    }

    /**
     * No activity is available here; onNewIntent, onConfigurationChanged and onSaveInstanceState
     * forward only the framework argument.
     */
    public void onNewIntent(Intent intent) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onNewIntent(intent);
            }
    }

    public void onStart(Activity activity) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onStart(activity);
            }
    }


    public void onConfigurationChanged(Configuration newConfig) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onConfigurationChanged(newConfig);
            }
    }


    public void onSaveInstanceState(Bundle outState) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onSaveInstanceState(outState);
            }
    }


    public void onPrintAdGameEvent(final Activity activity, String eventID, String remark) {
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                thirdPluginlAccessible.onPrintAdGameEvent(activity, eventID, remark);
            }
    }

    /**
     * sdk内部类回调接口，数据分析回调返回value值
     *
     * @param plugintype  plugin类型
     * @param callbakcode 回调code
     * @param value       回调参数
     */

    public void onCallBackThirdPulgin(int plugintype, int callbakcode, Object value) {
        // The switch on plugintype sits inside the plugin loop, so the type is re-checked for
        // every plugin and an unknown type logs one message per plugin.
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {

                switch (plugintype) {

                    default:
                        PlatformLog.d("未知的处理类型");
                        break;
                    // Example: ANALYSIS_TYPE with list [A, B], where only A implements
                    // AnalysisAccessible, calls A.onCallAnysis(callbakcode, value) once and logs B
                    // as not found. The value is passed on as a plain Object with no type check
                    // here.
                    case ANALYSIS_TYPE:
                        PlatformLog.d("收到数据分析类型回调");
                        if (thirdPluginlAccessible instanceof AnalysisAccessible) {
                            PlatformLog.d("对应的插件名称:" + String.valueOf(thirdPluginlAccessible.getClass()));
                            ((AnalysisAccessible) thirdPluginlAccessible).onCallAnysis(callbakcode, value);
                        } else {
                            PlatformLog.d("¸对应的插件名称:" + String.valueOf(thirdPluginlAccessible.getClass()) + ",没有找到");
                        }
                        break;
                }
            }
    }


    /**
     * 第三方插件，分享功能实现
     *
     * @param activity
     * @param jsonStr
     */
    public void onShare(Activity activity, String jsonStr) {
        // Plugins need not declare sharing in their interface. Each one is probed by reflection
        // for a doShare method taking an Activity and a String, and only plugins that pass the
        // probe are invoked, so any number of plugins, including none, may handle one share.
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                try {
                    // findMethod receives the class name, the method name, the argument array and
                    // the parameter types, and its boolean result gates the invocation below.
                    boolean methodAvailable = ClassUtils.findMethod(thirdPluginlAccessible.getClass().getName(), "doShare",
                            new Object[]{activity, jsonStr}, Activity.class, String.class);
                    if (methodAvailable) {
                        PlatformLog.d("find third share impl, invoked :" + thirdPluginlAccessible.getClass().getName());
                        // Passes the live plugin instance together with its class name, the method
                        // name, the arguments and the parameter types, so doShare runs on the same
                        // object that received the other forwarded calls.
                        ClassUtils.invokeMethodOnExistObject(thirdPluginlAccessible, thirdPluginlAccessible.getClass().getName(), "doShare", new Object[]{activity, jsonStr},
                                Activity.class, String.class);
                    } else {
                        PlatformLog.e(thirdPluginlAccessible.getClass().getName() + "don't find share impl");
                    }
                } catch (Exception e) {
                    // Catching inside the loop confines a reflection or plugin failure to that one
                    // plugin; the remaining plugins are still tried.
                    PlatformLog.e(e);
                }

            }

    }

    /**
     * 第三方插件，图片上传记录功能实现
     *
     * @param activity
     */
    public void uploadImagePath(Activity activity) {
        // Same reflective probe-then-invoke pattern as onShare, here for an uploadImagePath method
        // taking a single Activity.
        if (!checkNull())
            for (ThirdPluginlAccessible thirdPluginlAccessible : mThirdPluginlAccessibleArrayList) {
                try {
                    boolean methodAvailable = ClassUtils.findMethod(thirdPluginlAccessible.getClass().getName(), "uploadImagePath",
                            new Object[]{activity}, Activity.class);
                    if (methodAvailable) {
                        PlatformLog.d("find third uploadImagePath impl, invoked :" + thirdPluginlAccessible.getClass().getName());
                        ClassUtils.invokeMethodOnExistObject(thirdPluginlAccessible, thirdPluginlAccessible.getClass().getName(), "uploadImagePath", new Object[]{activity},

                                Activity.class);
                    } else {
                        PlatformLog.e(thirdPluginlAccessible.getClass().getName() + "don't find uploadImagePath impl");
                    }
                } catch (Exception e) {
                    // A catch for each plugin, as in onShare, keeps one failure from ending the
                    // loop.
                    PlatformLog.e(e);
                }
            }
    }


}
