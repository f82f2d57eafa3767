package com.veldazo.core.util;

/**
 * A RuntimeException thrown by the AppletAdapter when a method is
 * invoked without an applet to delegate to
 * (for example, when null was passed in its constructor).
 */
public class NotImplementedException extends RuntimeException {

}
