/*
 * Plain holder for one building's server metadata and the location of its downloaded map archive.
 */
package com.fenrovia.engine;

import java.io.File;

class BuildingInfo {
    String id = null;
    String name = null;
    int upFloor = 0;
    int downFloor = 0;
    boolean isPublic = false;
    File mapZipFile = null;
    String mapZipUrl = null;
    String mapZipUpdateTime;
    String description = null;
    String code = null;
}
