/*
 * Holds the single Volley request queue and image loader that requests pass through. initialize
 * must run before execute, getImageLoader or either cancelRequest, because those methods
 * dereference objects it creates. execute builds a NetworkBuilder's request, queues it and returns
 * its shared HandleStatus.
 */
package com.obvanix.sdk.channel.platform.network.core.network;

import android.content.Context;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.ServerDate;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obvanix.sdk.channel.platform.network.core.network.core.request.BeanRequest;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.core.network.image.NetworkImage;

/**
 * 网络中心 单例
 */
public class NetworkCenter {


    private static NetworkImage networkImage;
    private static RequestQueue requestQueue;

    private static NetworkCenter networkCenter = new NetworkCenter();
    private static boolean isinit = false;
    public static NetworkCenter getInstance() {
        return networkCenter;
    }

    /**
     * Updates the stored application context on every call, but creates the image loader, request
     * queue and server date only while the queue is still null, so repeated calls keep the first
     * queue.
     */
    public NetworkCenter initialize(Context context) {
        NetWorkConfig.setContext(context.getApplicationContext());
        if (requestQueue == null) {
            networkImage = new NetworkImage(context);
            requestQueue = Volley.newRequestQueue(context);
            ServerDate.getInstance().initialize();
        }
        return this;
    }

    public NetworkCenter initialize(Context context,
                         RequestHeaders requestHeaders,
                         ResultParser resultParser,
                         ErrorParsable errorParsable) {
        // The global handlers are set before delegating, so builders created afterwards pick them
        // up as defaults; builders created earlier keep what they already copied.
        NetWorkConfig.requestHeaders = requestHeaders;
        NetWorkConfig.resultParser = resultParser;
        NetWorkConfig.errorParsable = errorParsable;
        initialize(context);
        return this;
    }

    private NetworkCenter() {
    }


    public ImageLoader getImageLoader() {
        return networkImage.getImageLoader();
    }

    public void configNetwork(boolean isDebug, String logTag) {
        NetWorkConfig.config(isDebug, logTag);
    }

    public HandleStatus execute(NetworkBuilder networkBuilder) {

        BeanRequest beanRequest = networkBuilder.build();
        requestQueue.add(beanRequest);
        return networkBuilder.getHandleStatus();
    }


    /**
     * 取消所有此onNetworkCallBack发出的请求
     */
    public void cancelRequest(final OnNetworkCallBack callBack){
        // Volley cancels the queued requests whose tag equals this callback object.
        requestQueue.cancelAll(callBack);
    }

    /**
     * 取消当前请求
     */
    public void cancelRequest(final Request request){
        // Matches by reference, so only that exact request object is cancelled.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> req) {
                return request == req;
            }
        });
    }

}
