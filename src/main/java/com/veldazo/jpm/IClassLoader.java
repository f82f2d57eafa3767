/*
 * Package-private contract for the class loaders here: callers hand in class bytes, or resource
 * bytes with a type, then load classes and fetch resources by name.
 */
package com.veldazo.jpm;

import java.io.InputStream;
import java.net.URL;

interface IClassLoader {
    void defineClassFromBytes(String name, byte[] bytes);
    Class loadClass(String name) throws ClassNotFoundException;
    URL getResource(String name);
    InputStream getResourceAsStream(String s);
    URL getLocalResource(String s);
    void putClassResource(String file, String mimetype);
    void putLocalResource(String file, byte [] data, String mimetype);
}
