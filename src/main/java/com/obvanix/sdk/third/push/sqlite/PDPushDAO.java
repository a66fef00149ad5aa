/*
 * Plain holder for one locally stored push message, with getters and setters and no logic.
 */
package com.obvanix.sdk.third.push.sqlite;

/**
 * <p>Title: PDPushDAO.java<／p>
 * <p>Description: 本地推送数据，对应 pdpush 表的一行（_id,title,content,time）<／p>
 */
public class PDPushDAO {
    private int id;
    private String title;
    private String content;
    /**
     * This is a boxed Long, so an unset time reads as null, and unboxing it into a long throws.
     */
    private Long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
