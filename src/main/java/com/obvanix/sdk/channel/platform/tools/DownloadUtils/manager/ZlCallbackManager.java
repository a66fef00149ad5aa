/*
 * Keeps a list of listeners for each download URL and forwards each download event to every
 * listener registered under that event's URL. One eager instance holds the map. The map and the
 * lists are concurrent collections, so events can be dispatched while listeners are being added.
 * Events for a URL with no listeners reach nobody.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按下载地址分发下载回调
 */
public class ZlCallbackManager {

    private static final ZlCallbackManager sInstance = new ZlCallbackManager();
    /**
     * Keyed by the exact URL string, so two spellings of the same address get separate lists.
     */
    private final Map<String, List<ZlDownloadListener>> mListeners = new ConcurrentHashMap<>();

    public static ZlCallbackManager getInstance() {
        return sInstance;
    }

    private ZlCallbackManager() {
    }

    /**
     * Adding the same listener twice for one URL keeps a single entry because contains checks
     * equals first; one listener may be registered under several URLs.
     */
    public void addListener(String url, ZlDownloadListener listener) {
        List<ZlDownloadListener> list = mListeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mListeners.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private List<ZlDownloadListener> listeners(ZlDownloadAppInfo info) {
        List<ZlDownloadListener> list = mListeners.get(info.getDownload_url());
        // Returns a new empty list rather than null when nothing is registered, so the dispatch
        // loops do nothing; that empty list is not stored.
        return list == null ? new CopyOnWriteArrayList<ZlDownloadListener>() : list;
    }

    public void onDownloadWaiting(ZlDownloadAppInfo info) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener added during dispatch
        // is not called for the current event.
        for (ZlDownloadListener listener : listeners(info)) {
            listener.onDownloadWaiting(info);
        }
    }

    public void onDownloadPause(ZlDownloadAppInfo info) {
        for (ZlDownloadListener listener : listeners(info)) {
            listener.onDownloadPaused(info);
        }
    }

    public void onDownloadResume(ZlDownloadAppInfo info) {
        for (ZlDownloadListener listener : listeners(info)) {
            // The boolean each listener returns is discarded.
            listener.onDownloadResume(info);
        }
    }

    public void onDownloadSuccess(ZlDownloadAppInfo info) {
        for (ZlDownloadListener listener : listeners(info)) {
            listener.onDownloadSuccess(info);
        }
    }

    public void onDownloadFailed(ZlDownloadAppInfo info, String errorInfo) {
        for (ZlDownloadListener listener : listeners(info)) {
            listener.onDownloadFailed(info, errorInfo);
        }
    }

    public void onDownloading(ZlDownloadAppInfo info, ZlProgressInfo progressInfo) {
        for (ZlDownloadListener listener : listeners(info)) {
            listener.onDownloading(info, progressInfo);
        }
    }
}
