/*
 * Plain bean with getters and setters, used both for a single message and for the page that holds
 * the messages. The page instance fills messageData with instances of this same class, and the
 * paging fields come from DataBaseItem.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * One message of /notify/messages; a MessagesData also wraps the page of messages a request
 * returned (messageData).
 */
public class MessagesData extends DataBaseItem {

    private String id;
    private String type;
    private String title;
    /**
     * Kept as text, so it has to be parsed to a long before it is used as a time, and it is null
     * when absent.
     */
    private String insureTime; // milliseconds, as a string
    /**
     * "1" means unread, so compare against the string values and not against a boolean sense of
     * the field name.
     */
    private String isRead; // "0" read, "1" unread
    private String detailUrl;

    /**
     * The items in this list are themselves MessagesData objects, so the type nests; a single
     * message's own list is separate from the page's list.
     */
    private List<MessagesData> messageData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInsureTime() {
        return insureTime;
    }

    public void setInsureTime(String insureTime) {
        this.insureTime = insureTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public List<MessagesData> getMessageData() {
        return messageData;
    }

    public void setMessageData(List<MessagesData> messageData) {
        this.messageData = messageData;
    }
}
