/*
 * Loads a multi-floor map from floorlist.xml, joins every floor's node graph into one cross-floor
 * routing graph, and answers route and distance queries over it. loadFloors parses floor entries
 * into sorted MapDatabase objects and display labels, then calls buildGraph, which wraps each
 * FloorNode in a MatchedRegion and links neighbours and transfer regions. Route queries snap a
 * position onto the nearest same-floor edge with nearestNode and call PathGraph.link. They then
 * follow next pointers from one endpoint and return null unless the walk reaches the other.
 * lastStart and lastTarget are shared by findPath and findPathFrom and skip relinking when an
 * endpoint repeats; graphNodes and these caches are not synchronized.
 */
package com.fenrovia.engine;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.fenrovia.engine.PathGraph.MatchedRegion;
import com.fenrovia.engine.FloorData.FloorNode;
import com.fenrovia.engine.SAILS.GeoNode;

// multi floor map
class FloorMap
{
	File dataDir = null;
	/**
	 * When true, setFloor appends a new floor instead of selecting an existing one by number.
	 */
	boolean addMode = false;	// default is load exist APs
	String id;
	String name;
	String code;
	/**
	 * Placeholder with id "0" until setFloor selects or creates a real floor.
	 */
	MapDatabase currentFloor = new MapDatabase(this, "0", "initial", "initail", 0);
	List<MapDatabase> floors = new ArrayList<MapDatabase>();
	/**
	 * Filled by buildGraph with every region whose type is "transfer"; findRegion searches only
	 * this list.
	 */
	List<LocationRegion> transferRegions = new ArrayList<LocationRegion>();
	List<MacKey> zones = new ArrayList<MacKey>();
	List<Beacon> beacons = new ArrayList<Beacon>();
	/**
	 * Index 0 is always the "+ FLOOR" entry, so the label at index i + 1 belongs to floors.get(i)
	 * after sorting.
	 */
	List<String> floorLabels = new ArrayList<String>();
	List<Beacon> nearbyBeacons = new ArrayList<Beacon>();
	List<Beacon> removedBeacons = new ArrayList<Beacon>();
	List<Beacon> locationBeacons = new ArrayList<Beacon>();	// beaconlist.xml: Wi-Fi beacons
	List<Beacon> pushBeacons = new ArrayList<Beacon>();	// beaconlist.xml: BTLE beacons
	LongSparseArray<SparseArray<Double>> signalTable = null;

	SparseArray<Double> floorWeights = new SparseArray<Double>();

	long loadTime = System.currentTimeMillis();


	// CAUTION: graphNodes access is NOT SYNCHONIZED
	List<MatchedRegion> graphNodes = new ArrayList<MatchedRegion>();

	/**
	 * Read only through getForcedFloor, which reports null whenever forcedFlag is false.
	 */
	private MapDatabase forcedFloor = null;
	private boolean forcedFlag = false;

	FloorMap(String name, String code)
	{
		this.name = name;
		this.code = code;
		this.floorLabels.add(0, "+ FLOOR");
	}
	
	// Find node in the map
	// INPUT: PathNode.id, floor number
	// OUTPUT: corresponding MatchedRegion (null if not found)
	private MatchedRegion findNode(int s, int f)
	{
		if (graphNodes == null)
			return null;
		
		// Node ids repeat across floors (buildGraph keys them by floor directory name plus id), so
		// the floor number must match as well; the first match wins.
		for (MatchedRegion n : graphNodes)
		{
			if (n.id == s && n.floor.number == f)
				return n;
		}
		return null;
	}

	// floor number to floor label
	public static String floorLabel(int n)
	{
		String ref;	// reference
		int fToI = n;		// floor number "F N" to integer
		// Mapping traced through the branches: -12 gives "B12", -3 gives "B03", 0 gives "Lobby", 5
		// gives "F05", 12 gives "F12"; values from -9 to -1 fall through to the final else.
		if (n <= -10)
		{
			ref = "B";
			fToI = -n;
		}
		else if (n < -10 || n >= 0)
		{
			if (n == 0)
				return "Lobby";
			else if (n < 10 && n > 0)
				ref = "F0";
			else if (n < 10)
				return null;
			else
				ref = "F";
		}
		else
		{
			ref = "B0";
			fToI = -n;
		}
		return ref + Integer.toString(fToI);
	}
	
