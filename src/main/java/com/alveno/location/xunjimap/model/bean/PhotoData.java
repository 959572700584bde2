/*
 * Holds one photo record: a building id, comment, object id, numeric selfId and url, each set and
 * read through plain accessors with no checks. The string fields start null and selfId starts at 0
 * until its setter runs.
 */
package com.alveno.location.xunjimap.model.bean;

public class PhotoData {
    private String buildingId;
    private String comment;
    private String objectId;
    private int selfId;
    private String url;

    public String getBuildingId() {
        return buildingId;
    }

    public String getComment() {
        return comment;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getSelfId() {
        return selfId;
    }

    public String getUrl() {
        return url;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSelfId(int selfId) {
        this.selfId = selfId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
