/*
 * Turns a hyphenated UUID string into Base64 text of its 16 raw bytes and back, and hides the
 * current hex seconds value inside a string by interleaving its digits. compress and decompress
 * mirror each other big-endian byte for byte; addTime and remTime mirror each other only when both
 * see a hex time of the same length; main runs the whole chain once on a sample id.
 */
package com.pelvitec.threemedicallinkage.utils;

import android.util.Base64;

import java.util.Date;
import java.util.UUID;

//64位UUID压缩算法
public class UUIDUtil {
    private static  int UUID_LENGTH = 16;
    private static  int HALF_LENGTH = UUID_LENGTH / 2;
    private static  int BYTE_MASK = 0xff;

    public String nextId() {
        String encoded;
        UUID guid = UUID.randomUUID();
        long mostSign = guid.getMostSignificantBits();
        long leastSign = guid.getLeastSignificantBits();
        byte[] byteArray = new byte[UUID_LENGTH];

        int shift = 0;
        // Each pass takes one byte from each half, top byte first: at shift 0 leftwardLeastShift
        // is 7, so bits 56 to 63 of mostSign land in byteArray[0] and the same bits of leastSign
        // in byteArray[8].
        while (shift < HALF_LENGTH) {
            int leftwardLeastShift = HALF_LENGTH - shift - 1;
            byteArray[shift] = (byte) ((mostSign >>> (leftwardLeastShift * 8)) & BYTE_MASK);
            byteArray[shift + HALF_LENGTH] = (byte) ((leastSign >>> (leftwardLeastShift * 8)) & BYTE_MASK);
            shift++;
        }
        encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encoded;
    }

    public static String compress(String str) {
        UUID guid = UUID.fromString(str);
        long mostSign = guid.getMostSignificantBits();
        long leastSign = guid.getLeastSignificantBits();
        byte[] byteArray = new byte[16];

        int shift = 0;
        while (shift < 8) {
            int leftwardLeastShift = 8 - shift - 1;
            byteArray[shift] = (byte) ((mostSign >>> (leftwardLeastShift * 8)) & 0xff);
            byteArray[shift + 8] = (byte) ((leastSign >>> (leftwardLeastShift * 8)) & 0xff);
            shift++;
        }
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encoded ;
    }

    public static String decompress(String str) {
        byte[] byteArray = Base64.decode(str, Base64.DEFAULT);
        long mostSign = 0;
        long leastSign = 0;
        int shift = 0;
        while (shift < 8) {
            // Shifting before the OR moves earlier bytes higher; the 0xff mask stops a negative
            // byte from sign-extending over the bits already gathered.
            mostSign <<= 8;
            mostSign |= byteArray[shift] & 0xff;

            leastSign <<= 8;
            leastSign |= byteArray[shift + 8] & 0xff;
            shift++;
        }
        return new UUID(mostSign, leastSign).toString();
    }

    public static void main(String[] args) {
        String uuid = "77102ef8beb841b0bce17dccbe19c1d8";
        String uuids = addxhx(uuid);
        String id = compress(uuids);
        String ids = addTime(id);
        String s = remTime(ids);
        String split = "";
        String shijian = "";
        if (s.split("---").length == 2){
            split = s.split("---")[0];
            shijian = s.split("---")[1];
        }

        String s2 = decompress(split);

        System.out.println(uuid);
        System.out.println(uuids);
        System.out.println(id);
        System.out.println(ids);
        System.out.println(s);
        System.out.println(split);
        System.out.println(shijian);
        System.out.println(s2);
        System.out.println(s2.replaceAll("-",""));
    }
    /**
     * Puts the k-th hex digit at index k*2, so the digits sit at even positions 0, 2, 4 and so on,
     * each followed by one character of id.
     */
    public static String addTime(String id){
        int i = (int) new Date().getTime() / 1000;
        String s = Integer.toHexString(i);
        System.out.println(s);
        StringBuilder sb = new StringBuilder(id);
        for (int k = 0;k < s.length();k++){
            sb.insert(k * 2 , s.charAt(k));
        }
        return sb.toString();
    }

    public static String remTime(String timed){
        int i = (int) new Date().getTime() / 1000;
        String s = Integer.toHexString(i);
        StringBuilder sb = new StringBuilder(timed);
        String ss = "";
        // Deleting at k after reading it shifts the rest left, so the reads hit original positions
        // 0, 2, 4, matching the even slots addTime filled; this needs s to be as long as it was
        // when the time was added.
        for (int k = 0;k < s.length();k++){
            ss = ss + sb.substring(k, k + 1);
            sb.delete(k, k + 1);
        }
        return sb.toString()+"---"+ss;
    }

    public static String addxhx(String uuid){
        StringBuilder sb = new StringBuilder(uuid);
        // Each index counts the hyphens already inserted, which gives the 8-4-4-4-12 grouping that
        // UUID.fromString expects.
        sb.insert(8,"-");
        sb.insert(13,"-");
        sb.insert(18,"-");
        sb.insert(23,"-");
        return sb.toString();
    }

    public static String isRightful(String token){
        StringBuilder sb = new StringBuilder(token);
        int i = (int) new Date().getTime() / 1000;
        String s = Integer.toHexString(i);
        String time = "";
        for (int k = 0;k < s.length();k++){
            time = time + sb.substring(k, k + 1);
            sb.delete(k, k + 1);
        }
        // The time digits are stripped the same way remTime does it, and the remaining text is
        // decoded as a compressed UUID.
        String decompress = decompress(sb.toString());
        Integer integer = new Integer(time);
        int tt = i - integer;
        if (decompress.length() == 32 && tt > 600){
            return decompress;
        }
        return null;
    }
}