	/**
	 * Consumes the current element and all its descendants by counting nested start and end tags
	 * until depth is zero, leaving the parser on the matching END_TAG; it must be called on a
	 * START_TAG or it throws IllegalStateException.
	 */
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Linear search by self id; only transfer regions are found, so it gives useful results only
	 * after buildGraph has filled transferRegions.
	 */
	private LocationRegion findRegion(int s)
	{
		if (transferRegions != null && !transferRegions.isEmpty())
			for (LocationRegion r : transferRegions)
				if (r.self == s)
					return r;
		return null;
	}

	// called at the end of loadFloors()
	private void buildGraph()
	{
		// Keys join the floor's dirName with the node id, so node 15 on a floor whose dirName is
		// "2F" becomes "2F15".
		HashMap<String, MatchedRegion> pathNodes = new HashMap<String, MatchedRegion>();	// key: floor name + PathNode.id
		// Transfer regions from all floors are collected first so findRegion can resolve goTo ids
		// on any floor during the edge pass.
		for (MapDatabase f : floors)
			for (LocationRegion r : f.regions)
				if (r.type != null && r.type.equals("transfer"))
					transferRegions.add(r);
		// build nodes;
		for (MapDatabase f : floors)
			for (FloorNode n : f.graphNodes)
			{
				// All nodes on all floors must exist before the edge pass, because neighbour and
				// cross-floor lookups read pathNodes.
				MatchedRegion m = new MatchedRegion(n, f);
				graphNodes.add(m);
				pathNodes.put(f.dirName + String.valueOf(m.id), m);
			}
		// build edges
		for (MapDatabase f : floors)
			for (FloorNode n : f.graphNodes)
			{
				// Never null here, since the node pass inserted this exact key; each FloorNode
				// neighbour becomes a directed link from s.
				MatchedRegion s = pathNodes.get(f.dirName + String.valueOf(n.id));
				for (FloorNode v : n.neighbors)
				{
					MatchedRegion d = pathNodes.get(f.dirName + String.valueOf(v.id));
					s.links.add(d);
				}
				// skip non-transfer regions or transfer regions without links
				if (n.region == null || n.region.type == null || !n.region.type.equals("transfer") || n.region.goToList.isEmpty())
					continue;
				// For each goTo destination, every node of the destination region gets a link back
				// to s, so the edge points from the destination into this transfer node.
				for (int dstID : n.region.goToList)
				{
					LocationRegion dst = findRegion(dstID);
					// Unknown destination ids and regions without path nodes add no links.
					if (dst == null || dst.pathNodes == null)
						continue;
					for (FloorNode v : dst.pathNodes)
					{
						// The lookup uses the destination region's floor name; if it doesn't match
						// the dirName used in the node pass, d is null and the link is skipped.
						MatchedRegion d = pathNodes.get(dst.getFloorName() + String.valueOf(v.id));
						if (d != null)
							d.links.add(s);
					}
				}
			}
	}

	// distance between two points divided by the scale of the given floor
	double distanceOnFloor(double lon1, double lat1, double lon2, double lat2, int f)
	{
		// The first floor whose number equals f supplies the scale; if none matches, s stays 0 and
		// the double division yields Infinity (or NaN when d is also 0) instead of throwing.
		double d = SAILSLocationManager.vincentyDistance(lon1, lat1, lon2, lat2);
		double s = 0;
		for (MapDatabase r : floors)
		{
			if (r.number == f)
			{
				s = r.mapScale;
				break;
			}
		}
		return d / s;
	}

