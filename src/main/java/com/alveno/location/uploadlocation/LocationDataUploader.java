/*
 * Fetches the Background rows of one device or of one user from Parse, orders them by enterAt
 * ascending, copies each into a BackgroundData and hands the whole list to
 * XJClient.userAllBackgroundDataListener. setUploadType picks the filter that upload applies, and
 * the device filter is used until it is called. The query runs in the background, and the listener
 * is called from its callback once per successful query. On a query error only a debug log line is
 * written and no list is delivered.
 */
package com.alveno.location.uploadlocation;

import com.alveno.location.xunjimap.XJClient;
import com.alveno.location.xunjimap.model.bean.BackgroundData;
import com.alveno.location.xunjimap.model.parse.Background;
import com.alveno.location.xunjimap.utils.L;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the background location records (Parse class Background) of a device or of a user and hands them to
 * XJClient.userAllBackgroundDataListener.
 */
public class LocationDataUploader {
    /** the records of this device (deviceId) */
    public static final int TYPE_DEVICE = 0;
    /** the records of the user (userDescription holds the user id) */
    public static final int TYPE_USER = 1;
    /**
     * Read by each upload call. Any value other than TYPE_USER, including unknown ones, falls back
     * to the deviceId filter.
     */
    private int uploadType = TYPE_DEVICE;

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void upload(String userId, String deviceId) {
        ParseQuery<Background> query = ParseQuery.getQuery(Background.class);
        if (uploadType == TYPE_USER) {
            // Only one of the two ids is used. With TYPE_USER the deviceId argument is ignored,
            // and otherwise the userId argument is ignored.
            query.whereEqualTo(Background.userDescription, userId);
        } else {
            query.whereEqualTo(Background.deviceId, deviceId);
        }
        query.orderByAscending(Background.enterAt);
        query.findInBackground((rows, e) -> {
            if (e != null) {
                L.e("LocationDataUploader", e.getMessage());
                return;
            }
            List<BackgroundData> data = new ArrayList<>();
            for (Background row : rows) {
                BackgroundData d = new BackgroundData();
                // Only the project's objectId is kept. A row without a project gives null rather
                // than failing.
                d.setProject(row.getProject() == null ? null : row.getProject().getObjectId());
                d.setFloorName(row.getFloorName());
                d.setFloorNumber(String.valueOf(row.getFloorNumber()));
                d.setLocationRegion(row.getLocationRegion());
                // Copied into a new list so the delivered data does not share the row's list
                // object.
                d.setLocationRegions(row.getLocationRegions() == null ? null : new ArrayList<>(row.getLocationRegions()));
                d.setPhoneNumber(row.getPhoneNumber());
                d.setDeviceId(row.getDeviceId());
                d.setUserDescription(row.getUserDescription());
                d.setLonLat(row.getLonLat());
                d.setEnterAt(row.getEnterAt());
                d.setLeaveAt(row.getLeaveAt());
                d.setDurationTime(row.getDurationTime());
                // data.size() is this row's index before it is added, so only the final row is
                // flagged. For example, with 3 rows the third sees size 2 == 3 - 1.
                d.setLastOne(data.size() == rows.size() - 1);
                data.add(d);
            }
            // Without a registered listener the built list is dropped.
            if (XJClient.userAllBackgroundDataListener != null) {
                XJClient.userAllBackgroundDataListener.onReceive(data);
            }
        });
    }
}
