package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/**
Line

Holds the constants and deployment data of a DAS line.

@property ID

@property MAC

@property TYPE          Defines the hardware type, defined as constants in this class

@property ELEMENTCOUNT  number of antenna elements on this line

@property LATITUDE      deployed location: latitude

@property LONGITUDE     deployed location: longitude

@property ALTITUDE      deployed location: altitude

@property HEADING       deployed location: heading

@property REGIONS       List of regions assigned to the line

*/

class Line {

    static final int TYPE_ONE = 1;
    static final int TYPE_TWO = 2;
    static final String[] MODEL_NAMES = {"MN-S01", "MN-P01"};
    List<LocationRegion> regions = new ArrayList<LocationRegion>();
    final long id;
    final String mac;
    final int type;
    final byte elementCount;
    
    final double latitude;
    final double longitude;
    final double altitude;
    final float heading;
    
    /** Line object constructor
     *
     * @category Object Constructor
     */
    Line(int type, double latitude, double longitude, String mac, float heading, float alt){
        // Builds the id from the last three octets of a MAC written as "xx:xx:xx:xx:xx:xx", one
        // hex digit at a time, skipping the separators. For example, "...:12:34:56" gives 0x123456
        // = 1193046. A string shorter than 17 characters, or a non-hex digit, throws.
        this.id = Byte.parseByte(mac.substring(16,17),16)
                + Byte.parseByte(mac.substring(15,16),16)*16
                + Byte.parseByte(mac.substring(13,14),16)*256
                + Byte.parseByte(mac.substring(12,13),16)*4096
                + Byte.parseByte(mac.substring(10,11),16)*65536
                + Byte.parseByte(mac.substring(9,10),16)*1048576;
        this.mac = mac;
        this.type = type;
        // Only type 2 has seven elements, which is the column count the power table in
        // AccessPointState expects. Any unknown type falls back to one element.
        if(type==TYPE_ONE) {
            this.elementCount = 1;
        }
        else if(type==TYPE_TWO) {
            this.elementCount = 7;
        }
        else {
            this.elementCount = 1;
        }
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = alt;
        this.heading = heading;
    }
}
