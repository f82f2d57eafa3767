/*
 * Abstract subclass of EmulatorApplet that adds no members of its own.
 */
package com.veldazo.enterview;

public abstract class StreamEmulatorApplet extends EmulatorApplet {}
