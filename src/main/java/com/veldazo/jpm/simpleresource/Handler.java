package com.veldazo.jpm.simpleresource;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler of the simpleresource: URLs built by the class loaders of this
 * package's parent for the resources they hold, in the form
 * simpleresource:/JPM&lt;loaderName&gt;/+/&lt;resourceName&gt;.
 * Found through the java.protocol.handler.pkgs property that CLoader sets.
 */
public class Handler extends URLStreamHandler {

    protected URLConnection openConnection(URL u) {
        return new SimpleResourceConnection(u);
    }
}