	// estimate path length by accumulating distances between consecutive geos on the same floor
	// segments between different floors are ignored
	double pathLength(List<GeoNode> path)
	{
		// i always indexes the element after n, and the loop stops after the last pair. For floors
		// [1,1,2,2] it adds segments 0-1 and 2-3 and skips the 1-2 floor change.
		int pathSize = path.size();
		if (pathSize < 2)
			return 0;
		double pathLength = 0;
		int i = 0;
		for (GeoNode n : path)
		{
			i++;
			if (path.get(i).floornumber == n.floornumber)
				pathLength += distanceOnFloor(n.longitude, n.latitude, path.get(i).longitude, path.get(i).latitude, n.floornumber);
			if (i == path.size() - 1)
				break;
		}
		return pathLength;
	}
	
	int setFloor(int f, String shortname, String desc)
	{
		// New floors get id "0". After sorting, labels are rebuilt, and the return value is the
		// label index (position + 1) of the floor whose dirName equals shortname, or 0. Example:
		// sorted [B01, new, F02] returns 2.
		if (addMode)
		{
			MapDatabase newFR = new MapDatabase(this, "0", shortname, desc, f);
			newFR.reset();
			floors.add(newFR);
			currentFloor = newFR;
			Collections.sort(floors);
			floorLabels.clear();
			floorLabels.add(0, "+ FLOOR");
			int ret = 0, i = 0;
			for (MapDatabase fr : floors)
			{
				if (fr.description != null && !fr.description.isEmpty())
					floorLabels.add(floorLabel(fr.number) + "   " + fr.description);
				else
					floorLabels.add(floorLabel(fr.number));
				if (fr.dirName.equals(shortname))
					ret = i + 1;
				i++;
			}
			return ret;
		}
		int ret = 0;
		// Without add mode, selects, resets and unloads the floor numbered f and returns 1, or
		// returns 0 if none matches; if several share the number, the last becomes currentFloor.
		for (MapDatabase fr : floors)
		{
			if (fr.number == f)
			{
				currentFloor = fr;
				fr.reset();
				currentFloor.unload();
				ret = 1;
			}
		}
		return ret;
	}
	
