/*
 * Keeps one shared registry of login plugins, which are loaded by reflection from a list of plugin
 * configs, and routes login, share and Activity lifecycle calls to them. setLoginPluginConfig must
 * run before init: init reads the stored configs and builds one plugin object for each enabled
 * entry. It then calls the plugin's own init and stores it under its lowercased name. The
 * lifecycle and result methods pass each call to every stored plugin, and each per-provider login
 * method looks up one fixed key, falling back to an empty implementation. getMoreLoginBeansList
 * reads the same configs to build the extra-login entries for display.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Function: 管理第三方登录的管理类
 */
public class ThirdManager {
    /**
     * 管理每个第三方实现类的实例
     */
    private Map<String, LoginPluginInterface> mLoginPluginMaps ;

    /**
     * 根据聚合工具生成的第三方登录源
     */
    private List<PDLoginPluginConfig> pdLoginPluginConfigs ;

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same config
     * list and plugin map.
     */
    private static final ThirdManager ourInstance = new ThirdManager();

    public static ThirdManager getInstance() {
        return ourInstance;
    }

    /**
     * Both collections start empty, not null, so the getters and every fan-out loop work even if
     * no config has been set yet.
     */
    private ThirdManager() {
        pdLoginPluginConfigs = new ArrayList<>();
        mLoginPluginMaps = new HashMap<>();
    }


    /**
     * 设置第三方登录服务的配置
     * @param pdLoginPluginConfigs == null || size==0 ，将会创建一个空的对象
     */
    public void setLoginPluginConfig(List<PDLoginPluginConfig> pdLoginPluginConfigs ) {
        // Null or empty input becomes a fresh empty list, so init sees isEmpty() and returns
        // early. A non-empty list is stored by reference, so later changes made through the
        // caller's list are seen here.
        if (pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1){
            this.pdLoginPluginConfigs = new ArrayList<>();
        }else {
            this.pdLoginPluginConfigs = pdLoginPluginConfigs;
        }
    }

    /**
     * 获取登录插件配置
     * @return
     */
    public List<PDLoginPluginConfig> getLoginPluginConfig() {
        // Only logs when empty and still returns the list. The constructor and the setter only
        // ever store non-null lists, so callers get an empty list rather than null.
        if (pdLoginPluginConfigs == null || pdLoginPluginConfigs.size() < 1) {
            PDLog.e("pdLoginPluginConfigs 为空");
        }
        return pdLoginPluginConfigs;
    }

    /**
     * 根据key保存每个第三方Impl的实例
     * @param strKey
     * @param loginPluginInterface
     */
    public void  addLoginPluginMaps(String strKey, LoginPluginInterface loginPluginInterface){
        // put replaces any plugin already stored under the same key, so with duplicate keys the
        // last one registered wins.
        if (mLoginPluginMaps == null) {
            mLoginPluginMaps = new HashMap<>();
        }
        mLoginPluginMaps.put(strKey, loginPluginInterface);

    }


    /**
     * 获取第三方登录插件实例
     * @param strKey
     * @return 如果没找到 , 将返回NULL
     */
    public LoginPluginInterface getLoginPluginInterface(String strKey) {
        // Gives null both for an unknown key and for a key mapped to null. getLoginImpl is the
        // lookup that substitutes an empty implementation instead.
        if (mLoginPluginMaps == null) {
            return null;
        }
        if (!mLoginPluginMaps.containsKey(strKey)){
            return null;
        }
        LoginPluginInterface loginPluginInterface = mLoginPluginMaps.get(strKey);

        return loginPluginInterface;
    }


