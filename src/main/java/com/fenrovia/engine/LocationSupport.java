package com.fenrovia.engine;

// type of SAILSLocationManager.locationSupport (declared, not used)
interface LocationSupport {
}
