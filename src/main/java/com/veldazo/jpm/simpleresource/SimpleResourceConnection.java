/*
 * Opens a simpleresource URL by splitting its path into a loader name and a resource name, then
 * asks the loader class chosen for the running VM for that resource. Parsing happens in the
 * constructor; connect only rejects paths that did not parse, and both read methods call it first.
 */
package com.veldazo.jpm.simpleresource;

import com.veldazo.jpm.CLoader;
import com.veldazo.jpm.JSCLoader;
import com.veldazo.jpm.Secure;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Connection to a resource held by a CLoader or, on the Sun Java 2 VM,
 * by a JSCLoader (as CLoader.makeClassLoader picks).
 */
class SimpleResourceConnection extends URLConnection {

    private String loaderName;
    private String resourceName;

    SimpleResourceConnection(URL url) {
        super(url);
        // format is /JPM<loaderName>/+/<resourceName>
        String file = url.getFile();
        int sep = file.indexOf("/+/");
        // For "/JPMmain/+/img/a.gif", sep is 8, giving loader "main" and resource "img/a.gif"; any
        // other form leaves both null.
        if (file.startsWith("/JPM") && sep > 0) {
            loaderName = file.substring(4, sep);
            resourceName = file.substring(sep + 3);
        }
    }

    public void connect() throws IOException {
        // A path that did not parse fails here, before any loader is asked.
        if (loaderName == null)
            throw new FileNotFoundException(url.toString());
        connected = true;
    }

    public InputStream getInputStream() throws IOException {
        connect();
        // Picks JSCLoader on the Sun Java 2 VM and CLoader otherwise.
        InputStream in = (Secure.getBrowser() == Secure.SUN2) ? JSCLoader.getLocalResourceAsStream(loaderName, resourceName)
                : CLoader.getLocalResourceAsStream(loaderName, resourceName);
        // A resource the loader does not hold comes back as null and is reported as
        // FileNotFoundException.
        if (in == null)
            throw new FileNotFoundException(url.toString());
        return in;
    }

    public Object getContent() throws IOException {
        connect();
        // Unlike getInputStream, returns whatever the loader returns, null included, without
        // raising.
        return (Secure.getBrowser() == Secure.SUN2) ? JSCLoader.getLocalResource(loaderName, resourceName)
                : CLoader.getLocalResource(loaderName, resourceName);
    }
}
