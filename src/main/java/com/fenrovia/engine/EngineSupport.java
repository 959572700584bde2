package com.fenrovia.engine;

// type of SAILSLocationManager.engineSupport (declared, not used)
interface EngineSupport {
}
