/*
 * Carries a change event's integer id and optional values: the constructor stores an array
 * argument as the value list itself and wraps any other non-null value in a one-element array. The
 * typed getters read one element by index and turn any failure into IllegalArgumentException.
 */
package com.veldazo.core;

import java.util.EventObject;

/**
 * Describes some sort of context state change, which occurs when
 * a context's value(s) changes.
 *
 */

public class ContextEvent extends EventObject {

    private int mID = -1;

    private Object[] mValues;


    public ContextEvent(Object src, int id) {
        this(src, id, null);
    }


    public ContextEvent(Object src, int id, Object obj) {
        super(src);
        mID = id;

        if (obj != null) {
            // Any Object[] subtype, such as a String[], is kept without copying, so the event and
            // the caller share one array.
            if (obj instanceof Object[]) {
                mValues = (Object[])obj;
            } else {
                mValues = new Object[1];
                mValues[0] = obj;
            }
        }
    }


    public int getID() {
        return mID;
    }


    public int getIntValue() {
        return getIntValue(0);
    }


    public int getIntValue(int idx) {
        try {
            // With no values, an index outside the array, or a non-Integer element, the caught
            // exception becomes IllegalArgumentException.
            return ((Integer)mValues[idx]).intValue();
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }


    public boolean getBooleanValue() {
        return getBooleanValue(0);
    }


    public boolean getBooleanValue(int idx) {
        try {
            return ((Boolean)mValues[idx]).booleanValue();
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }


    public Object getValue() {
        return getValue(0);
    }


    public Object getValue(int idx) {
        try {
            return mValues[idx];
        } catch (Exception ex) {
            throw new IllegalArgumentException();
        }
    }
}
