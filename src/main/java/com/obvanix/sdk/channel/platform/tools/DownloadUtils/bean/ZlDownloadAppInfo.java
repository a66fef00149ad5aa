/*
 * Serializable record of one app to download: its id, name, size, download URL, package id and
 * update text, plus mutable progress state (a status code and a completed count). The fields match
 * by name the columns declared in ZlDownloadDBHelper.DownloadAppTable. All access goes through
 * plain getters and setters.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;

import java.io.Serializable;

/**
 * app下载信息实体类
 *
 */
public class ZlDownloadAppInfo implements Serializable {

    private int app_id;
    private String app_name;
    /**
     * An int, so sizes above Integer.MAX_VALUE (2,147,483,647) cannot be held.
     */
    private int app_size;
    /**
     * ZlDownloader.registListener uses this value as the key for download listeners.
     */
    private String download_url;
    private String app_new_version;
    private String update_title;
    private String update_description;
    /**
     * 更新级别
     */
    private int update_level;
    /**
     * Holds one of the ZlDownloadConstants.DownloadState codes; a new object starts at NOTSTART
     * (0).
     */
    private int downloadStatus = ZlDownloadConstants.DownloadState.NOTSTART;
    /**
     * Progress count, 0 for a new object; as an int it has the same upper bound as app_size.
     */
    private int completeSize = 0;
    private String package_id;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getApp_size() {
        return app_size;
    }

    public void setApp_size(int app_size) {
        this.app_size = app_size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getApp_new_version() {
        return app_new_version;
    }

    public void setApp_new_version(String app_new_version) {
        this.app_new_version = app_new_version;
    }

    public String getUpdate_title() {
        return update_title;
    }

    public void setUpdate_title(String update_title) {
        this.update_title = update_title;
    }

    public String getUpdate_description() {
        return update_description;
    }

    public void setUpdate_description(String update_description) {
        this.update_description = update_description;
    }

    public int getUpdate_level() {
        return update_level;
    }

    public void setUpdate_level(int update_level) {
        this.update_level = update_level;
    }

    @Override
    public String toString() {
        // Lists every field, including the progress state, for use in logs.
        return "ZlDownloadAppInfo [app_id=" + app_id + ", app_name=" + app_name + ", app_size=" + app_size
                + ", download_url=" + download_url + ", app_new_version=" + app_new_version + ", update_title="
                + update_title + ", update_description=" + update_description + ", update_level=" + update_level
                + ", downloadStatus=" + downloadStatus + ", completeSize=" + completeSize + ", package_id=" + package_id
                + "]";
    }

}
