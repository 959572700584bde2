package com.alveno.location.xunjimap.model.bean;

/**
 * Navigation could not be started (passed to UserToTargetLocationListener.onError).
 */
public class InitNavErrorException extends Exception {
}
