/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.alveno.location.xunjimap.model.bean;

public class VoiceInfo {
}