    /**
     * 初始化第三方登录的配置
     *
     */
    public void init(Context context) {

        List<PDLoginPluginConfig> pdLoginPluginConfigs = getLoginPluginConfig();
        // With no configs nothing gets registered, so every later login call reaches an empty
        // implementation and the lifecycle loops do nothing.
        if (pdLoginPluginConfigs.isEmpty()){
            PDLog.e("请检查第三方的配置参数是否传入");
            return;
        }
        try {
            for (int i = 0; i < pdLoginPluginConfigs.size(); i++) {
                PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
                String strSDKName = config.getPDLoginPluginName();
                // A config is used only if it is enabled and its name is non-null and longer than
                // one character, so a one-character name is skipped silently.
                if(config.getPDLoginPluginUsed() && strSDKName!=null && strSDKName.length() >1){
                    // The name is lowercased to build the class name. For example, a name of
                    // "Facebook" gives com.obvanix.sdk.plugin.facebook.Impl.LoginAccessImpl, and
                    // the plugin is stored under "facebook", which equals Third_Name.FACEBOOK.
                    String strImplAdr = String.format("com.obvanix.sdk.plugin.%s.Impl.LoginAccessImpl", strSDKName.toLowerCase());

                    try {
                        // newInstance needs an accessible no-argument constructor. The cast fails
                        // with ClassCastException if the class does not implement
                        // LoginPluginInterface, and the generic catch below handles that.
                        LoginPluginInterface lpi = (LoginPluginInterface) Class.forName(strImplAdr).newInstance();
                        if (lpi != null) {
                            Bundle bundle = new Bundle();
                            PDInfo pdInfo = PDManager.getInstance().getPdInfo();
                            // The whole config object is passed under the key
                            // "pdloginpluginconfig", together with the debug setting from
                            // PDManager's PDInfo.
                            bundle.putSerializable("pdloginpluginconfig", config);
                            lpi.init(context, pdInfo.getDebugMoudle(), bundle);
                            // The plugin is registered only after its init returns. If init
                            // throws, the generic catch logs the error and this key stays
                            // unregistered.
                            addLoginPluginMaps(strSDKName.toLowerCase(), lpi);
                        }
                    } catch (ClassNotFoundException e) {
                        // When the plugin class is absent, a toast and a log name it, and an empty
                        // implementation is then stored under the same lowercased key. That way
                        // the lifecycle loops and login calls still reach an object for it.
                        String strError = String.format("第三方登录插件[%s]未找到实现,请检查打包配置,默认使用空实现", config.getPDLoginPluginName());
                        Toast.makeText(context, strError, Toast.LENGTH_SHORT).show();
                        PDLog.e(strError);
                        //没找到实现类拿到其对应方法要抓取异常,默认去初始化一个空实现类，这样不会引起主流程崩溃
                        LoginPluginInterface lpi = (LoginPluginInterface) Class.forName(THIRDLOGING_EMPTY_IMPL_CLASSNAME).newInstance();
                        addLoginPluginMaps(strSDKName.toLowerCase(), lpi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param activity  当前的activity上下文,用于退出与生命周期同步
     * @Function: 第三方的logout接口
     */
    public void logout(Activity activity) {
        String key;
        LoginPluginInterface lpi;
        // Every registered plugin gets the call, each inside its own try, so a plugin that throws
        // only loses its own call. HashMap key order is unspecified, so plugins are called in no
        // fixed order.
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.doLogout(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThirdOnFragment doLogout throw error :" + key);
            }
        }

    }
    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onPause接口
     */
    public void onPause(Activity activity){
        // Same per-plugin fan-out as logout, passing onPause to each registered plugin.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onPause(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThird onPause throw error :" + key);
            }
        }
    }


    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onResume接口
     */
    public void onResume(Activity activity) {
        // Fans onResume out to every registered plugin; a failure logs only the key of the plugin
        // that threw.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);

            try {
                lpi.onResume(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThirdthrow error :" + key);
            }
        }
    }


    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onStop接口
     */
    public void onStop(Activity activity) {
        // Fans onStop out to every registered plugin, each in its own try.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onStop(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThirdOn onStop throw error :" + key);
            }
        }
    }


    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onDestroy接口
     */
    public void onDestroy(Activity activity){
        // Fans onDestroy out; the map is left unchanged, so the plugins stay registered
        // afterwards.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onDestroy(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThird onDestroythrow error :" + key);
            }
        }
    }


    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onRestart接口
     */
    public void onRestart(Activity activity) {
        // Fans onRestart out to every registered plugin, each in its own try.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onRestart(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("init onRestart throw error :" + key);
            }
        }
    }

    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @Function: 当前的activity的onStart接口
     */
    public void onStart(Activity activity) {
        // Fans onStart out to every registered plugin, each in its own try.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onStart(activity);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThird onStart throw error :" + key);
            }
        }
    }

    /**
     * @param activity 当前的activity上下文,用于退出与生命周期同步
     * @param requestCode
     * @param resultCode
     * @param data
     * @Function: 当前的activity的onActivityResult接口
     */
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Every plugin receives every result, whatever the request code, so each plugin has to
        // pick out its own request codes.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThird onActivityResult throw error :" + key);
            }
        }
    }

    /**
     * @param fragment
     * @param requestCode
     * @param resultCode
     * @param data
     * @Function: fragment的onActivityResult接口
     */
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {

        // Same as onActivityResult, but for results delivered to a DialogFragment.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.onFragmentResult(fragment, requestCode, resultCode, data);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThird onFragmentResult throw error :" + key);
            }
        }

    }

    /**
     * @param fragment Fragment上下文
     * @Function: 在Fragment上初始化各第三方
     */
    public void initThirdOnFragment(DialogFragment fragment) {
        // Lets each registered plugin set itself up on the dialog fragment before any of the login
        // methods below use that fragment.
        String key;
        LoginPluginInterface lpi;
        for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
            key = (String) it.next();
            lpi = mLoginPluginMaps.get(key);
            try {
                lpi.initThirdOnFragment(fragment);
            } catch (Exception e) {
                //对于已经抓取的异常采用信息log,不采用堆栈log
                PDLog.e("initThirdOnFragment throw error :" + key);
            }
        }
    }

    /**
     * @param pdPayUserInfo 向第三方登录sdk同步用户信息
     * @Function: 向其他第三方登录sdk主动上报用户基本信息
     */
    public void UploadUserInfo(PDPayUserInfo pdPayUserInfo) {
        // Only plugins that also implement ThirdSDKUploadUserInfoInterface are called. Unlike the
        // lifecycle loops, a single try wraps the whole loop, so an exception from one plugin ends
        // the pass for any plugins after it.
        String key;
        LoginPluginInterface lpi;
        try {
            for (Iterator it = mLoginPluginMaps.keySet().iterator(); it.hasNext(); ) {
                key = (String) it.next();
                lpi = mLoginPluginMaps.get(key);
                if (lpi instanceof ThirdSDKUploadUserInfoInterface) {
                    PDLog.d("find ThirdSDKUploadUserInfoInterface");
                    ((ThirdSDKUploadUserInfoInterface) lpi).uploadUserInfo(pdPayUserInfo);
                }
            }
        } catch (Exception e) {
            PDLog.e("UploadUserInfo error");
            PDLog.e(e);
        }
    }

    /**
     * Starts with a fresh thirdEmptyLoginImpl and swaps in the registered plugin only if the map
     * holds a non-null one, so the result is never null.
     */
    private LoginPluginInterface getLoginImpl(String key) {
        LoginPluginInterface lpi = new thirdEmptyLoginImpl();
        try {
            // 未注册的第三方保持使用空实现
            LoginPluginInterface found = mLoginPluginMaps.get(key);
            if (found != null) {
                lpi = found;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lpi;
    }

    /**
     * Builds display entries from the configs rather than from the registered plugins. A config
     * can therefore be listed even if its plugin class failed to load.
     */
    public ArrayList<PDMoreLoginBeans> getMoreLoginBeansList() {
        ArrayList<PDMoreLoginBeans> list = new ArrayList<>();

        if (pdLoginPluginConfigs == null) {
            return list;
        }
        for (int i = 0; i < pdLoginPluginConfigs.size(); i++) {
            PDLoginPluginConfig config = pdLoginPluginConfigs.get(i);
            // A null or empty Reserve3 becomes "", so the equals check below cannot throw; only
            // the exact value "1" marks a config for the more list.
            String strReseve3 = TextUtils.isEmpty(config.getPDLoginPluginReserve3()) ? "" : config.getPDLoginPluginReserve3();
            //获取是否为more展示
            if (config.getPDLoginPluginUsed()  && strReseve3.equals("1")) {
                PDLog.d(pdLoginPluginConfigs.get(i).getPDLoginPluginName() + " 登陆方式会在morelist里面展示");
                // The name is used as written, not lowercased as in init. For example, "line"
                // gives the icon id pd_sdk_morelogin_icon_line and the text id
                // pd_sdk_morelogin_name_line.
                String name = config.getPDLoginPluginName();
                String iconName = "pd_sdk_morelogin_icon_" + name;// 获取Icon img的id名称
                String txtName = "pd_sdk_morelogin_name_" + name; // 获取Name rtv的id名称
                PDMoreLoginBeans item = new PDMoreLoginBeans(iconName, /* 图片名称*/
                        name, /*第三方登录的名字*/
                        txtName/*需要显示的字符串ID*/);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * facebook登录
     *
     * @param fragment
     * @param bundle
     */
    public void facebookOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Looks up the "facebook" key; if init did not register it, the call goes to a new empty
        // implementation instead of failing.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.FACEBOOK);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * google play service 登录
     *
     * @param fragment
     * @param bundle
     */
    public void googleOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "google" key, so the config name must lowercase to "google" for the real plugin
        // to be found.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.GOOGLE);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * 华为的登录
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void huaweiOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "huawei" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.HUAWEI);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);

    }

    /**
     * pgs登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void pgsOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "pgs" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.PGS);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);

    }

    /**
     * 推特登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void twitterOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "twitter" key, the same plugin that twitterShare calls into.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.TWITTER);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * ins登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void insOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "ins" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.INS);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * vk登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void vkOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // The key is Third_Name.VIKI, "viki", so the config name for this login must lowercase to
        // "viki".
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.VIKI);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * vtc登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */

    public void vtcOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "vtc" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.VTC);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * 微信登录
     *
     * @param fragment
     * @param bundle
     * @param thirdLoginCallback
     */
    public void weChatOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Uses the "wechat" key, the same plugin that weChatShare calls into.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.WECHAT);
        loginImpl.doLogin(fragment, bundle, thirdLoginCallback);
    }

    /**
     * Lookup keys for the login and share methods. Each key must equal the lowercased config name,
     * because init stores plugins under that form.
     */
    public static class Third_Name {
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE = "google";
        public static final String HUAWEI = "huawei";
        public static final String PGS = "pgs";
        public static final String TWITTER = "twitter";
        public static final String INS = "ins";
        public static final String VIKI = "viki";
        public static final String VTC = "vtc";
        public static final String WECHAT = "wechat";
        public static final String LINE = "line";
        public static final String NAVER = "naver";
        public static final String GUEST = "guest";
    }


    /**
     * Calls a method named "doshare" by reflection with (Activity, PDShareInfo, OnShareCallback)
     * on the plugin stored under "twitter". The twitter class name is passed along to resolve the
     * method. Any exception is caught and only logged.
     */
    public void twitterShare(Activity activity, PDShareInfo customInfo, OnShareCallback plugInShareCallBack) {
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.TWITTER);
        String doshare = "doshare";
        try {
            ClassUtils.invokeMethodOnExistObject(loginImpl, TWITTER_IMPL_CLASSNAME, doshare,
                    new Object[]{activity, customInfo, plugInShareCallBack}, Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception e) {
            PDLog.e("调用twitter 分享失败");
        }
    }

    /**
     * Same reflective "doshare" call for the "wechat" plugin; a failure is only logged.
     */
    public void weChatShare(Activity activity, PDShareInfo customInfo, OnShareCallback plugInShareCallBack) {
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.WECHAT);
        String doshare = "doshare";
        try {
            ClassUtils.invokeMethodOnExistObject(loginImpl, WECHAT_IMPL_CLASSNAME, doshare,
                    new Object[]{activity, customInfo, plugInShareCallBack}, Activity.class, PDShareInfo.class, OnShareCallback.class);
        } catch (Exception e) {
            PDLog.e("调用wechat 分享失败");
        }
    }

    /**
     * line登录
     * @param fragment
     * @param bundle
     * @param callback
     */
    public void lineOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        // Uses the "line" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.LINE);
        loginImpl.doLogin(fragment, bundle, callback);
    }

    /**
     * naver登录
     * @param fragment
     * @param bundle
     * @param callback
     */
    public void naverOnLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback callback) {
        // Uses the "naver" key and falls back to the empty implementation when it is absent.
        LoginPluginInterface loginImpl = getLoginImpl(Third_Name.NAVER);
        loginImpl.doLogin(fragment, bundle, callback);
    }


    /**
     * 当没有实现的时候 就添加这个Login ,以避免空指针异常
     */
    public static final String THIRDLOGING_EMPTY_IMPL_CLASSNAME = "com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl";
    /**
     * Matches the class name that init builds for a config named "twitter", and the next constant
     * matches "wechat".
     */
    public static final String TWITTER_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.twitter.Impl.LoginAccessImpl";
    public static final String WECHAT_IMPL_CLASSNAME = "com.obvanix.sdk.plugin.wechat.Impl.LoginAccessImpl";

}
