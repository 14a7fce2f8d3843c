package me.welretor.api.impl.util;

/**
 * Thrown when an in-app route (tt:// or dd://) cannot be read.
 */
public class MalformedDDUrlException extends Exception {
}
