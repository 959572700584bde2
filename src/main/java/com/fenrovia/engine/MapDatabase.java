/*
 * Loads one floor's data directory and matches live Wi‑Fi and Bluetooth scans against the RSS
 * fingerprints stored for it. The constructor calls loadFloorIndex, which reads and sorts the AP
 * and beacon lists, builds one filter rule per entry, reads index.xml (or falls back to map.xml),
 * and then loadMapFiles parses path.xml, region.xml and boundary.xml before linking graph nodes to
 * the regions that contain them. Fingerprint files are parsed later, on an executor started by
 * loadAsync. The synchronized startCount and finishCount pair tracks that load, and matchWifiScan
 * and matchBleScan return empty lists until it finishes. Order matters: the sorted AP and beacon
 * lists must exist before fingerprints are parsed, because fingerprint entries are resolved
 * against them by binary search.
 */
package com.fenrovia.engine;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.fenrovia.engine.core.model.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MapDatabase implements Comparable {
    String name;
    String dirName;
    String description;
    /**
     * Sort key for compareTo; it is compared only with less-than, so databases order by ascending
     * number.
     */
    int number;
    /**
     * Supplies dataDir, the parent folder under which dirName is resolved in loadFloorIndex and
     * loadMapFiles.
     */
    private FloorMap manager;
    /**
     * Scratch list of the node entries of the document parseDocument is reading. Way, region and
     * segment parsers resolve nd refs against it by id, so a ref to a node that appears later in
     * the file resolves to nothing. parseRegionXml and parseMagicNodeXml set it back to null
     * afterwards.
     */
    private List<SAILS.DeviceConfig> parsedNodes = null;
    /**
     * Modes for parseDocument. Mode 0 is passed as a literal by parseMagicNodeXml and reads ways
     * as devices. MODE_REGION builds regions, MODE_PATH builds the walk graph, and MODE_BOUNDARY
     * builds boundary segments.
     */
    private static final int MODE_FINGERPRINT = 0;
    private static final int MODE_REGION = 1;
    private static final int MODE_PATH = 2;
    private static final int MODE_BOUNDARY = 3;
    /**
     * Set by the loadAsync worker once it has posted its completion message, so the fallback
     * message at the end of the run is not sent as well.
     */
    boolean notified = false;
    /**
     * True once every queued fingerprint file has been counted as finished, or after markLoaded.
     * loadAsync returns at once while it is set; unload clears it.
     */
    private boolean loaded = false;
    /**
     * Number of fingerprint files queued by loadAsync. A nonzero value makes both match methods
     * return empty lists, and reset puts it back to 0.
     */
    private int startCount = 0;
    /**
     * Number of queued fingerprint files processed so far. Loading is complete when it equals
     * startCount.
     */
    private int finishCount = 0;
    /**
     * The floor's directory, assigned by loadFloorIndex and loadMapFiles. loadAsync and
     * hasBtrssFile list its files.
     */
    private File dataDir = null;
    /**
     * Comes from index.xml's fingerprintlist read entry, or is "rss.xml" in the map.xml fallback.
     * loadAsync strips its extension and uses the result as a substring to select files.
     */
    private String fingerprintFileName = null;
    private String floorName = null;
    /**
     * Built in loadFloorIndex with one rule per known AP; matchWifiScan calls filterTop on it. It
     * stays null if loadFloorIndex returns before that point.
     */
    ScanResultFilter wifiFilter = null;
    /**
     * Built in loadFloorIndex with one rule per known beacon address and used by matchBleScan.
     */
    ResultFilter beaconFilter = null;
    /**
     * Kept sorted by MacKey's natural order after loadWifiApList; matchWifiScan and
     * parseFingerprintWays binary-search it with that order.
     */
    List<MacKey> wifiAps;
    /**
     * Sorted by BeaconAddressComparator at the end of loadBtApList, which is the order
     * parseFingerprintWays searches with.
     */
    List<Beacon> beacons;
    /**
     * One inner list per way element of the fingerprint files. The pendingIndex of each way's
     * first fingerprint marks the whole way as Wi‑Fi (0) or BLE (1), and the match and build
     * methods read get(0), so they expect no way to be empty.
     */
    List<List<Fingerprint>> fingerprintWays;
    /**
     * Candidates rebuilt from scratch by buildWifiFingerprints or buildBleFingerprints; each call
     * clears the other's results.
     */
    List<Fingerprint.Candidate> fingerprints;
    /**
     * Null until a boundary document is parsed. It then holds one Bounds per consecutive pair of
     * resolved nd refs, and is replaced on every boundary parse.
     */
    List<SAILS.Bounds> pathSegments;
    /**
     * Distinct region type strings, kept in ascending order by binary-search insertion in
     * parseDocument.
     */
    List<String> regionTypes;
    List<LocationRegion> regions;
    /**
     * Regions labelled "#ZONE". These are kept out of regions, regionTypes and the type buckets.
     */
    List<LocationRegion> zones;
    List<LocationRegion> buildings;
    List<LocationRegion> facilities;
    List<LocationRegion> stores;
    List<LocationRegion> transfers;
    List<LocationRegion> gateways;
    /**
     * Region lookup by uuid; when two regions share a uuid, the one parsed later wins.
     */
    HashMap<String, LocationRegion> regionsByUuid;
    /**
     * Ordered by MagicNodeComparator, which returns 0 for equal ids, so a second entry with an id
     * already in the set is not added.
     */
    TreeSet<Line> magicNodeSet;
    TreeSet<AccessPointState> scoreSetW;
    TreeSet<AccessPointState> scoreSetX;
    TreeSet<AccessPointState> visibleAps = new TreeSet<>();
    TreeSet<AccessPointState> strongAps = new TreeSet<>();
    List<Waypoints.Waypoint> waypoints = new ArrayList<>();
    File imageFile;
    File thumbFile;
    List<Line> magicNodeList;
    /**
     * Walk-graph nodes from path.xml; parsePathWay links their neighbor lists, and
     * assignNodesToRegions maps them into regions.
     */
    List<FloorData.FloorNode> graphNodes;
    /**
     * One point list per path way, in ref order, with unresolved refs left out.
     */
    List<List<GeoPoint>> lineStrings;
    /**
     * Divisor for distanceMeters. It defaults to 1.0 and can be set by a map_scale parameter in
     * index.xml or by a "scale" way in mode 0.
     */
    double mapScale;
    double originX;
    float mapOrientation;
    double centerLon;
    double centerLat;
    int mapLevel;
    float mapRotation;
    File vectorMapFile;
    File jpgMapFile;
    /**
     * Set only at the end of loadMapFiles, after path, region and boundary parsing and node
     * assignment.
     */
    private boolean ready;
    private List<SAILS.GeoNode> routeNodes;
    private boolean routeReady;
    /**
     * Target node of the last computePaths call. A repeated route to the same target reuses the
     * nextNode links already set on the graph.
     */
    private FloorData.FloorNode lastRouteStart;

    /**
     * Creates every collection empty, except pathSegments and the score sets, which start as null,
     * and then loads the floor index at once.
     */
    MapDatabase(FloorMap manager, String name, String dirName, String description, int number) {
        this.wifiAps = new ArrayList<>();
        this.beacons = new ArrayList<>();
        this.fingerprintWays = Collections.synchronizedList(new ArrayList<>());
        this.fingerprints = new ArrayList<>();
        this.pathSegments = null;
        this.regionTypes = new ArrayList<>();
        this.regions = new ArrayList<>();
        this.zones = new ArrayList<>();
        this.buildings = new ArrayList<>();
        this.facilities = new ArrayList<>();
        this.stores = new ArrayList<>();
        this.transfers = new ArrayList<>();
        this.gateways = new ArrayList<>();
        this.regionsByUuid = new HashMap<>();
        this.magicNodeSet = new TreeSet<>(new MagicNodeComparator());
        this.scoreSetW = null;
        this.scoreSetX = null;
        this.magicNodeList = new ArrayList<>();
        this.graphNodes = new ArrayList<>();
        this.lineStrings = new ArrayList<>();
        this.mapScale = 1.0D;
        this.mapOrientation = 0.0F;
        this.vectorMapFile = null;
        this.jpgMapFile = null;
        this.ready = false;
        this.name = name;
        this.dirName = dirName;
        this.description = description;
        this.number = number;
        this.manager = manager;

        // Any exception from loading is logged and swallowed, so the object still exists with
        // whatever was read before the failure. That includes NumberFormatException from malformed
        // numbers, which the parse*Xml wrappers do not catch. ready stays false unless
        // loadMapFiles reached its end.
        try {
            this.loadFloorIndex();
        } catch (Exception e) {
            Log.e("xml", "map database:" + this.dirName + " read error");
            e.printStackTrace();
        }
    }

    /**
     * Linear search of graphNodes by id that returns the first match, or null when nothing matches
     * or the list is null. parsePathWay calls it once per ref, so path parsing costs nodes times
     * refs.
     */
    private FloorData.FloorNode findNode(int nodeId) {
        List<FloorData.FloorNode> nodes = this.graphNodes;
        FloorData.FloorNode found = null;
        if (nodes == null) {
            return null;
        }
        for (FloorData.FloorNode node : nodes) {
            if (node.id == nodeId) {
                found = node;
                break;
            }
        }
        return found;
    }

    /**
     * A directory path is returned unchanged. Otherwise the last occurrence of the given character
     * in the file name is found; if it is absent or at index 0 the path is returned as is, and if
     * not the name is cut before it and rejoined with the parent directory.
     */
    static String stripExtension(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return path;
        }
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(46);
        if (dotIndex <= 0) {
            return path;
        }
        return new File(file.getParent(), fileName.substring(0, dotIndex)).getPath();
    }

    private List<SAILS.DeviceConfig> parseDocument(XmlPullParser parser, int mode) throws IOException, XmlPullParserException {
        // Replaced on every call, so ref lookups only see nodes from the current document.
        this.parsedNodes = new ArrayList<>();
        if (mode == MODE_BOUNDARY) {
            // Only boundary parsing resets the segment list; other modes leave it as it is.
            this.pathSegments = new ArrayList<>();
        }

        // The caller must already have moved onto the root start tag with nextTag; require throws
        // XmlPullParserException if the root is not osm.
        parser.require(XmlPullParser.START_TAG, "", "osm");

        // Each child parser consumes its own end tag, so the first END_TAG this loop sees is the
        // closing osm tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("node")) {
                    // Modes 0, 1 and 3 keep nodes as lookup vertices. Path mode builds graph nodes
                    // instead, so in that mode parsedNodes stays empty.
                    if (mode == 0 || mode == MODE_REGION || mode == MODE_BOUNDARY) {
                        this.parsedNodes.add(this.parseNodeWithTags(parser));
                    }

                    if (mode == MODE_PATH) {
                        this.graphNodes.add(this.parseGraphNode(parser));
                    }
                } else {
                    LocationRegion region;
                    if (tagName.equals("way")) {
                        if (mode == 0) {
                            SAILS.DeviceConfig config = this.parseWayNode(parser);
                            if (config != null) {
                                this.parsedNodes.add(config);
                            }
                        } else if (mode == MODE_REGION) {
                            // parseRegion never returns null in the shown code, so every way
                            // element yields a region here.
                            region = this.parseRegion(parser);
                            if (region == null) {
                                continue;
                            }

                            // Non-zone regions go into regions and the uuid map. They enter a type
                            // bucket only when their type is one of the five listed strings, and a
                            // null type skips regionTypes and every bucket.
                            if (!region.label.equals("#ZONE")) {
                                String type = region.type;
                                if (type != null) {
                                    // Keeps regionTypes sorted and free of duplicates. For
                                    // example, with [building, store], "facility" is not found and
                                    // binarySearch returns -2, so it is inserted at index 1.
                                    int index = Collections.binarySearch(this.regionTypes, type);
                                    if (index < 0) {
                                        this.regionTypes.add(-index - 1, type);
                                    }

                                    if (region.type.equals("facility")) {
                                        this.facilities.add(region);
                                    }

                                    if (region.type.equals("building")) {
                                        this.buildings.add(region);
                                    }

                                    if (region.type.equals("store")) {
                                        this.stores.add(region);
                                    }

                                    if (region.type.equals("transfer")) {
                                        this.transfers.add(region);
                                    }

                                    if (region.type.equals("gateway")) {
                                        this.gateways.add(region);
                                    }
                                }

                                this.regions.add(region);
                                String uuid = region.uuid;
                                if (uuid != null) {
                                    this.regionsByUuid.put(uuid, region);
                                }
                            } else {
                                this.zones.add(region);
                            }
                        } else if (mode == MODE_PATH) {
                            this.parsePathWay(parser);
                        } else if (mode == MODE_BOUNDARY) {
                            this.parseSegments(parser);
                        }
                    } else {
                        // Any child of osm other than node or way is skipped whole.
                        this.skipElement(parser);
                    }
                }
            }
        }

        return this.parsedNodes;
    }

    /**
     * Linear search of parsedNodes by id; it returns null when nothing matches or when the list
     * has already been cleared.
     */
    private SAILS.DeviceConfig findVertexById(int nodeId) {
        List<SAILS.DeviceConfig> nodes = this.parsedNodes;
        SAILS.DeviceConfig found = null;
        if (nodes == null) {
            return null;
        }
        for (SAILS.DeviceConfig node : nodes) {
            if (node.id == nodeId) {
                found = node;
                break;
            }
        }
        return found;
    }

    /**
     * Reads id, lon and lat; a missing attribute leaves 0. Integer.parseInt and Double.parseDouble
     * throw NumberFormatException on malformed values.
     */
    private FloorData.FloorNode parseGraphNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        double longitude = 0.0D;
        double latitude = 0.0D;
        int nodeId = 0;

        for (int index = 0; index < parser.getAttributeCount(); ++index) {
            if (parser.getAttributeName(index).equals("id")) {
                nodeId = Integer.parseInt(parser.getAttributeValue(index));
            } else if (parser.getAttributeName(index).equals("lon")) {
                longitude = Double.parseDouble(parser.getAttributeValue(index));
            } else if (parser.getAttributeName(index).equals("lat")) {
                latitude = Double.parseDouble(parser.getAttributeValue(index));
            }
        }

        // Child elements are skipped, so the loop ends on this node's own end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                this.skipElement(parser);
            }
        }

        return new FloorData.FloorNode(nodeId, longitude, latitude);
    }

    /**
     * Each tag child is read by position: attribute 0 is the key, matched case-insensitively, and
     * attribute 1 is the value. Unknown keys are ignored.
     */
    private SAILS.DeviceConfig parseNodeWithTags(XmlPullParser parser) throws IOException, XmlPullParserException {
        double longitude = 0.0D;
        double latitude = 0.0D;
        int nodeId = 0;

        for (int index = 0; index < parser.getAttributeCount(); ++index) {
            if (parser.getAttributeName(index).equals("id")) {
                nodeId = Integer.parseInt(parser.getAttributeValue(index));
            } else if (parser.getAttributeName(index).equals("lon")) {
                longitude = Double.parseDouble(parser.getAttributeValue(index));
            } else if (parser.getAttributeName(index).equals("lat")) {
                latitude = Double.parseDouble(parser.getAttributeValue(index));
            }
        }

        String type = "";
        String macAddress = "";
        double height = 0.0D;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("tag")) {
                    if (parser.getAttributeValue(0).equalsIgnoreCase("type")) {
                        type = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("mac_address")) {
                        macAddress = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("height")) {
                        height = Double.parseDouble(parser.getAttributeValue(1));
                    }

                    // Moves onto the tag element's end tag, so tag elements are expected to have
                    // no children.
                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }

        // Node entries carry angle 0; only ways in mode 0 get a bearing.
        return new SAILS.DeviceConfig(nodeId, type, longitude, latitude, macAddress, 0.0D, height);
    }

    /**
     * Unresolved refs are skipped without resetting previous, so refs 1, 2 (missing), 3 give one
     * segment from 1 to 3. Leading unresolved refs are passed over until one resolves, and that
     * one becomes the start.
     */
    private void parseSegments(XmlPullParser parser) throws IOException, XmlPullParserException {
        SAILS.DeviceConfig previous = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("nd")) {
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("ref")) {
                            if (previous == null) {
                                previous = this.findVertexById(Integer.parseInt(parser.getAttributeValue(index)));
                            } else {
                                SAILS.DeviceConfig current = this.findVertexById(Integer.parseInt(parser.getAttributeValue(index)));
                                if (current != null) {
                                    // Segments use the offsetX and offsetY fields of the vertex
                                    // entries, which are the lon and lat values read by
                                    // parseNodeWithTags.
                                    this.pathSegments.add(new SAILS.Bounds(previous.offsetX, previous.offsetY, current.offsetX, current.offsetY));
                                    previous = current;
                                }
                            }
                        }
                    }

                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }
    }

    /**
     * Each resolved ref adds a point and links to the previous resolved ref in both directions. An
     * unresolved ref sets previous to null, so refs 1, 2 (missing), 3 leave 1 and 3 unlinked,
     * although both still appear in the line string.
     */
    private void parsePathWay(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<GeoPoint> points = new ArrayList<>();
        FloorData.FloorNode previous = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                FloorData.FloorNode node;
                if (parser.getName().equals("nd")) {
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("ref")) {
                            node = this.findNode(Integer.parseInt(parser.getAttributeValue(index)));
                            if (node != null) {
                                points.add(new GeoPoint(node.getLatitude(), node.getLongitude()));
                            }
                            if (previous != null && node != null) {
                                // A way that repeats a pair of refs adds the same neighbor again;
                                // the lists are not deduplicated.
                                previous.neighbors.add(node);
                                node.neighbors.add(previous);
                            }

                            previous = node;
                        }
                    }

                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }

        this.lineStrings.add(points);
    }

    /**
     * Builds one region from a way element. Its id is read only when the first attribute is named
     * id, and its outline comes from nd refs resolved against the nodes parsed earlier in this
     * document.
     */
    private LocationRegion parseRegion(XmlPullParser parser) throws IOException, XmlPullParserException {
        LocationRegion region = new LocationRegion();
        List<SAILS.GeoNode> vertices = new ArrayList<>();
        region.floorRecord = this;
        region.label = "";
        if (parser.getAttributeName(0).equalsIgnoreCase("id")) {
            region.id = Long.parseLong(parser.getAttributeValue(0));
        }

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                SAILS.DeviceConfig vertex;
                if (tagName.equals("tag")) {
                    // Because "label" matches here first, the later label/label1 branch only fires
                    // for label1. label2 and label3 append in document order, so label1 "A" then
                    // label2 "B" gives "AB", while a label1 that comes after label2 overwrites it.
                    if (parser.getAttributeValue(0).equalsIgnoreCase("label")) {
                        region.label = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("level")) {
                        // Byte.parseByte accepts only -128 to 127; any other value throws
                        // NumberFormatException.
                        region.level = Byte.parseByte(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("errordistance")) {
                        region.fusionCoefficient = Double.parseDouble(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("trilateration")) {
                        region.pendingFlag = Boolean.parseBoolean(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("url")) {
                        region.url = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("uuid")) {
                        region.uuid = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("chinese_t")) {
                        region.chinese_t = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("chinese_s")) {
                        region.chinese_s = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("english")) {
                        region.english = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("japanese")) {
                        region.japanese = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("type")) {
                        region.type = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("subtype")) {
                        region.subtype = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("label") || parser.getAttributeValue(0).equalsIgnoreCase("label1")) {
                        region.label = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("label2")) {
                        region.label += parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("label3")) {
                        region.label += parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("self")) {
                        region.self = Integer.parseInt(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("panorama")) {
                        region.panorama = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("angle")) {
                        region.angle = Double.parseDouble(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("goto")) {
                        // Whitespace is removed and the list is split on commas, so "3, 5" adds 3
                        // and 5. A malformed entry stops the loop, and the entries before it are
                        // kept.
                        try {
                            String attributeValue = parser.getAttributeValue(1);
                            attributeValue = attributeValue.replaceAll("\\s", "");
                            for (String target : attributeValue.split(",")) {
                                region.goToList.add(Integer.valueOf(Integer.parseInt(target)));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (tagName.equals("nd")) {
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("ref")) {
                            vertex = this.findVertexById(Integer.parseInt(parser.getAttributeValue(index)));
                            // Vertices use the offset fields of the matched node entries;
                            // unresolved refs are dropped from the outline.
                            if (vertex != null) {
                                vertices.add(new SAILS.GeoNode(vertex.offsetX, vertex.offsetY));
                            }
                        }
                    }
                } else {
                    // skipElement already leaves the parser on the skipped element's end tag, so
                    // continue bypasses the nextTag that the tag and nd branches use to reach
                    // their own end tags.
                    this.skipElement(parser);
                    continue;
                }

                parser.nextTag();
            }
        }

        region.setVertexList(vertices);
        return region;
    }

    /**
     * Collects the type, mac_address, height and length tags. Only the first two nd refs are
     * resolved; later refs are counted but ignored.
     */
    private SAILS.DeviceConfig parseWayNode(XmlPullParser parser) throws IOException, XmlPullParserException {
        String type = "";
        String macAddress = "";
        SAILS.DeviceConfig first = null;
        SAILS.DeviceConfig second = null;
        int refCount = 0;
        double length = 0.0D;
        double height = 0.0D;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("tag")) {
                    if (parser.getAttributeValue(0).equalsIgnoreCase("type")) {
                        type = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("mac_address")) {
                        macAddress = parser.getAttributeValue(1);
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("height")) {
                        height = Double.parseDouble(parser.getAttributeValue(1));
                    } else if (parser.getAttributeValue(0).equalsIgnoreCase("length")) {
                        length = Double.parseDouble(parser.getAttributeValue(1));
                    }

                    parser.nextTag();
                } else if (tagName.equals("nd")) {
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("ref")) {
                            if (refCount == 0) {
                                first = this.findVertexById(Integer.parseInt(parser.getAttributeValue(index)));
                            }

                            if (refCount == 1) {
                                second = this.findVertexById(Integer.parseInt(parser.getAttributeValue(index)));
                            }
                        }
                    }

                    ++refCount;
                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }

        // A "scale" way only calibrates the map and yields no device.
        boolean isDevice = true;
        double bearing = 0.0D;
        double startX = 0.0D;
        double startY = 0.0D;
        // The device sits at the first ref's coordinates. With no first ref it sits at 0, 0; with
        // no second ref the bearing stays 0.
        if (first != null) {
            startX = first.offsetX;
            startY = first.offsetY;
            if (second != null) {
                bearing = SAILSLocationManager.bearingDegrees(startX, startY, second.offsetX, second.offsetY);
                if (type.equalsIgnoreCase("scale")) {
                    if (length != 0.0D) {
                        // For example, if vincentyDistance between the two refs is 20 and length
                        // is 10, mapScale becomes 2, and distanceMeters then halves raw distances.
                        // A length of 0 leaves the scale and orientation unchanged, but the way is
                        // still not returned as a device.
                        this.mapScale = SAILSLocationManager.vincentyDistance(first.offsetX, first.offsetY, second.offsetX, second.offsetY) / length;
                        this.mapOrientation = (float) bearing;
                    }
                    isDevice = false;
                }
            }
        }

        // Device entries built from ways always have id 0, so findVertexById cannot reach them by
        // id.
        return isDevice ? new SAILS.DeviceConfig(0, type, startX, startY, macAddress, bearing, height) : null;
    }

    // Skips the current start tag together with all of its nested content.
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts the open elements starting from the current one. For <a><b/></a> it goes 1,
        // 2, 1, 0, and the parser stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * With the default mapScale of 1.0 this returns the raw vincentyDistance value.
     */
    double distanceMeters(double x1, double y1, double x2, double y2) {
        return SAILSLocationManager.vincentyDistance(x1, y1, x2, y2) / this.mapScale;
    }

    /**
     * Returns -1 only when this number is smaller and returns 1 in every other case, including
     * equal numbers.
     */
    public int compareBySortOrder(MapDatabase other) {
        return this.number < other.number ? -1 : 1;
    }

    /**
     * Tests every region with isInRegion(x, y) and sorts the hits with RegionByLevelComparator.
     * After clearData, regions is null and an empty list is returned.
     */
    List<LocationRegion> regionsContaining(double x, double y) {
        List<LocationRegion> result = new ArrayList<>();
        List<LocationRegion> allRegions = this.regions;
        if (allRegions == null) {
            return result;
        }
        for (LocationRegion region : allRegions) {
            if (region.isInRegion(x, y)) {
                result.add(region);
            }
        }
        Collections.sort(result, new LocationRegion.RegionByLevelComparator());
        return result;
    }

    @Deprecated
    List<SAILS.GeoNode> computeRoute(double x, double y, LocationRegion region) {
        List<FloorData.FloorNode> pathNodes = region.pathNodes;
        if (pathNodes != null && pathNodes.size() != 0) {
            FloorData.FloorNode target = region.pathNodes.get(0);
            FloorData.FloorNode current = this.nearestNode(x, y);
            if (current == null) {
                return null;
            }
            // computePaths is rerun only when the target changes, so two routes to the same target
            // share one run even when the start differs.
            if (target != this.lastRouteStart) {
                FloorData.computePaths(this.graphNodes, target, current, false);
                this.lastRouteStart = target;
            }

            List<SAILS.GeoNode> route = new ArrayList<>();
            route.add(new SAILS.GeoNode(x, y));
            FloorData.FloorNode next = current.nextNode;
            if (next != null) {
                // Project the start point onto the first path segment.
                double startLon = current.getLongitude();
                double endLon = next.getLongitude();
                double startLat = current.getLatitude();
                double endLat = next.getLatitude();
                double deltaLon = endLon - startLon;
                double deltaLat = endLat - startLat;
                // slope is the longitude change per latitude change along the first edge. When
                // that edge has no latitude change, slope is infinite; the startLat == endLat
                // branches below then use x and startLat instead of the projected values.
                double slope = deltaLon / deltaLat;
                double intercept = y + 1.0D / slope * x;
                double slopeSquared = slope * slope;
                double denominator = slopeSquared + 1.0D;
                double projectedLon = (-deltaLon / deltaLat * startLat + startLon) / denominator + slopeSquared * intercept / denominator;
                double originalStartLon = startLon;
                // An edge with no longitude change skips both projections, so the added node is
                // (x, current longitude).
                if (endLon != originalStartLon) {
                    if (startLat == endLat) {
                        startLon = x;
                    } else {
                        startLon = projectedLon;
                    }
                }
                double projectedLat = -(startLon - intercept) * slope;
                if (endLon != originalStartLon) {
                    if (startLat == endLat) {
                        x = startLat;
                    } else {
                        x = projectedLat;
                    }
                }
                route.add(new SAILS.GeoNode(x, startLon));
                // Moving to next means the nearest node itself is not added; the chain below
                // starts at its successor.
                current = next;
            }

            // Appends each remaining node of the nextNode chain as latitude, longitude until a
            // node with no successor is reached.
            do {
                route.add(new SAILS.GeoNode(current.getLatitude(), current.getLongitude()));
                current = current.nextNode;
            } while (current != null);

            this.routeNodes = route;
            this.routeReady = true;
            return route;
        }
        return null;
    }

    /**
     * Returns an empty list while fingerprint files are loading. Otherwise the filtered scan
     * results found in wifiAps, matched by parsed BSSID and SSID, form parallel lists of APs and
     * levels that every Wi‑Fi fingerprint scores with weightedPrediction.
     */
    List<Fingerprint.Estimate> matchWifiScan(List<ScanResult> scanResults) {
        if (this.startCount != 0) {
            return new ArrayList<>();
        }
        // wifiFilter is created in loadFloorIndex; it is null if the directory could not be read
        // there.
        List<ScanResult> filtered = this.wifiFilter.filterTop(scanResults, 5);
        List matchedAps = new ArrayList<>();
        List<Double> levels = new ArrayList<>();
        for (ScanResult result : filtered) {
            long macValue = MacKey.parseMac(result.BSSID);
            int index = Collections.binarySearch(this.wifiAps, new MacKey(macValue, result.SSID));
            if (index >= 0) {
                matchedAps.add(this.wifiAps.get(index));
                levels.add(Double.valueOf(result.level));
            }
        }

        List estimates = new ArrayList<>();
        for (List<Fingerprint> way : this.fingerprintWays) {
            if (way.get(0).pendingIndex != 0) {
                continue;
            }
            for (Fingerprint fingerprint : way) {
                Fingerprint.Estimate estimate = fingerprint.weightedPrediction(matchedAps, levels);
                // An accuracy of Double.MAX_VALUE marks a fingerprint that gave no usable
                // estimate; those are left out.
                if (estimate.accuracy != Double.MAX_VALUE) {
                    estimate.sourceGroup = this;
                    // Sorted insertion by Estimate's natural order. An estimate that compares
                    // equal to one already present is dropped, so the result has no ties.
                    int index = Collections.binarySearch(estimates, estimate);
                    if (index < 0) {
                        estimates.add(-index - 1, estimate);
                    }
                }
            }
        }

        return estimates;
    }

    /**
     * Parses the node children of one way into fingerprints. The parser must be on the way's start
     * tag, and the loop ends on its end tag.
     */
    List<Fingerprint> parseFingerprintWays(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<Fingerprint> result = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("node")) {
                    String type = "";
                    double latitude = 0.0D;
                    double longitude = 0.0D;
                    boolean magneticReliable = false;
                    double magneticD = 0.0D;
                    double magneticC = 0.0D;

                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("type")) {
                            type = parser.getAttributeValue(index);
                        } else if (parser.getAttributeName(index).equals("lon")) {
                            longitude = Double.parseDouble(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("lat")) {
                            latitude = Double.parseDouble(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("MAGC")) {
                            magneticC = Double.parseDouble(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("MAGD")) {
                            magneticD = Double.parseDouble(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("MAGB") && parser.getAttributeValue(index).equals("true")) {
                            magneticReliable = true;
                        }
                    }

                    Fingerprint fingerprint = new Fingerprint(latitude, longitude);
                    fingerprint.remainder = magneticC;
                    fingerprint.baseValue = magneticD;
                    fingerprint.isReliable = magneticReliable;
                    // Types other than WIFI and BTLE leave pendingIndex at whatever Fingerprint
                    // sets by default.
                    if (type.equals("WIFI")) {
                        fingerprint.pendingIndex = 0;
                    } else if (type.equals("BTLE")) {
                        fingerprint.pendingIndex = 1;
                    }

                    result.add(fingerprint);
                    List apScores = new ArrayList<>();
                    List beaconScores = new ArrayList<>();

                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if (parser.getName().equals("ap")) {
                            String ssid = null;
                            long macValue = 0L;
                            double averagePower = 0.0D;

                            for (int index = 0; index < parser.getAttributeCount(); ++index) {
                                if (parser.getAttributeName(index).equals("id")) {
                                    macValue = Long.parseLong(parser.getAttributeValue(index));
                                } else if (parser.getAttributeName(index).equals("ssid")) {
                                    ssid = parser.getAttributeValue(index);
                                } else if (parser.getAttributeName(index).equals("avgPow")) {
                                    averagePower = Double.parseDouble(parser.getAttributeValue(index));
                                }
                            }

                            // Entries with a zero id or no ssid are ignored. For Wi‑Fi, only APs
                            // already in the sorted wifiAps list are kept; for BLE, only beacons
                            // found by address in the sorted beacons list.
                            if (macValue != 0L && ssid != null) {
                                int sourceType = fingerprint.pendingIndex;
                                if (sourceType == 0) {
                                    int index = Collections.binarySearch(this.wifiAps, new MacKey(macValue, ssid));
                                    if (index >= 0) {
                                        MacKey ap = this.wifiAps.get(index);
                                        apScores.add(new ApScore(ap, averagePower));
                                    }
                                } else if (sourceType == 1) {
                                    // A throwaway key used only for the address search; the stored
                                    // Beacon from the list is what gets scored.
                                    Beacon key = new Beacon();
                                    key.address = macValue;
                                    key.mapDatabase = this;
                                    key.ssid = ssid;
                                    key.displayName = ssid;
                                    int index = Collections.binarySearch(this.beacons, key, new Beacon.BeaconAddressComparator());
                                    if (index >= 0) {
                                        Beacon beacon = this.beacons.get(index);
                                        beaconScores.add(new BeaconScore(beacon, averagePower));
                                    }
                                }
                            }
                        } else {
                            this.skipElement(parser);
                        }

                        parser.nextTag();
                    }

                    // The scores sort strongest first, so avgPow -50, -70, -60 gives the order
                    // -50, -60, -70. The ids and levels are then stored as parallel lists in that
                    // order.
                    if (fingerprint.pendingIndex == 0) {
                        Collections.sort(apScores);
                        for (ApScore apScore : (List<ApScore>) apScores) {
                            fingerprint.accessPoints.add(apScore.ap);
                            fingerprint.accessPointRssi.add(Double.valueOf(apScore.score));
                        }
                    } else if (fingerprint.pendingIndex == 1) {
                        Collections.sort(beaconScores);
                        for (BeaconScore beaconScore : (List<BeaconScore>) beaconScores) {
                            fingerprint.beacons.add(beaconScore.beacon);
                            fingerprint.beaconRssi.add(Double.valueOf(beaconScore.score));
                        }
                    }
                } else {
                    this.skipElement(parser);
                }
            }
        }

        return result;
    }

    /**
     * Replaces wifiAps with the entries of a WiFiAPList document. A missing maxholdpwd leaves
     * bestRssi at Integer.MIN_VALUE.
     */
    void loadWifiApList(InputStreamReader reader) throws IOException, XmlPullParserException {
        this.wifiAps = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, "", "WiFiAPList");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("ap")) {
                    String ssid = null;
                    int bestRssi = Integer.MIN_VALUE;
                    long macValue = 0L;

                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("id")) {
                            macValue = Long.parseLong(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("ssid")) {
                            ssid = parser.getAttributeValue(index);
                        } else if (parser.getAttributeName(index).equals("maxholdpwd")) {
                            bestRssi = Integer.parseInt(parser.getAttributeValue(index));
                        }
                    }

                    if (macValue != 0L && ssid != null) {
                        MacKey key = new MacKey(macValue, ssid);
                        key.bestRssi = bestRssi;
                        this.wifiAps.add(key);
                    }

                    // Moves onto the ap element's end tag, so ap elements are expected to have no
                    // children.
                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }

        // Binary searches in matchWifiScan and parseFingerprintWays depend on this sort.
        Collections.sort(this.wifiAps);
    }

    boolean isReady() {
        return this.ready;
    }

    /**
     * Returns true at once if the data is loaded or a load is already counted, and false if there
     * is no fingerprint file name or no readable directory. Otherwise it queues a background parse
     * of the matching files and returns true without waiting for it.
     */
    synchronized boolean loadAsync(final Handler handler) {
        if (!this.isLoaded() && this.getStartCount() == 0) {
            if (this.fingerprintFileName != null) {
                File dir = this.dataDir;
                if (dir != null && dir.isDirectory()) {
                    // A file matches when its name contains the stripped base name and "xml". With
                    // "rss.xml" the base is "rss", which matches "rss.xml", "rss2.xml" and also
                    // "btrss.xml".
                    final String baseName = stripExtension(this.fingerprintFileName);
                    for (File file : this.dataDir.listFiles()) {
                        if (file.getName().contains(baseName) && file.getName().contains("xml")) {
                            // Every matching file is counted before the worker starts, so
                            // isLoadComplete cannot turn true until the last one finishes. If no
                            // file matches, startCount stays 0, nothing is parsed and only the
                            // fallback message is sent.
                            this.beginLoad();
                        }
                    }

                    final ExecutorService executor = Executors.newFixedThreadPool(10);
                    // A fresh list is installed before the worker runs; the match methods return
                    // empty lists meanwhile because startCount is nonzero.
                    this.fingerprintWays = Collections.synchronizedList(new ArrayList<>());
                    this.notified = false;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (File file : MapDatabase.this.dataDir.listFiles()) {
                                if (file.getName().contains(baseName) && file.getName().contains("xml")) {
                                    FileInputStream stream = null;
                                    try {
                                        stream = new FileInputStream(file);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    // endLoad runs only for files that opened, so a file that
                                    // fails to open leaves the counts unequal and loaded false. A
                                    // parse exception is printed, but that file still counts as
                                    // finished, and any ways it had added stay in the list.
                                    if (stream != null) {
                                        InputStreamReader reader = new InputStreamReader(stream);
                                        MapDatabase database = MapDatabase.this;

                                        try {
                                            database.parseFingerprints(reader);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        database.endLoad();
                                        // On the last file, loaded is set and reset zeroes the
                                        // counts, which lets matching resume. The handler then
                                        // gets an empty Message once and the scan stops.
                                        if (database.isLoadComplete()) {
                                            database.loaded = true;
                                            database.reset();
                                            executor.shutdown();
                                            if (handler != null) {
                                                MapDatabase.this.notified = true;
                                                handler.sendMessage(new Message());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // Covers runs that end without the completion message, so a non-null
                            // handler is messaged exactly once.
                            if (!MapDatabase.this.notified && handler != null) {
                                handler.sendMessage(new Message());
                            }
                        }
                    });
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Compares x, y against each node's latitude and longitude, in that order, and keeps the first
     * node with the strictly smallest distance. An empty graph gives null. graphNodes must not be
     * null, which it is after clearData.
     */
    FloorData.FloorNode nearestNode(double x, double y) {
        FloorData.FloorNode nearest = null;
        double bestDistance = Double.MAX_VALUE;
        for (FloorData.FloorNode node : this.graphNodes) {
            double distance = SAILSLocationManager.vincentyDistance(x, y, node.getLatitude(), node.getLongitude());
            if (distance < bestDistance) {
                nearest = node;
                bestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Exact, case-sensitive label match in document order; regions must not be null.
     */
    List<LocationRegion> regionsByLabel(String label) {
        List<LocationRegion> result = new ArrayList<>();
        for (LocationRegion region : this.regions) {
            if (region.label.equals(label)) {
                result.add(region);
            }
        }

        return result;
    }

    /**
     * Mirrors matchWifiScan for BLE ways. Beacons are looked up with BeaconKeyComparator, and each
     * matched beacon's smoothed value from its track supplies the level.
     */
    List<Fingerprint.Estimate> matchBleScan(List<BeaconTrack> entries) {
        if (this.startCount != 0) {
            return new ArrayList<>();
        }
        List<BeaconTrack> filtered = this.beaconFilter.filterTop(entries, 5);
        List matchedBeacons = new ArrayList<>();
        List<Double> levels = new ArrayList<>();
        for (BeaconTrack entry : filtered) {
            int index = Collections.binarySearch(this.beacons, entry.beacon, new Beacon.BeaconKeyComparator());
            if (index >= 0) {
                matchedBeacons.add(this.beacons.get(index));
                levels.add(Double.valueOf(entry.getSmoothedValue()));
            }
        }

        List estimates = new ArrayList<>();
        for (List<Fingerprint> way : this.fingerprintWays) {
            if (way.get(0).pendingIndex != 1) {
                continue;
            }
            for (Fingerprint fingerprint : way) {
                Fingerprint.Estimate estimate = fingerprint.findNeighbors(matchedBeacons, levels);
                if (estimate.accuracy != Double.MAX_VALUE) {
                    estimate.sourceGroup = this;
                    int index = Collections.binarySearch(estimates, estimate);
                    if (index < 0) {
                        estimates.add(-index - 1, estimate);
                    }
                }
            }
        }

        return estimates;
    }

    public void markLoaded() {
        this.loaded = true;
    }

    /**
     * Replaces beacons with the entries of a BTAPList document. The same id goes into both address
     * and id, and the ssid doubles as the display name.
     */
    void loadBtApList(InputStreamReader reader) throws IOException, XmlPullParserException {
        this.beacons = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, "", "BTAPList");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("ap")) {
                    String ssid = null;
                    double maxHoldPower = Double.MIN_VALUE;
                    long address = 0L;

                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if (parser.getAttributeName(index).equals("id")) {
                            address = Long.parseLong(parser.getAttributeValue(index));
                        } else if (parser.getAttributeName(index).equals("ssid")) {
                            ssid = parser.getAttributeValue(index);
                        } else if (parser.getAttributeName(index).equals("maxholdpwd")) {
                            maxHoldPower = Double.parseDouble(parser.getAttributeValue(index));
                        }
                    }

                    if (address != 0L && ssid != null) {
                        Beacon beacon = new Beacon();
                        beacon.address = address;
                        beacon.id = address;
                        beacon.ssid = ssid;
                        beacon.displayName = ssid;
                        beacon.maxHoldPower = maxHoldPower;
                        beacon.mapDatabase = this;
                        this.beacons.add(beacon);
                    }

                    parser.nextTag();
                } else {
                    this.skipElement(parser);
                }
            }
        }

        Collections.sort(this.beacons, new Beacon.BeaconAddressComparator());
    }

    /**
     * Only regions with level 10 or more are considered. The first one with the exact label
     * decides the result: its first path node, or null if no graph node falls inside it, without
     * checking later regions.
     */
    FloorData.FloorNode findNodeByLabel(String label) {
        for (LocationRegion region : this.regions) {
            if (region.level < 10 || !region.label.equals(label)) {
                continue;
            }
            List<FloorData.FloorNode> pathNodes = region.pathNodes;
            if (pathNodes == null) {
                return null;
            }
            return pathNodes.get(0);
        }

        return null;
    }

    /**
     * Zeroing both counters makes isLoadComplete true and lets the match methods run again.
     */
    synchronized void reset() {
        this.startCount = 0;
        this.finishCount = 0;
    }

    /**
     * The times default to the current clock and the remove flag to false. They are overwritten by
     * the RSSFingerPrintList attributes and stamped on every fingerprint of each way parsed after
     * that tag.
     */
    void parseFingerprints(InputStreamReader reader) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        long createdTime = System.currentTimeMillis();
        long updatedTime = createdTime;
        boolean removeFlag = false;

        // The root's start tag is handled inside this loop and not consumed, so its way children
        // are read here and the loop ends at the root's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("RSSFingerPrintList")) {
                    for (int index = 0; index < parser.getAttributeCount(); ++index) {
                        if ("id".equals(parser.getAttributeName(index))) {
                            createdTime = Long.parseLong(parser.getAttributeValue(index));
                        } else if ("time".equals(parser.getAttributeName(index))) {
                            updatedTime = Long.parseLong(parser.getAttributeValue(index));
                        } else if ("remove".equals(parser.getAttributeName(index))) {
                            removeFlag = Boolean.parseBoolean(parser.getAttributeValue(index));
                        }
                    }
                } else if (tagName.equals("way")) {
                    List<Fingerprint> way = this.parseFingerprintWays(parser);
                    // The way is stamped and appended while holding the list's lock, so it enters
                    // the list fully set up.
                    synchronized (this.fingerprintWays) {
                        for (Fingerprint fingerprint : way) {
                            fingerprint.createdTime = createdTime;
                            fingerprint.updatedTime = updatedTime;
                            fingerprint.removed = removeFlag;
                        }
                        this.fingerprintWays.add(way);
                    }
                } else {
                    this.skipElement(parser);
                }
            }
        }
    }

    public void setRegions(List<LocationRegion> regions) {
        this.regions = regions;
    }

    @Override
    public int compareTo(Object other) {
        return this.compareBySortOrder((MapDatabase) other);
    }

    /**
     * Sums distanceMeters over consecutive pairs, passing longitude before latitude. With three
     * nodes the loop adds the distances from 0 to 1 and from 1 to 2 and then breaks when index + 1
     * equals the size. Fewer than two nodes give 0.
     */
    double pathLength(List<SAILS.GeoNode> nodes) {
        int size = nodes.size();
        double total = 0.0D;
        if (size < 2) {
            return 0.0D;
        }
        int index = 0;
        for (SAILS.GeoNode node : nodes) {
            double longitude = node.longitude;
            double latitude = node.latitude;
            index++;
            total += this.distanceMeters(longitude, latitude, nodes.get(index).longitude, nodes.get(index).latitude);
            if (nodes.size() == index + 1) {
                break;
            }
        }

        return total;
    }

    synchronized void beginLoad() {
        ++this.startCount;
    }

    /**
     * Parse errors are printed and the parse stops where it failed. parsedNodes is left holding
     * this document's nodes.
     */
    void parseBoundaryXml(InputStreamReader reader) {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(reader);
            parser.nextTag();
            this.parseDocument(parser, MODE_BOUNDARY);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("XML", "XML file read error!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized void endLoad() {
        ++this.finishCount;
    }

    /**
     * Fills graphNodes and lineStrings; in path mode parsedNodes ends up empty.
     */
    void parsePathXml(InputStreamReader reader) {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(reader);
            parser.nextTag();
            this.parseDocument(parser, MODE_PATH);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("XML", "XML file read error!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized int getStartCount() {
        return this.startCount;
    }

    /**
     * parsedNodes is cleared after region parsing; boundary.xml parses its own nodes again.
     */
    void parseRegionXml(InputStreamReader reader) {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(reader);
            parser.nextTag();
            this.parseDocument(parser, MODE_REGION);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("XML", "XML file read error!");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.parsedNodes = null;
    }

    synchronized int getFinishCount() {
        return this.finishCount;
    }

    /**
     * Reads mode 0 devices and turns each entry with a nonzero typeCode into a Line in
     * magicNodeSet. Both node and way entries are included, and entries with typeCode 0 are left
     * out.
     */
    void parseMagicNodeXml(InputStreamReader reader) {
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(reader);
            parser.nextTag();
            this.parseDocument(parser, 0);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("XML", "XML file read error!");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (SAILS.DeviceConfig config : this.parsedNodes) {
            int typeCode = config.typeCode;
            if (typeCode == 0) {
                continue;
            }
            this.magicNodeSet.add(new Line(typeCode, config.offsetX, config.offsetY, config.macAddress, (float) config.angle, (float) config.height));
        }

        this.parsedNodes = null;
    }

    synchronized boolean isLoadComplete() {
        return this.finishCount == this.startCount;
    }

    FloorMap getManager() {
        return this.manager;
    }

    synchronized boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Drops the fingerprint ways, regions and graph. The match, build, region-lookup and
     * nearestNode methods that iterate these fields need them reloaded first.
     */
    void clearData() {
        this.fingerprintWays = null;
        this.regions = null;
        this.regionsByUuid = new HashMap<>();
        this.graphNodes = null;
    }

    /**
     * With loaded false and the ways gone, the next loadAsync parses the fingerprint files again.
     */
    void unload() {
        this.fingerprintWays = null;
        this.loaded = false;
    }

    /**
     * path.xml has to come first, because assignNodesToRegions needs the graph and the regions
     * from region.xml. Each file is optional, but graphNodes must stay non-null for the assignment
     * step.
     */
    void loadMapFiles() throws FileNotFoundException {
        File dir = new File(this.getManager().dataDir, this.dirName);
        this.dataDir = dir;
        if (dir.isDirectory() && dir.canRead()) {
            File pathFile = new File(dir, "path.xml");
            if (pathFile.exists()) {
                FileInputStream stream = new FileInputStream(pathFile);
                this.parsePathXml(new InputStreamReader(stream));
            }

            File regionFile = new File(dir, "region.xml");
            if (regionFile.exists()) {
                FileInputStream stream = new FileInputStream(regionFile);
                this.parseRegionXml(new InputStreamReader(stream));
            }

            File boundaryFile = new File(dir, "boundary.xml");
            if (boundaryFile.exists()) {
                FileInputStream stream = new FileInputStream(boundaryFile);
                this.parseBoundaryXml(new InputStreamReader(stream));
            }

            this.assignNodesToRegions();
            this.ready = true;
        }
    }

    /**
     * Returns false, and leaves both filters null, when the directory cannot be read. Otherwise it
     * loads the AP lists and then either the index or the map.xml fallback. It returns true once
     * loadMapFiles runs, even if some of its files are missing.
     */
    boolean loadFloorIndex() throws IOException, XmlPullParserException {
        File dir = new File(this.getManager().dataDir, this.dirName);
        this.dataDir = dir;
        if (!dir.isDirectory() || !dir.canRead()) {
            return false;
        }

        if (new File(dir, "aplist.xml").exists()) {
            FileInputStream stream = new FileInputStream(new File(dir, "aplist.xml"));
            this.loadWifiApList(new InputStreamReader(stream));
        }

        this.wifiFilter = new ScanResultFilter();
        for (MacKey key : this.wifiAps) {
            // One rule per known AP, keyed by MAC value and SSID.
            this.wifiFilter.addRule(key.macValue, key.ssid, null, 1);
        }

        if (new File(dir, "btaplist.xml").exists()) {
            FileInputStream stream = new FileInputStream(new File(dir, "btaplist.xml"));
            this.loadBtApList(new InputStreamReader(stream));
        }

        this.beaconFilter = new ResultFilter();
        for (Beacon beacon : this.beacons) {
            this.beaconFilter.addRule(beacon.address, null, 1);
        }

        // index.xml must have a sailsfloor root whose floor children hold read entries (filepath,
        // type) and parameter entries. A parameter is read only from its first attribute.
        File indexFile = new File(dir, "index.xml");
        if (!indexFile.exists()) {
            // Without an index, fall back to the single-map layout.
            if (!new File(dir, "map.xml").exists()) {
                return false;
            }
            this.vectorMapFile = new File(dir, "map.xml");
            this.fingerprintFileName = "rss.xml";
            this.loadMapFiles();
            return true;
        }

        FileInputStream stream = new FileInputStream(indexFile);
        InputStreamReader reader = new InputStreamReader(stream);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, "", "sailsfloor");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("floor")) {
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagName = parser.getName();
                    if (tagName.equals("read")) {
                        String type = null;
                        String filePath = null;
                        for (int index = 0; index < parser.getAttributeCount(); ++index) {
                            if (parser.getAttributeName(index).equals("filepath")) {
                                filePath = parser.getAttributeValue(index);
                            } else if (parser.getAttributeName(index).equals("type")) {
                                type = parser.getAttributeValue(index);
                            }
                        }

                        File file = new File(dir, filePath);
                        // A read entry of any other type is ignored, and the path is resolved
                        // against the floor directory.
                        if (type.equals("vectormap")) {
                            this.vectorMapFile = file;
                        } else if (type.equals("jpgmap")) {
                            this.jpgMapFile = file;
                        } else if (type.equals("fingerprintlist")) {
                            this.fingerprintFileName = filePath;
                        }
                    } else {
                        if (!tagName.equals("parameter")) {
                            this.skipElement(parser);
                            continue;
                        }
                        if (parser.getAttributeCount() != 0) {
                            if (parser.getAttributeName(0).equals("map_orientation")) {
                                this.mapOrientation = Float.parseFloat(parser.getAttributeValue(0));
                            } else if (parser.getAttributeName(0).equals("map_scale")) {
                                this.mapScale = Double.parseDouble(parser.getAttributeValue(0));
                            } else if (parser.getAttributeName(0).equals("map_level")) {
                                this.mapLevel = Integer.parseInt(parser.getAttributeValue(0));
                            } else if (parser.getAttributeName(0).equals("map_center_lon")) {
                                this.centerLon = Double.parseDouble(parser.getAttributeValue(0));
                            } else if (parser.getAttributeName(0).equals("map_center_lat")) {
                                this.centerLat = Double.parseDouble(parser.getAttributeValue(0));
                            } else if (parser.getAttributeName(0).equals("map_rotation")) {
                                this.mapRotation = Float.parseFloat(parser.getAttributeValue(0));
                            }
                        }
                    }
                    // Moves onto the read or parameter element's end tag; skipped elements already
                    // stand there, so the earlier continue avoids this step.
                    parser.nextTag();
                }
                continue;
            }
            this.skipElement(parser);
        }

        this.loadMapFiles();
        return true;
    }

    /**
     * Looks for any file in dataDir whose name contains both "btrss" and "xml"; it returns false
     * when dataDir was never set.
     */
    boolean hasBtrssFile() {
        File dir = this.dataDir;
        boolean found = false;
        if (dir == null) {
            return false;
        }
        for (File file : dir.listFiles()) {
            if (file.getName().contains("btrss") && file.getName().contains("xml")) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Treats each Wi‑Fi fingerprint's stored readings as a scan and predicts against every Wi‑Fi
     * fingerprint, itself included. It keeps the five best estimates and records how far they
     * spread. With N fingerprints this runs N squared predictions.
     */
    void buildWifiFingerprints() {
        this.fingerprints.clear();
        for (List<Fingerprint> way : this.fingerprintWays) {
            if (way.get(0).pendingIndex != 0) {
                continue;
            }
            for (Fingerprint reference : way) {
                List sortedEstimates = new ArrayList<>();
                List<Fingerprint.Estimate> nearest = new ArrayList<>();
                for (List<Fingerprint> otherWay : this.fingerprintWays) {
                    if (otherWay.get(0).pendingIndex != 0) {
                        continue;
                    }
                    for (Fingerprint other : otherWay) {
                        Fingerprint.Estimate estimate = other.weightedPrediction(reference.accessPoints, reference.accessPointRssi);
                        if (estimate.accuracy != Double.MAX_VALUE) {
                            int index = Collections.binarySearch(sortedEstimates, estimate);
                            if (index < 0) {
                                sortedEstimates.add(-index - 1, estimate);
                            }
                        }
                    }
                }

                int count = 0;
                for (Fingerprint.Estimate estimate : (List<Fingerprint.Estimate>) sortedEstimates) {
                    nearest.add(estimate);
                    if (++count == 5) {
                        break;
                    }
                }

                // A reference with fewer than two usable estimates yields no candidate, since the
                // deviation below divides by size minus one.
                if (nearest.size() >= 2) {
                    double bestLatitude = nearest.get(0).latitude;
                    double bestLongitude = nearest.get(0).longitude;
                    double spreadSum = 0.0D;
                    double longitudeSum = 0.0D;
                    double latitudeSum = 0.0D;
                    double bestDistanceSum = 0.0D;
                    for (Fingerprint.Estimate estimate : nearest) {
                        bestDistanceSum += Math.pow(this.distanceMeters(bestLatitude, bestLongitude, estimate.latitude, estimate.longitude), 2.0D);
                        latitudeSum += estimate.latitude;
                        longitudeSum += estimate.longitude;
                    }

                    // Root of the summed squared distances from the best estimate, divided by n -
                    // 1. The best estimate's own term is 0, so distances 0, 3 and 4 give the
                    // square root of 25 / 2, about 3.54.
                    double bestDeviation = Math.sqrt(bestDistanceSum / (nearest.size() - 1));
                    double meanLatitude = latitudeSum / nearest.size();
                    double meanLongitude = longitudeSum / nearest.size();
                    for (Fingerprint.Estimate estimate : nearest) {
                        spreadSum += Math.pow(this.distanceMeters(meanLatitude, meanLongitude, estimate.latitude, estimate.longitude), 2.0D);
                    }

                    // Root mean square distance of the kept estimates from their mean position,
                    // divided by n rather than n - 1.
                    double meanDeviation = Math.sqrt(spreadSum / nearest.size());
                    Fingerprint.Candidate candidate = new Fingerprint.Candidate(reference.latitude, reference.longitude, meanLatitude, meanLongitude, bestDeviation, meanDeviation, nearest);
                    this.fingerprints.add(candidate);
                }
            }
        }
    }

    /**
     * Same procedure as buildWifiFingerprints, restricted to BLE ways and scored with
     * findNeighbors on each reference's beacons and their RSSI values.
     */
    void buildBleFingerprints() {
        this.fingerprints.clear();
        for (List<Fingerprint> way : this.fingerprintWays) {
            if (way.get(0).pendingIndex != 1) {
                continue;
            }
            for (Fingerprint reference : way) {
                List sortedEstimates = new ArrayList<>();
                List<Fingerprint.Estimate> nearest = new ArrayList<>();
                for (List<Fingerprint> otherWay : this.fingerprintWays) {
                    if (otherWay.get(0).pendingIndex != 1) {
                        continue;
                    }
                    for (Fingerprint other : otherWay) {
                        Fingerprint.Estimate estimate = other.findNeighbors(reference.beacons, reference.beaconRssi);
                        if (estimate.accuracy != Double.MAX_VALUE) {
                            int index = Collections.binarySearch(sortedEstimates, estimate);
                            if (index < 0) {
                                sortedEstimates.add(-index - 1, estimate);
                            }
                        }
                    }
                }

                int count = 0;
                for (Fingerprint.Estimate estimate : (List<Fingerprint.Estimate>) sortedEstimates) {
                    nearest.add(estimate);
                    if (++count == 5) {
                        break;
                    }
                }

                if (nearest.size() >= 2) {
                    double bestLatitude = nearest.get(0).latitude;
                    double bestLongitude = nearest.get(0).longitude;
                    double spreadSum = 0.0D;
                    double longitudeSum = 0.0D;
                    double latitudeSum = 0.0D;
                    double bestDistanceSum = 0.0D;
                    for (Fingerprint.Estimate estimate : nearest) {
                        bestDistanceSum += Math.pow(this.distanceMeters(bestLatitude, bestLongitude, estimate.latitude, estimate.longitude), 2.0D);
                        latitudeSum += estimate.latitude;
                        longitudeSum += estimate.longitude;
                    }

                    double bestDeviation = Math.sqrt(bestDistanceSum / (nearest.size() - 1));
                    double meanLatitude = latitudeSum / nearest.size();
                    double meanLongitude = longitudeSum / nearest.size();
                    for (Fingerprint.Estimate estimate : nearest) {
                        spreadSum += Math.pow(this.distanceMeters(meanLatitude, meanLongitude, estimate.latitude, estimate.longitude), 2.0D);
                    }

                    double meanDeviation = Math.sqrt(spreadSum / nearest.size());
                    Fingerprint.Candidate candidate = new Fingerprint.Candidate(reference.latitude, reference.longitude, meanLatitude, meanLongitude, bestDeviation, meanDeviation, nearest);
                    this.fingerprints.add(candidate);
                }
            }
        }
    }

    /**
     * Every graph node inside a region is appended to that region's pathNodes in graph order, so
     * pathNodes.get(0) is the first such node in path.xml. A node inside several regions ends up
     * with the last qualifying region.
     */
    void assignNodesToRegions() {
        for (LocationRegion region : this.regions) {
            for (FloorData.FloorNode node : this.graphNodes) {
                if (region.isInRegion(node.getLongitude(), node.getLatitude())) {
                    if (region.pathNodes == null) {
                        region.pathNodes = new ArrayList<>();
                    }

                    region.pathNodes.add(node);
                    String type = region.type;
                    // Nodes inside boundary, freedom, lock, plaza or parking regions join those
                    // regions' pathNodes, but their region field is not set from them.
                    if (type != null && (type.equals("boundary") || region.type.equals("freedom")
                            || region.type.equals("lock") || region.type.equals("plaza")
                            || region.type.equals("parking"))) {
                        continue;
                    }
                    node.region = region;
                }
            }
        }
    }

    /**
     * Orders AccessPointState by descending score. It never returns 0, so equal scores compare as
     * 1.
     */
    class ReverseScoreComparator implements Comparator<Object> {
        @Override
        public int compare(Object first, Object second) {
            return ((AccessPointState) first).score > ((AccessPointState) second).score ? -1 : 1;
        }
    }

    /**
     * Pairs a stored beacon with one avgPow reading so parseFingerprintWays can order a
     * fingerprint's beacons strongest first.
     */
    class BeaconScore implements Comparable {
        final Beacon beacon;
        final double score;

        BeaconScore(Beacon beacon, double score) {
            this.beacon = beacon;
            this.score = score;
        }

        /**
         * Higher scores sort first, so -40 comes before -65, and equal scores compare as 0.
         */
        public int compareScore(BeaconScore other) {
            double own = this.score;
            double others = other.score;
            if (own > others) {
                return -1;
            }
            if (own == others) {
                return 0;
            }
            return 1;
        }

        @Override
        public int compareTo(Object other) {
            return this.compareScore((BeaconScore) other);
        }
    }

    /**
     * Pairs a known AP with one avgPow reading so parseFingerprintWays can order a fingerprint's
     * APs strongest first.
     */
    class ApScore implements Comparable {
        final MacKey ap;
        final double score;

        ApScore(MacKey ap, double score) {
            this.ap = ap;
            this.score = score;
        }

        public int compareScore(ApScore other) {
            double own = this.score;
            double others = other.score;
            if (own > others) {
                return -1;
            }
            if (own == others) {
                return 0;
            }
            return 1;
        }

        @Override
        public int compareTo(Object other) {
            return this.compareScore((ApScore) other);
        }
    }

    /**
     * Orders Lines by descending id. Equal ids log an error naming the mac and return 0, so the
     * TreeSet keeps the entry that was added first.
     */
    class MagicNodeComparator implements Comparator<Object> {
        @Override
        public int compare(Object first, Object second) {
            Line firstNode = (Line) first;
            long firstMac = firstNode.id;
            long secondMac = ((Line) second).id;
            if (firstMac > secondMac) {
                return -1;
            }
            if (firstMac == secondMac) {
                Log.e("MNDB", "Same MAC Address(" + firstNode.mac + ") is found in Magic Node Data Base, Please check!!");
                return 0;
            }
            return 1;
        }
    }
}
