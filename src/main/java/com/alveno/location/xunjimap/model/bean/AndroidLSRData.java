/*
 * Holds one record pairing a building id, a name, an object id, an update time and a ParseFile.
 * Setters fill it and getters read it back with no checks. The file goes in through setFile and
 * comes out through getMyFile, and every field stays null until its setter runs.
 */
package com.alveno.location.xunjimap.model.bean;

import com.parse.ParseFile;

import java.util.Date;

public class AndroidLSRData {
    private String buildingId;
    private ParseFile file;
    private String name;
    private String objectId;
    private Date updateAt;

    public String getBuildingId() {
        return buildingId;
    }

    public ParseFile getMyFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setFile(ParseFile file) {
        this.file = file;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
