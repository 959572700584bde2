/*
 * Adds a navigation layer to MapView. A road-network XML file is parsed into FloorNode objects,
 * and its way references link those nodes as neighbors. The map's overlay regions are turned into
 * LocationRegion objects, which are sorted into a navigation list and a labeled list. Each
 * map-loading override calls buildRegions after the superclass loads; it ends by attaching each
 * parsed node inside a navigation region to that region's pathNodes, so nodes loaded afterwards
 * stay unattached until the next rebuild. Taps and long presses are projected to geographic points
 * and hit-tested against the region lists, and export methods write regions and render styles back
 * to XML.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

class MREMapView extends MapView {
    /**
     * Road-network nodes from the last parse. parseOsm replaces this list, and findNodeById and
     * assignNodesToRegions read it, so a way reference can only link nodes already added here.
     */
    List<FloorData.FloorNode> nodes = new ArrayList<>();
    /**
     * Regions that are highlighted or labeled #ZONE. buildRegions rebuilds this list, and it feeds
     * long-click hit tests, node assignment and both network exports.
     */
    List<LocationRegion> naviRegions = new ArrayList<>();
    /**
     * Regions whose style name passes the check in buildRegions; only these are hit-tested on a
     * plain click. A region can be in this list and in naviRegions at the same time.
     */
    public List<LocationRegion> labeledRegions = new ArrayList<>();
    static char[] emptyCharsA = {};
    static char[] emptyCharsB = {};
    
    MREMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    /**
     * Linear scan, so resolving each way reference costs time proportional to the node count. When
     * ids repeat, the first match wins; it returns null when no node has the id.
     */
    private FloorData.FloorNode findNodeById(int id) {
        if (nodes == null)
            return null;
        for (FloorData.FloorNode n : nodes) {
            if (n.id == id) return n;
        }
        return null;
    }
    
    /**
     * The parser must be on the root start tag. Resets nodeList and nodes, so a second parse drops
     * the earlier network. Children are handled in document order, which matters because parseWay
     * can link only nodes added by earlier node elements. Any other element is skipped whole.
     */
    private void parseOsm(XmlPullParser parser) throws IOException, XmlPullParserException {//解析xml文件节点
        nodeList = new ArrayList<>();
        nodes = new ArrayList<>();
        
        parser.require(XmlPullParser.START_TAG, "", "");//解析当前节点
        // The loop ends at the root's END_TAG, so each child handler must consume its own element
        // through its end tag, or the loop would stop early.
        while (parser.next() != XmlPullParser.END_TAG) {//非结尾节点
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("node")) {//解析node
                FloorData.FloorNode node = parseRenderTheme(parser);
                nodes.add(node);
            } else {
                if (name.equals("way")) {//解析way标签
                    parseWay(parser);
                } else {
                    skip(parser);
                }
            }
        }
    }
    
    /**
     * Builds one FloorNode from the current element's attributes and consumes the element through
     * its END_TAG. A missing attribute leaves id, longitude or latitude at 0. A non-numeric value
     * throws NumberFormatException, which parseXml does not catch.
     */
    private FloorData.FloorNode parseRenderTheme(XmlPullParser parser) throws IOException, XmlPullParserException {//解析node标签
        FloorData.FloorNode node;
        int id = 0;
        double longitude = 0;
        double latitude = 0;
        
        for (int i = 0; i < parser.getAttributeCount(); i++) {//检查node标签属性，读取id、经度和纬度
            if (parser.getAttributeName(i).equals("")) {
                id = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equals("lon")) {
                longitude = Double.parseDouble(parser.getAttributeValue(i));
            } else if (parser.getAttributeName(i).equals("lat")) {
                latitude = Double.parseDouble(parser.getAttributeValue(i));
            }
        }
        
        while (parser.next() != XmlPullParser.END_TAG) {//遍历所有子节点
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Nested elements inside a node are discarded whole, so only the id and coordinates
            // survive.
            skip(parser);  //遇到就跳过
        }
        
        node = new FloorData.FloorNode(id, longitude, latitude);
        return node;
    }
    
    /**
     * Links consecutive node references within one way in both directions, forming a chain. Refs
     * 5, 7, 9 give edges 5-7 and 7-9, each added to both nodes' neighbors. Child elements with
     * other names are skipped.
     */
    private void parseWay(XmlPullParser parser) throws IOException, XmlPullParserException {
        FloorData.FloorNode source = null;//临时变量
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("")) {
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    if (parser.getAttributeName(i).equals("ref")) {
                        //建立边，应该应用到原属FloorNode的Neighbor中
                        FloorData.FloorNode node = findNodeById(Integer.parseInt(parser.getAttributeValue(i)));
                        if (source != null && node != null) {
                            source.neighbors.add(node);
                            node.neighbors.add(source);
                        }
                        // Set even when the lookup returned null, so an unknown ref breaks the
                        // chain. With refs 5, 99 (absent), 7, no edge joins 5 and 7.
                        source = node;//记录上一个点
                    }
                }
                // Moves to the reference element's own end tag, so the outer loop's next() reaches
                // the following sibling. This relies on the reference element having no children.
                parser.nextTag();
            } else {
                skip(parser);
            }
        }
    }
    
    /**
     * Rebuilds both region lists from regionList on every call, discarding earlier LocationRegion
     * objects and their pathNodes. Optional fields are copied only when the overlay value is
     * non-null; priority is copied only when it is not Integer.MAX_VALUE. Otherwise LocationRegion
     * keeps its own defaults.
     */
    private void buildRegions() {//将Overlay2区域转换为LocationRegion
        naviRegions = new ArrayList<>();
        labeledRegions = new ArrayList<>();
        // With no overlays, both lists stay empty and node assignment is skipped.
        if (regionList.size() == 0) return;
        for (Overlay2 r : regionList) {
            LocationRegion region = new LocationRegion();
            // Overlay names must parse as long. A non-numeric name throws NumberFormatException
            // out of buildRegions and out of the map-loading override that called it.
            region.id = Long.parseLong(r.name);
            region.renderName = r.getStyle().name;
            region.navi = r.highlighted;
            region.show_label = r.clickable;
            region.show_region = r.visible;
            region.reverse_enable = r.draggable;
            region.label = r.getLabel();

            // Boundary vertices are copied in overlay order, and the exports later rely on that
            // order to number nodes.
            for (GeoPoint point : r.getGeoPoints()) {
                SAILS.GeoNode node = new SAILS.GeoNode(point.longitude, point.latitude);
                region.mBoundaryVertexList.add(node);
            }
            region.setVertexList(region.mBoundaryVertexList);
            region.fusionCoefficient = r.rotation;
            region.level = r.level;
            region.order = r.order;
            region.stack = r.zIndex;
            if (r.url != null) {
                region.url = r.url;
            }
            if (r.extraInfo != null) {
                region.uuid = r.extraInfo;
            }
            if (r.snippet != null) {
                region.chinese_t = r.snippet;
            }
            if (r.subtitle != null) {
                region.chinese_s = r.subtitle;
            }
            if (r.iconName != null) {
                region.english = r.iconName;
            }
            if (r.groupName != null) {
                region.japanese = r.groupName;
            }
            if (r.category != null) {
                region.type = r.category;
            }
            if (r.color != null) {
                region.subtype = r.color;
            }
            if (r.priority != Integer.MAX_VALUE) {
                region.self = r.priority;
            }
            // Ids are appended one by one, so goToList keeps overlay order and any duplicates.
            if (!r.extraIds.isEmpty()) {
                for (Integer id : r.extraIds) {
                    region.goToList.add(id);
                }
            }
            if (r.shape != null) {
                region.icon_sails = r.shape;
            }
            if (r.code != null) {
                region.title = r.code;
            }
            if (r.note != null) {
                region.show_3d_height = r.note;
            }
            if (r.sourceUrl != null) {
                region.panorama = r.sourceUrl;
                region.angle = r.scale;
            }
            // List membership is decided independently here and at the style-name check below, so
            // a region can end up in both lists, one of them or neither.
            if (r.highlighted || r.label.equals("#ZONE")) {
                naviRegions.add(region);
            }
            if (!r.getStyle().name.equals("")) {
                labeledRegions.add(region);
            }
        }
        // Must run after the loop has filled naviRegions, because it walks that list.
        assignNodesToRegions();
    }
    
    /**
     * Builds the region's bounding box from its boundary vertices. It then gets the visible box at
     * each integer zoom from 22 down to 0 and returns the first, highest zoom whose box contains
     * the region. Returns 0 for a null region. A region with no vertices leaves boundingBox null,
     * and the first comparison throws NullPointerException.
     */
    float calculateFitZoom(LocationRegion region) {
        if (region == null) return 0;
        BoundingBox boundingBox = null;
        for (SAILS.GeoNode node : region.mBoundaryVertexList) {
            if (boundingBox == null) {
                boundingBox = new BoundingBox(node.latitude, node.longitude, node.latitude, node.longitude);
            } else {
                double minLatitude = boundingBox.minLatitude, maxLatitude = boundingBox.maxLatitude;
                double minLongitude = boundingBox.minLongitude, maxLongitude = boundingBox.maxLongitude;
                if (node.latitude < boundingBox.minLatitude)
                    minLatitude = node.latitude;
                if (node.latitude > boundingBox.maxLatitude)
                    maxLatitude = node.latitude;
                if (node.longitude < boundingBox.minLongitude)
                    minLongitude = node.longitude;
                if (node.longitude > boundingBox.maxLongitude)
                    maxLongitude = node.longitude;
                // The box is rebuilt instead of mutated. Vertices (lat 30.1, lon 120.5) and then
                // (30.3, 120.2) give lat 30.1 to 30.3 and lon 120.2 to 120.5.
                boundingBox = new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
            }
        }
        
        // 从最大缩放级别向下查找第一个能完整包含区域的级别，找不到时为-1
        float fitZoom;
        for (fitZoom = 22; fitZoom >= 0; fitZoom -= 1) {
            // The visible box is centred on the region's own centre, not the current map centre,
            // so the result is the zoom to use once the map is centred on the region.
            BoundingBox rangeBox = getMapViewPosition().getBoundingBox(region.getCenterLatitude(), region.getCenterLongitude(), fitZoom);
            // Comparisons are strict, so a region that exactly touches the visible box's edge does
            // not fit at that zoom.
            if (boundingBox.minLatitude > rangeBox.minLatitude && boundingBox.maxLatitude < rangeBox.maxLatitude &&
                    boundingBox.minLongitude > rangeBox.minLongitude && boundingBox.maxLongitude < rangeBox.maxLongitude) {
                break;
            }
        }
        return fitZoom;
    }
    
    /**
     * Serializes renderList into a rendertheme XML string, one render element per style, indented
     * with tabs and ending lines with CRLF. It changes no zoom or view state. The level and
     * max-level attributes take strokeWidth and textSize, and text-level and text-max-level take
     * offsetX and offsetY, so any reader must map them back the same way.
     */
    String fitZoomToBoundary() throws IOException {//生成rendertheme xml数据
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter xmlData = new StringWriter();
        xmlSerializer.setOutput(xmlData);
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.text("\r\n");
        xmlSerializer.startTag("", "rendertheme");
        xmlSerializer.text("\r\n");
        
        if (renderList.size() != 0) {
            for (Overlay2.OverlayStyle overlayStyle : renderList) {
                xmlSerializer.text("\t");
                xmlSerializer.startTag("", "render");
                xmlSerializer.attribute("", "name", overlayStyle.name);
                xmlSerializer.attribute("", "level", Double.toString(overlayStyle.strokeWidth));
                xmlSerializer.attribute("", "max-level", Double.toString(overlayStyle.textSize));
                if (overlayStyle.fillPaint != null) {
                    xmlSerializer.attribute("", "fill", "#" + String.format("", overlayStyle.fillPaint.getColor()));
                    // Alpha 0 to 255 is rounded to one decimal. Alpha 200 gives 2000/255 ≈ 7.84,
                    // which rounds to 8, and 8/10 gives 0.8.
                    xmlSerializer.attribute("", "fill-alpha", Float.toString((float) Math.round(overlayStyle.fillPaint.getAlpha() * 10 / 255f) / 10));
                }
                if (overlayStyle.strokePaint != null) {
                    xmlSerializer.attribute("", "stroke", "#" + String.format("", overlayStyle.strokePaint.getColor()));
                    xmlSerializer.attribute("", "stroke-alpha", Float.toString((float) Math.round(overlayStyle.strokePaint.getAlpha() * 10 / 255f) / 10));
                    // Converts pixel width to density-independent units and truncates. A width of
                    // 7.5 at density 2 gives 3, which Double.toString writes as 3.0.
                    xmlSerializer.attribute("", "stroke-width", Double.toString((int) (overlayStyle.strokePaint.getStrokeWidth() / ScreenDensity.density)));
                }
                if (overlayStyle.textFillPaint != null) {
                    xmlSerializer.attribute("", "text-fill", "#" + String.format("", overlayStyle.textFillPaint.getColor()));
                    xmlSerializer.attribute("", "text-level", Double.toString(overlayStyle.offsetX));
                    xmlSerializer.attribute("", "text-max-level", Double.toString(overlayStyle.offsetY));
                }
                if (overlayStyle.textStrokePaint != null) {
                    xmlSerializer.attribute("", "text-stroke", "#" + String.format("", overlayStyle.textStrokePaint.getColor()));
                    xmlSerializer.attribute("", "text-stroke-width", Double.toString((int) (overlayStyle.textStrokePaint.getStrokeWidth() / ScreenDensity.density)));
                    // Subtracts 0.5 before dividing by the display metrics density, then rounds.
                    // 30.5 px at density 2 gives 15, written as 15.0. This uses the context's
                    // density, not ScreenDensity.density as the widths above do.
                    xmlSerializer.attribute("", "text-size", Double.toString(Math.round((overlayStyle.textStrokePaint.getTextSize() - 0.5f) / getContext().getResources().getDisplayMetrics().density)));
                }
                
                xmlSerializer.endTag("", "render");
                xmlSerializer.text("\r\n");
            }
        }
        
        xmlSerializer.endTag("", "rendertheme");
        xmlSerializer.text("\r\n");
        xmlSerializer.endDocument();
        
        return xmlData.toString();
    }
    
    /**
     * Receives every labeled region under a tap, sorted by RegionByAreaComparator.
     */
    public interface OnRegionClickListener {
        void onClick(List<LocationRegion> locationRegionList);
    }
    
    /**
     * Receives every navigation region under a long press, sorted by RegionByLevelComparator.
     */
    public interface OnRegionLongClickListener {
        void onLongClick(List<LocationRegion> locationRegionList);
    }
    
    /**
     * Gets raw screen coordinates with no projection; onClickWithoutConvert ignores its boolean
     * result.
     */
    OnMapClickListener mapClickListener = null;
    public interface OnMapClickListener {
        boolean onClick(int x, int y);
    }
    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }
    
    public void setOnRegionClickListener(OnRegionClickListener listener) {
        this.regionClickListener = listener;
    }
    
    public void setOnRegionLongClickListener(OnRegionLongClickListener listener) {
        this.regionLongClickListener = listener;
    }
    
    /**
     * Both listeners start as null, and each click handler returns before hit-testing when its own
     * listener is unset.
     */
    OnRegionLongClickListener regionLongClickListener = null;
    OnRegionClickListener regionClickListener = null;
    
    /*
     * 加载路网文件
     */
    void parseXml(InputStreamReader inputStreamReader) {
        // Parse and I/O errors are logged and swallowed. A malformed file therefore leaves nodes
        // holding whatever was parsed before the failure, and the caller gets no signal.
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStreamReader);
            // Moves to the root start tag, the position parseOsm requires.
            parser.nextTag(); //进入根节点
            parseOsm(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.d("XML", "XML file read error!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false only when the directory is unreadable or has no path.xml. Once the file exists
     * it returns true, even if opening or parsing fails, because those errors are swallowed. It
     * does not rebuild regions, so new nodes reach pathNodes only on the next buildRegions.
     */
    boolean loadFromDirectory(File mapsDirectory) {
        if (!mapsDirectory.isDirectory() || !mapsDirectory.canRead())
            return false;
        File file = new File(mapsDirectory, "path.xml");
        if (!file.exists()) {
            return false;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            parseXml(inputStreamReader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
    
    /**
     * Pure delegation to MapView.
     */
    @Override
    public void autoSetMapZoomAndView() {
        super.autoSetMapZoomAndView();
    }
    
    /**
     * Rebuilds overlay items before requesting a redraw, so the redraw draws the rebuilt items.
     */
    void initDefaultRender() {
        redrawMapItems();
        redraw();
    }
    
    /**
     * Writes naviRegions as XML. Every boundary vertex becomes a node with a negative id -1, -2,
     * and so on, followed by one way per region that references those ids in the same order, plus
     * tag elements. Regions with an empty label are skipped in both passes. Two regions with 4 and
     * 3 vertices give nodes -1 to -7, way -1 referencing -1 to -4 and way -2 referencing -5 to -7.
     */
    String exportOsmXml() throws IOException {//生成路网xml数据
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter xmlData = new StringWriter();
        xmlSerializer.setOutput(xmlData);
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.text("\r\n");
        xmlSerializer.startTag("", "");
        xmlSerializer.attribute("", "version", "0.6");
        xmlSerializer.attribute("", "upload", "true");
        xmlSerializer.attribute("", "generator", "JOSM");
        xmlSerializer.text("\r\n");
        
        //write down region node
        if (naviRegions.size() != 0) {
            int nodeIndex = 1;
            for (LocationRegion locationRegion : naviRegions) {
                if (locationRegion.label.length() == 0)
                    continue;
                for (SAILS.GeoNode node : locationRegion.mBoundaryVertexList) {
                    xmlSerializer.text("\t");
                    xmlSerializer.startTag("", "node");
                    xmlSerializer.attribute("", "", "-" + Integer.toString(nodeIndex));
                    xmlSerializer.attribute("", "lat", Double.toString(node.latitude));//lat
                    xmlSerializer.attribute("", "lon", Double.toString(node.longitude));//lon
                    xmlSerializer.endTag("", "node");
                    xmlSerializer.text("\r\n");
                    //node部分写入完毕
                    nodeIndex++;
                }
            }
            
            //way部分
            int wayIndex = 1;
            // Reset so the way references repeat the node numbering of the first pass. Both passes
            // must visit the same regions and vertices in the same order, or the refs point at the
            // wrong nodes.
            nodeIndex = 1;
            for (LocationRegion locationRegion : naviRegions) {
                if (locationRegion.label.length() == 0)
                    continue;
                xmlSerializer.text("\t");
                xmlSerializer.startTag("", "way");
                xmlSerializer.attribute("", "", "-" + Integer.toString(wayIndex));
                xmlSerializer.text("\r\n\t");
                for (SAILS.GeoNode node : locationRegion.mBoundaryVertexList) {
                    xmlSerializer.text("\t");
                    xmlSerializer.startTag("", "");
                    xmlSerializer.attribute("", "ref", "-" + Integer.toString(nodeIndex));
                    xmlSerializer.endTag("", "");
                    xmlSerializer.text("\r\n\t");
                    nodeIndex++;
                }
                
                //写入tag
                xmlSerializer.text("\t");
                xmlSerializer.startTag("", "tag");
                xmlSerializer.attribute("", "", "label");//label
                xmlSerializer.attribute("", "", locationRegion.label);
                xmlSerializer.endTag("", "tag");
                xmlSerializer.text("\r\n\t\t");
                // #ZONE regions also carry their fusionCoefficient, which buildRegions took from
                // the overlay's rotation, as an extra tag.
                if (locationRegion.label.equals("#ZONE")) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "errordistance");
                    xmlSerializer.attribute("", "", Double.toString(locationRegion.fusionCoefficient));
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //type
                if (locationRegion.type != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "type");
                    xmlSerializer.attribute("", "", locationRegion.type);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //chinese_t
                if (locationRegion.chinese_t != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "chinese_t");
                    xmlSerializer.attribute("", "", locationRegion.chinese_t);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //chinese_s
                if (locationRegion.chinese_s != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "chinese_s");
                    xmlSerializer.attribute("", "", locationRegion.chinese_s);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //english
                if (locationRegion.english != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "english");
                    xmlSerializer.attribute("", "", locationRegion.english);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //japanese
                if (locationRegion.japanese != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "japanese");
                    xmlSerializer.attribute("", "", locationRegion.japanese);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //level
                xmlSerializer.startTag("", "tag");
                xmlSerializer.attribute("", "", "level");
                xmlSerializer.attribute("", "", Integer.toString(locationRegion.level));
                xmlSerializer.endTag("", "tag");
                xmlSerializer.text("\r\n\t");
                
                xmlSerializer.endTag("", "way");
                xmlSerializer.text("\r\n");
                wayIndex++;
            }
        }
        xmlSerializer.endTag("", "");
        xmlSerializer.text("\r\n");
        xmlSerializer.endDocument();
        
        return xmlData.toString();
    }
    
    /**
     * Uses the same node and way numbering as exportOsmXml but includes every navigation region
     * regardless of label, and adds subtype, url, uuid, self, goto and order tags. Since no region
     * is skipped, the two passes stay aligned. A region with no vertices still produces a way with
     * no references.
     */
    String exportOsmXmlFull() throws IOException {//生成路网xml数据,包含所有信息的导出方式
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter xmlData = new StringWriter();
        xmlSerializer.setOutput(xmlData);
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.text("\r\n");
        xmlSerializer.startTag("", "");
        xmlSerializer.attribute("", "version", "0.6");
        xmlSerializer.attribute("", "upload", "true");
        xmlSerializer.attribute("", "generator", "JOSM");
        xmlSerializer.text("\r\n");
        
        //write down region node
        if (naviRegions.size() != 0) {
            int nodeIndex = 1;
            for (LocationRegion locationRegion : naviRegions) {
                for (SAILS.GeoNode node : locationRegion.mBoundaryVertexList) {
                    xmlSerializer.text("\t");
                    xmlSerializer.startTag("", "node");
                    xmlSerializer.attribute("", "", "-" + Integer.toString(nodeIndex));
                    xmlSerializer.attribute("", "lat", Double.toString(node.latitude));//lat
                    xmlSerializer.attribute("", "lon", Double.toString(node.longitude));//lon
                    xmlSerializer.endTag("", "node");
                    xmlSerializer.text("\r\n");
                    //node部分写入完毕
                    nodeIndex++;
                }
            }
            
            //way部分
            int wayIndex = 1;
            nodeIndex = 1;
            for (LocationRegion locationRegion : naviRegions) {
                xmlSerializer.text("\t");
                xmlSerializer.startTag("", "way");
                xmlSerializer.attribute("", "", "-" + Integer.toString(wayIndex));
                xmlSerializer.text("\r\n\t");
                for (SAILS.GeoNode node : locationRegion.mBoundaryVertexList) {
                    xmlSerializer.text("\t");
                    xmlSerializer.startTag("", "");
                    xmlSerializer.attribute("", "ref", "-" + Integer.toString(nodeIndex));
                    xmlSerializer.endTag("", "");
                    xmlSerializer.text("\r\n\t");
                    nodeIndex++;
                }
                
                //写入tag
                xmlSerializer.text("\t");
                xmlSerializer.startTag("", "tag");
                xmlSerializer.attribute("", "", "label");//label
                xmlSerializer.attribute("", "", locationRegion.label);
                xmlSerializer.endTag("", "tag");
                xmlSerializer.text("\r\n\t\t");
                if (locationRegion.label.equals("#ZONE")) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "errordistance");
                    xmlSerializer.attribute("", "", Double.toString(locationRegion.fusionCoefficient));
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //type
                if (locationRegion.type != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "type");
                    xmlSerializer.attribute("", "", locationRegion.type);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //subtype
                if (locationRegion.subtype != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "subtype");
                    xmlSerializer.attribute("", "", locationRegion.subtype);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //chinese_t
                if (locationRegion.chinese_t != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "chinese_t");
                    xmlSerializer.attribute("", "", locationRegion.chinese_t);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //chinese_s
                if (locationRegion.chinese_s != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "chinese_s");
                    xmlSerializer.attribute("", "", locationRegion.chinese_s);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //english
                if (locationRegion.english != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "english");
                    xmlSerializer.attribute("", "", locationRegion.english);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //japanese
                if (locationRegion.japanese != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "japanese");
                    xmlSerializer.attribute("", "", locationRegion.japanese);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //url
                if (locationRegion.url != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "url");
                    xmlSerializer.attribute("", "", locationRegion.url);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //uuid
                if (locationRegion.uuid != null) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "uuid");
                    xmlSerializer.attribute("", "", locationRegion.uuid);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //self
                if (locationRegion.self != Integer.MAX_VALUE) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "self");
                    xmlSerializer.attribute("", "", Integer.toString(locationRegion.self));
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                //goto
                if (!locationRegion.goToList.isEmpty()) {
                    xmlSerializer.startTag("", "tag");
                    xmlSerializer.attribute("", "", "goto");
                    // Joins the goto ids with commas and stops before the separator after the last
                    // id, so [3, 8, 12] gives 3,8,12. The count check relies on the loop seeing
                    // exactly goToList.size() elements.
                    String goToList = "";
                    int goToNumber = 0;
                    for (int id : locationRegion.goToList) {
                        goToList += Integer.toString(id);
                        goToNumber++;
                        if (goToNumber == locationRegion.goToList.size())
                            break;
                        goToList += ",";
                    }
                    xmlSerializer.attribute("", "", goToList);
                    xmlSerializer.endTag("", "tag");
                    xmlSerializer.text("\r\n\t\t");
                }
                
                // order, like level, is a primitive and is always written.
                xmlSerializer.startTag("", "tag");//order
                xmlSerializer.attribute("", "", "order");
                xmlSerializer.attribute("", "", Integer.toString(locationRegion.order));
                xmlSerializer.endTag("", "tag");
                xmlSerializer.text("\r\n\t");
                
                //level
                xmlSerializer.startTag("", "tag");
                xmlSerializer.attribute("", "", "level");
                xmlSerializer.attribute("", "", Integer.toString(locationRegion.level));
                xmlSerializer.endTag("", "tag");
                xmlSerializer.text("\r\n\t");
                
                xmlSerializer.endTag("", "way");
                xmlSerializer.text("\r\n");
                wayIndex++;
            }
        }
        xmlSerializer.endTag("", "");
        xmlSerializer.text("\r\n");
        xmlSerializer.endDocument();
        
        return xmlData.toString();
    }
    
    /**
     * Adds each parsed node lying inside a navigation region to that region's pathNodes, creating
     * the list when it is null. A node inside overlapping regions is added to each one. The cost
     * is one isInRegion check per region and node pair. Repeated buildRegions calls do not pile up
     * entries, because fresh regions are created first.
     */
    void assignNodesToRegions() {
        for (LocationRegion r : naviRegions) {
            for (FloorData.FloorNode node : nodes) {
                if (r.isInRegion(node.getLongitude(), node.getLatitude())) {
                    if (r.pathNodes == null) {
                        r.pathNodes = new ArrayList<>();
                    }
                    r.pathNodes.add(node);
                }
            }
        }
    }
    
    /**
     * Hit-tests labeledRegions only, so regions that are only in naviRegions never reach the click
     * listener. Nothing fires when no region contains the point.
     */
    @Override
    protected void onClick(int x, int y) {
        if (regionClickListener == null) return;
        List<LocationRegion> regions = labeledRegions;
        List<LocationRegion> targetRegions = new ArrayList<>();
        if (regions == null) return;
        GeoPoint geoPoint = getProjection().fromPixels(x, y);
        for (LocationRegion region : regions) {
            if (region.isInRegion(geoPoint.longitude, geoPoint.latitude)) {
                targetRegions.add(region);
            }
        }
        if (targetRegions.size() > 0) {
            Collections.sort(targetRegions, new LocationRegion.RegionByAreaComparator());
            regionClickListener.onClick(targetRegions);
        }
    }
    
    /**
     * Passes raw coordinates to the map click listener and always returns false, whatever the
     * listener returns.
     */
    @Override
    protected boolean onClickWithoutConvert(int x, int y) {
        if (mapClickListener != null) {
            mapClickListener.onClick(x, y);
        }
        return false;
    }
    
    /**
     * Runs the superclass handling first, then hit-tests naviRegions, not labeledRegions, so a tap
     * and a long press at the same point can report different region sets.
     */
    @Override
    protected void onLongClick(int x, int y) {
        super.onLongClick(x, y);
        if (regionLongClickListener == null) return;
        List<LocationRegion> regions = naviRegions;
        List<LocationRegion> targetRegions = new ArrayList<>();
        if (regions == null) return;
        GeoPoint geoPoint = getProjection().fromPixels(x, y);
        for (LocationRegion region : regions) {
            if (region.isInRegion(geoPoint.longitude, geoPoint.latitude)) {
                targetRegions.add(region);
            }
        }
        if (targetRegions.size() > 0) {
            Collections.sort(targetRegions, new LocationRegion.RegionByLevelComparator());
            regionLongClickListener.onLongClick(targetRegions);
        }
    }
    
    /**
     * Delegates unchanged to MapView, as does setAnimationToZoom below.
     */
    @Override
    public void setAnimationMoveMapTo(GeoPoint geoPoint) {
        super.setAnimationMoveMapTo(geoPoint);
    }
    
    @Override
    public void setAnimationToZoom(float zoomLevel) {
        super.setAnimationToZoom(zoomLevel);
    }
    
    /**
     * Each map-loading override rebuilds regions only after the superclass has loaded, because
     * buildRegions reads regionList and the render styles it references.
     */
    @Override
    public void setMapAndRenderFile(int mapZipId, int renderId) {
        super.setMapAndRenderFile(mapZipId, renderId);
        buildRegions();
    }
    
    /**
     * Same order as above: load through the superclass, then rebuild the region lists and node
     * assignment.
     */
    @Override
    public void setMapAndRenderFile(File mapFile, File renderFile) {
        super.setMapAndRenderFile(mapFile, renderFile);
        buildRegions();
    }
    
    /**
     * Loading a map file alone also triggers a full region rebuild, which replaces any
     * LocationRegion objects callers still hold from before.
     */
    @Override
    public void setMapFile(File mapFile) {
        super.setMapFile(mapFile);
        buildRegions();
    }
}
