package com.alveno.location.uploadlocation;

import com.alveno.location.xunjimap.model.bean.BackgroundData;

import java.util.List;

/**
 * Receives a user's background location records (XJClient.getUserAllLocationData), oldest first.
 */
public interface UserAllBackgroundDataListener {

    void onReceive(List<BackgroundData> data);
}
