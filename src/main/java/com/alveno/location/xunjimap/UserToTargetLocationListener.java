package com.alveno.location.xunjimap;

import com.alveno.location.xunjimap.model.bean.InitNavErrorException;

public interface UserToTargetLocationListener {

    void onError(InitNavErrorException e);
}
