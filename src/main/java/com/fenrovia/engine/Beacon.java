package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// a beacon: as listed in the building's beaconlist/btaplist, or as seen in a BLE scan
class Beacon implements Cloneable {
    // identity: address is the 48-bit Bluetooth address as a number (btaplist id, scanned address)
    long address;
    long macValue;
    String mac;
    long id;
    long key;
    String secondaryKey = "";
    String name;
    String ssid;
    String displayName;
    // signal
    double rssi;
    double maxHoldPower;
    long lastSeen;
    long interval;
    long time;
    long timestamp;
    // position
    double longitude;
    double latitude;
    double posX;
    double posY;
    MapDatabase floor;
    MapDatabase mapDatabase;
    /**
     * Decides which of the wifi* and btle* field groups below are meaningful for this beacon.
     */
    int beaconType;     // 1 Wi-Fi, 2 BTLE, 3 both
    boolean removed;
    String wifiMac;
    long wifiId;
    String wifiSsid;
    int wifiPower;
    String btleMac;
    long btleId;
    String btleName;
    int btlePower;
    String store_link;
    String push_link;
    String push_name;
    BeaconFrame frame;
    List<LocationRegion> locationRegions = new ArrayList<>();

    // "AA:BB:CC:DD:EE:FF" to its 48-bit value
    static long parseAddress(String address) {
        return MacKey.parseMac(address);
    }

    /**
     * super.clone copies every field shallowly, so the clone shares floor, mapDatabase, frame and
     * the LocationRegion objects with the original.
     */
    @Override
    public Beacon clone() {
        try {
            Beacon b = (Beacon) super.clone();
            // Only the list itself is copied, so adding regions to or removing them from the clone
            // leaves the original's list unchanged.
            b.locationRegions = new ArrayList<>(locationRegions);
            return b;
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable. The checked exception is
            // rethrown unchecked.
            throw new AssertionError(e);
        }
    }

    // iBeacon advertisement
    static class BeaconFrame {
        String prefix;
        String uuid;
        String major;
        String minor;
        int txPower;
        byte flags;
        String address;
        int level;

        /**
         * flags keeps its default of 0 with this constructor.
         */
        BeaconFrame(String prefix, String uuid, String major, String minor, int txPower) {
            this.prefix = prefix;
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.txPower = txPower;
        }

        BeaconFrame(String prefix, String uuid, String major, String minor, int txPower, byte flags) {
            this(prefix, uuid, major, minor, txPower);
            this.flags = flags;
        }
    }

    /**
     * An explicit three-way comparison, because casting a - b to int can overflow or lose the sign
     * for 48-bit values.
     */
    private static int compareLong(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Orders beacons by ascending address, the order in which SAILS sorts the building's beacon
     * list.
     */
    static class BeaconAddressComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            return compareLong(a.address, b.address);
        }
    }

    /**
     * Adds nothing and orders exactly like BeaconAddressComparator.
     */
    static class BeaconKeyComparator extends BeaconAddressComparator {
    }

    /**
     * Orders by ascending btleId.
     */
    static class KeyComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            return compareLong(a.btleId, b.btleId);
        }
    }

    /**
     * Orders by ascending id.
     */
    static class IdComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            return compareLong(a.id, b.id);
        }
    }

    /**
     * Orders by ascending btleId.
     */
    static class MacComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            return compareLong(a.btleId, b.btleId);
        }
    }

    /**
     * Orders by ascending wifiId.
     */
    static class BeaconComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            return compareLong(a.wifiId, b.wifiId);
        }
    }

    // strongest first
    static class RssiComparator implements Comparator<Beacon> {
        @Override
        public int compare(Beacon a, Beacon b) {
            // Arguments are swapped for descending order. For example, -50 dBm sorts before -70
            // dBm.
            return Double.compare(b.rssi, a.rssi);
        }
    }
}