	// Parse a beacon element and its tags
	Beacon parseBeacon(XmlPullParser parser) throws IOException, XmlPullParserException
	{	
		String ssid = null;
		String macWifi = null;
		int rssi = 0;	// Wi-Fi
		String uuid = null, major = null, minor = null;
		int apower = 0, btleRSSI = 0;	// Beacon and BTLE
		String btleMAC = null;
		String btleName = null;
		long id = 0, idWifi = 0, btleID = 0, time = 0;
		double longitude = 0, latitude = 0;
		int beaconType = 0;
		MapDatabase f = null;
		String prefix = null;	// iBeacon
		String store_link = null;
		String push_link = null;
		String push_name = null;
		boolean remove = false;
		// Only id, lat and lon are read from the beacon's own start tag; other attributes are
		// ignored.
		for (int i = 0; i < parser.getAttributeCount(); ++i)
		{
			if (parser.getAttributeName(i).equals("id"))
				id = Long.parseLong(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("lat"))
				latitude = Double.parseDouble(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("lon"))
				longitude = Double.parseDouble(parser.getAttributeValue(i));
		}
		// Each "tag" child holds its key in attribute 0 and its value in attribute 1, matched
		// without case. Unknown keys are ignored, and a malformed number throws
		// NumberFormatException out of this method.
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			if (parser.getName().equals("tag") && parser.getAttributeCount() > 0)
			{
				if (parser.getAttributeValue(0).equalsIgnoreCase("BEACON_TYPE"))
					beaconType = Integer.parseInt(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("MAC_WIFI"))
					macWifi = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("ID_WIFI"))
					idWifi = Long.parseLong(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("WIFI_SSID"))
					ssid = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("POW_WIFI"))
					rssi = Integer.parseInt(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("MAC_BTLE"))
					btleMAC = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("ID_BTLE"))
					btleID = Long.parseLong(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("NAME_BTLE"))
					btleName = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("POW_BTLE"))
					btleRSSI = Integer.parseInt(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("STORE_LINK"))
					store_link = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("PUSH_LINK"))
					push_link = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("PUSH_NAME"))
					push_name = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("IBEACON_PREFIX"))
					prefix = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("IBEACON_UUID"))
					uuid = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("IBEACON_MAJOR"))
					major = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("IBEACON_MINOR"))
					minor = parser.getAttributeValue(1);
				else if (parser.getAttributeValue(0).equalsIgnoreCase("IBEACON_1MTXPOWER"))
					apower = Integer.parseInt(parser.getAttributeValue(1));
				else if (parser.getAttributeValue(0).equalsIgnoreCase("FLOOR"))
				{
					// Resolved against floors already loaded, so beacons must be parsed after
					// loadFloors; an unknown number leaves f null.
					int floor = Integer.parseInt(parser.getAttributeValue(1));
					for (MapDatabase fr : floors)
					{
						if (fr.number == floor)
						{
							f = fr;
							break;
						}
					}
				}
				else if (parser.getAttributeValue(0).equalsIgnoreCase("TIME"))
				{
					time = Long.parseLong(parser.getAttributeValue(1));
				}
				else if (parser.getAttributeValue(0).equalsIgnoreCase("REMOVE"))
				{
					remove = Boolean.parseBoolean(parser.getAttributeValue(1));
				}
				// Moves to the tag's closing tag so the loop's next() continues with the following
				// sibling.
				parser.nextTag();
			}
			else
				skipElement(parser);
		}
		Beacon b = new Beacon();
		if (store_link != null)
			b.store_link = store_link;
		if (push_link != null)
			b.push_link = push_link;
		if (push_name != null)
			b.push_name = push_name;
		// The iBeacon frame is built only when IBEACON_PREFIX was given; uuid, major and minor may
		// still be null.
		if (prefix != null)
		{
			Beacon.BeaconFrame t = new Beacon.BeaconFrame(prefix, uuid, major, minor, apower);
			b.frame = t;
		}
		// Type 1 needs a nonzero ID_WIFI, type 2 a nonzero ID_BTLE, and type 3 both; anything else
		// returns null. Example: BEACON_TYPE 2 without ID_BTLE leaves btleID 0 and gives null.
		if (beaconType == 1 && idWifi != 0)	// Wi-Fi
		{
			b.id = id;
			b.longitude = longitude;
			b.latitude = latitude;
			b.floor = f;
			b.wifiMac = macWifi;
			b.wifiId = idWifi;
			b.wifiSsid = ssid;
			b.wifiPower = rssi;
			b.beaconType = beaconType;
			b.time = time;
			b.removed = remove;
			return b;
		}
		else if (beaconType == 2 && btleID != 0)	// BTLE
		{
			b.id = id;
			b.longitude = longitude;
			b.latitude = latitude;
			b.floor = f;
			b.btleMac = btleMAC;
			b.btleId = btleID;
			b.btleName = btleName;
			b.btlePower = btleRSSI;
			b.beaconType = beaconType;
			b.time = time;
			b.removed = remove;
			return b;
		}
		else if (beaconType == 3 && btleID != 0 && idWifi != 0)	// Wi-Fi and BTLE
		{
			b.id = id;
			b.longitude = longitude;
			b.latitude = latitude;
			b.floor = f;
			b.wifiMac = macWifi;
			b.wifiId = idWifi;
			b.wifiSsid = ssid;
			b.wifiPower = rssi;
			b.btleMac = btleMAC;
			b.btleId = btleID;
			b.btleName = btleName;
			b.btlePower = btleRSSI;
			b.beaconType = beaconType;
			b.time = time;
			b.removed = remove;
			return b;
		}
		else
			return null;
	}

	// node (graph) of the parent region
	MatchedRegion nearestNode(double lon, double lat, int f)
	{
		// Finds the closest point on any edge between two same-floor nodes, treating longitude and
		// latitude as plane coordinates for the projection and using Vincenty distance for
		// comparisons.
		double d=Double.MAX_VALUE,t1,t2;
		MatchedRegion r = null, n = null, m = null;
		
		// have visited neighbors
		HashMap<MatchedRegion, HashMap<MatchedRegion, MatchedRegion> > v = new HashMap<MatchedRegion, HashMap<MatchedRegion, MatchedRegion>>();
		for (MatchedRegion o : graphNodes)
		{
			if (o.floor.number != f)
				continue;
			for (MatchedRegion e : o.links)
			{
				if (e.floor.number != f)
					continue;
				// v.get(x) holds the nodes already paired with x, so an edge seen as o to e is
				// skipped when met again as e to o.
				HashMap<MatchedRegion, MatchedRegion> memo = v.get(e);
				if (memo == null)
				{
					memo = new HashMap<MatchedRegion, MatchedRegion>();
					v.put(e, memo);
				}
				if (memo.get(o) != null)
					continue;
				// o <---> e				
				double o_y = o.getLatitude();
				double e_y = e.getLatitude();
				double o_x = o.getLongitude();
				double e_x = e.getLongitude();
				// Projects (lon, lat) onto the line through o and e: a is its slope and b the
				// intercept of the perpendicular through the point. Example: o=(0,0), e=(2,2),
				// point (2,0) gives a=1, b=2, projection (1,1).
				double a = (e_y - o_y) / (e_x - o_x);
				double b = lat + 1 / a * lon;
				double ly = o_y - a * o_x;
				ly /= (1 + a * a);
				ly += a * a * b / (1 + a * a);
				// Horizontal and vertical edges make a zero or infinite slope, so their projection
				// is set directly.
				if (e_y == o_y)
					ly = o_y;
				else if (o_x == e_x)
					ly = lat;
				double lx = -(ly - b) * a;
				if (e_y == o_y)
					lx = lon;
				else if (o_x == e_x)
					lx = o_x;
				t1 = SAILSLocationManager.vincentyDistance(lon, lat, o_x, o_y);
				t2 = SAILSLocationManager.vincentyDistance(lon, lat, e_x, e_y);
				double small = t1 > t2 ? t2 : t1;
				// use the distance to the projected point unless it lies outside the segment
				if (!((lx > o_x && lx > e_x) || (lx < o_x && lx < e_x) || (ly < o_y && ly < e_y) || (ly > o_y && ly > e_y)))
					small = SAILSLocationManager.vincentyDistance(lon, lat, lx, ly);
				if (small < d)
				{
					// n becomes the nearer endpoint and m the farther; r is always placed at (lx,
					// ly), even when an endpoint distance won.
					if (t1 > t2)
					{
						n = e;
						m = o;
					}
					else
					{
						n = o;
						m = e;
					}
					r = new MatchedRegion(new FloorNode(0, lx, ly), o.floor);
					d = small;
				}
				memo = v.get(o);
				if (memo == null)
				{
					memo = new HashMap<MatchedRegion, MatchedRegion>();
					v.put(o, memo);
				}
				memo.put(e, o);
			}
		}
		// Null when the floor has no edge with both ends on it.
		if (r == null)
			return null;
		// Callers read next to get the nearer real node; r itself is never added to graphNodes.
		r.next = n;
		r.links.add(n);
		r.links.add(m);
		return r;
	}
	
	public String getName()
	{
		return name;
	}
	
	// NOTICE:
	// Direction is NOT FILLED in
	private List<GeoNode> lastPath;
	private boolean pathCached = false;
	List<GeoNode> findPath(double longitude, double latitude, MapDatabase end, LocationRegion target)
	{
		if (end == null)
			return null;
		MatchedRegion start = null;
		// preprocess the destination, link to a new graph generated on parent region-based-graph
		start = target.pathResolved ? target.matchedRegion : null;
		if (!target.pathResolved)
		{
			if (target.pathNodes == null || target.pathNodes.size() == 0)
			{
				// the target has empty graph OR non-exist target set
				target.matchedRegion = nearestNode(target.centerLongitude, target.centerLatitude, target.getFloorNumber());
				if (target.matchedRegion == null)
					return null;
				target.matchedRegion = target.matchedRegion.next;
				target.pathResolved = true;
				start = target.matchedRegion;
			}
			else
				start = findNode(target.pathNodes.get(0).id, target.getFloorNumber());
		}
		// END preprocess
		MatchedRegion stop = nearestNode(longitude, latitude, end.number);	// nearest point on the graph to the given position
		if (stop == null)
			return null;
		// stop is the projected point, which is not part of graphNodes, so linking uses its nearer
		// real node.
		MatchedRegion stop_bening = stop.next;
		if (start == null)
			return null;
		// clean the "target" and start searching
		if (stop_bening != lastTarget)
		{
			PathGraph.link(graphNodes, stop_bening, start, false);
			lastTarget = stop_bening;
			lastStart = null;
		}
		List<GeoNode> path = new ArrayList<GeoNode>();
		// The walk runs from the target node towards the user; it counts only if it ends at
		// stop_bening, otherwise the method returns null.
		while (true)
		{
			GeoNode t = new GeoNode(start.getLongitude(), start.getLatitude());
			t.floornumber = start.floor.number;
			t.floorname = start.floor.dirName;
			t.floorDesc = start.floor.description;
			t.BelongsRegion = start.belongsRegion;
			path.add(t);
			MatchedRegion next = start.next;
			if (next == null)
				break;
			start = next;
		}
		if (start != stop_bening)
			return null;
		GeoNode t = new GeoNode(stop.getLongitude(), stop.getLatitude());
		t.floornumber = stop.floor.number;
		t.floorname = stop.floor.dirName;
		t.floorDesc = stop.floor.description;
		t.BelongsRegion = stop.belongsRegion;
		path.add(t);
		// otherwise there's a valid path found
		// CHECK THREAD SAFE!
		List<GeoNode> copyPath = new ArrayList<GeoNode>(path);
		// Drops leading points while both a point and its successor lie inside the target, keeping
		// the last inside point. Example: [in,in,in,out] removes 0 and 1. Indexing the copy keeps
		// indices stable while path shrinks.
		if (copyPath.size() >= 2)
		{
			int lenCopyPath = copyPath.size();
			int i = 0;
			while (i <= lenCopyPath - 2 && target.isInRegion(copyPath.get(i).longitude, copyPath.get(i).latitude))
			{
				// find an OUT vertex
				if (target.isInRegion(copyPath.get(i+1).longitude, copyPath.get(i+1).latitude))
				{
					path.remove(copyPath.get(i));
					i++;
				}
				else
					break;
			}
		}
		lastPath = path;
		pathCached = true;
		return path;
	}
	
	List<GeoNode> findPathWithin(double longitude, double latitude, MapDatabase end, LocationRegion target, boolean useOutline)
	{
		// ignoreNear is false, so the caller's raw position always starts the path.
		return findPathFrom(longitude, latitude, end, target, useOutline, false);
	}
	
	/**
	 * Endpoints last passed to PathGraph.link; null forces the next call to relink.
	 */
	MatchedRegion lastStart = null;
	MatchedRegion lastTarget = null;
	/**
	 * Builds the route from the caller's position to the target node, the reverse of findPath's
	 * direction.
	 */
	public List<GeoNode> findPathFrom(double longitude, double latitude, MapDatabase end, LocationRegion target, boolean useOutline, boolean ignoreNear)
	{
		if (end == null || target == null)
			return null;
		MatchedRegion start = null;
		// preprocess the destination, link to a new graph generated on parent region-based-graph
		start = target.pathResolved ? target.matchedRegion : null;
		if (!target.pathResolved)
		{
			if (target.pathNodes == null || target.pathNodes.size() == 0)
			{
				// the target has empty graph OR non-exist target set
				target.matchedRegion = nearestNode(target.centerLongitude, target.centerLatitude, target.getFloorNumber());
				if (target.matchedRegion == null)
					return null;
				target.matchedRegion = target.matchedRegion.next;
				target.pathResolved = true;
				start = target.matchedRegion;
			}
			else
				start = findNode(target.pathNodes.get(0).id, target.getFloorNumber());
		}
		// END preprocess
		MatchedRegion stop = nearestNode(longitude, latitude, end.number);	// nearest point on the graph to the given position
		if (stop == null)
			return null;
		// Relinks only when the target node changed. When the position equals the target centre
		// exactly, lastStart stays null so the next call relinks; otherwise start is cached.
		if (start != lastStart)
		{
			PathGraph.link(graphNodes, start, stop.next, useOutline);
			lastTarget = null;
			if (!(target.getCenterLatitude() != latitude || target.getCenterLongitude() != longitude))
			{
				if (!(target.getCenterLatitude() != latitude || target.getCenterLongitude() != longitude))
					lastStart = null;
			}
			else
				lastStart = start;
		}
		List<GeoNode> path = new ArrayList<GeoNode>();
		GeoNode firstPoint = new GeoNode(longitude, latitude);
		firstPoint.floornumber = end.number;
		firstPoint.floorname = end.dirName;
		firstPoint.floorDesc = end.description;
		// stop.links holds both endpoints of the matched edge, so if the node after the nearer
		// endpoint is the other endpoint, the path goes straight there without doubling back.
		if (stop.next != null && stop.links.contains(stop.next.next))
			stop.next = stop.next.next;
		// With ignoreNear, the raw position is left out when it lies within 14 units of the
		// snapped point, in distanceOnFloor's scaled units; a distance of 10 omits it.
		if (!ignoreNear || distanceOnFloor(firstPoint.longitude, firstPoint.latitude, stop.getLongitude(),
				stop.getLatitude(), firstPoint.floornumber) > 14)
			path.add(firstPoint);
		while (true)
		{
			GeoNode t = new GeoNode(stop.getLongitude(), stop.getLatitude());
			t.floornumber = stop.floor.number;
			t.floorname = stop.floor.dirName;
			t.floorDesc = stop.floor.description;
			t.BelongsRegion = stop.belongsRegion;
			path.add(t);
			MatchedRegion next = stop.next;
			if (next == null)
				break;
			stop = next;
		}
		// The walk must end at the target node, otherwise no route exists and null is returned.
		if (stop != start)
			return null;
		// otherwise there's a valid path found
		// CHECK THREAD SAFE!
		List<GeoNode> copyPath = new ArrayList<GeoNode>(path);
		if (copyPath.size() >= 2)
		{
			int lenCopyPath = copyPath.size();
			int i = lenCopyPath - 1;
			// Drops trailing points while both a point and its predecessor lie inside the target,
			// keeping the first inside point. Example: [out,in,in,in] removes 3 and 2.
			while (i >= 1 && target.isInRegion(copyPath.get(i).longitude, copyPath.get(i).latitude))
			{
				// find an OUT vertex
				if (target.isInRegion(copyPath.get(i-1).longitude, copyPath.get(i-1).latitude))
				{
					path.remove(copyPath.get(i));
					i--;
				}
				else
					break;
			}
		}
		lastPath = path;
		pathCached = true;
		return path;
	}

	void setForcedFloor(MapDatabase f)
	{
		forcedFloor = f;
		forcedFlag = true;
	}
	
	boolean loadFloors(File dir) throws IOException, XmlPullParserException
	{
		// Returns false for an unreadable directory or a missing floorlist.xml; XML and I/O errors
		// are thrown instead.
		if (!dir.isDirectory() || !dir.canRead())
			return false;
		File desc_file = new File(dir, "floorlist.xml");
		if (!desc_file.exists())
			return false;
		FileInputStream is = new FileInputStream(desc_file);
		InputStreamReader isr=new InputStreamReader(is);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(isr);
		parser.nextTag();
		// The root element must be FloorList, or require throws XmlPullParserException.
		parser.require(XmlPullParser.START_TAG, "", "FloorList");
		String id, name = null, desc = null;
		int floorNumber = 0;
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String tag = parser.getName();
			if (tag.equals("floor"))
			{
				MapDatabase r = null;
				// Defaults are reset for each floor element; a floor with id "0" or no name is
				// skipped.
				id = "0";
				name = null;
				desc = null;
				floorNumber = 0;
				for (int i = 0; i < parser.getAttributeCount(); ++i)
				{
					if (parser.getAttributeName(i).equals("id"))
						id = parser.getAttributeValue(i);
					else if (parser.getAttributeName(i).equals("number"))
						floorNumber = Integer.parseInt(parser.getAttributeValue(i));
					else if (parser.getAttributeName(i).equals("desc"))
						desc = parser.getAttributeValue(i);
					else if (parser.getAttributeName(i).equals("name"))
						name = parser.getAttributeValue(i);
				}
				if (!id.equals("0") && name != null)
					r = new MapDatabase(this, id, name, desc, floorNumber);
				if (r != null)
				{
					floors.add(r);
					// Region maps from all floors are merged; a later floor overwrites an earlier
					// entry with the same key.
					regionsByName.putAll(r.regionsByUuid);
				}
				parser.nextTag();
			}
			else
				skipElement(parser);
		}
		// Sorting before building labels keeps label order in step with floors. The graph is built
		// last because it needs every floor loaded.
		Collections.sort(floors);
		for (MapDatabase fr : floors)
		{
			if (fr.description != null && !fr.description.isEmpty())
				floorLabels.add(floorLabel(fr.number) + "   " + fr.description);
			else
				floorLabels.add(floorLabel(fr.number));
		}
		buildGraph();
		return true;
	}
	
	// estimate path length by accumulating distances between geos
	// This method stops at the first change of floor in the path
	double pathLengthSameFloor(List<GeoNode> path)
	{
		// Same pairing as pathLength but stops at the first floor change: for floors [1,1,2,2]
		// only segment 0-1 is counted.
		int pathSize = path.size();
		if (pathSize < 2)
			return 0;
		double pathLength = 0;
		int i = 0;
		for (GeoNode n : path)
		{
			i++;
			if (path.get(i).floornumber == n.floornumber)
				pathLength += distanceOnFloor(n.longitude, n.latitude, path.get(i).longitude, path.get(i).latitude, n.floornumber);
			else
				break;
			if (i == path.size() - 1)
				break;
		}
		return pathLength;
	}
	
	// Find the nearest node (graph) of the FLOOR
	@Deprecated
	MatchedRegion findNearestNode(double lon, double lat, int f)
	{
		// Compares distances to nodes only, not to edges; on a tie the first node in graphNodes is
		// kept.
		double d=Double.MAX_VALUE,t;
		MatchedRegion n = null;
		for (MatchedRegion o : graphNodes)
		{
			if (o.floor.number != f)
				continue;
			t = SAILSLocationManager.vincentyDistance(lon, lat, o.getLongitude(), o.getLatitude());
			if (t < d)
			{
				n = o;
				d = t;
			}
		}
		return n;
	}
	
	MapDatabase getForcedFloor()
	{
		if (!forcedFlag)
			return null;
		return forcedFloor;
	}
	
	void removeFloor(int n)
	{
		// The iterator's remove deletes every floor numbered n while looping without a
		// ConcurrentModificationException.
		Iterator<MapDatabase> it = floors.iterator();
		while (it.hasNext())
		{
			if (it.next().number == n)
				it.remove();
		}
	}
	
	void clearForcedFloor()
	{
		forcedFloor = null;
		forcedFlag = false;
	}
	
	void clearFloors()
	{
		floors.clear();
	}
	
	/**
	 * Filled by loadFloors from each floor's regionsByUuid, keyed as in those maps.
	 */
	HashMap<String, LocationRegion> regionsByName = new HashMap<String, LocationRegion>();
}
