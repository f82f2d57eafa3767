package com.veldazo.jpm;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;

import netscape.security.PrivilegeManager;

/**
 * EnterView specific implementation of ClassLoader.
 */

public class CLoader extends ClassLoader implements IClassLoader {

    // Register this package's URL protocol handlers
    static {
        // Appends this package to the URL handler packages so the simpleresource URLs built in
        // getLocalResource can be opened. A failure is only printed.
        try {
            Properties props = Secure.getSystemProperties();
            props.put("java.protocol.handler.pkgs", props.getProperty("java.protocol.handler.pkgs") + "|com.veldazo.jpm");
            Secure.setSystemProperties(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class loader to defer to when a class or resource is not
     * found by this loader, or null.
     */
    private ClassLoader parent;

    /**
     * Maps a name to its byte[] for data, or to a marker String for class files. Stream access
     * tells them apart by type.
     */
    private Hashtable localResources = new Hashtable();

    /**
     * Registry keyed by loader name. Entries are never removed, so each name keeps one loader.
     */
    private static Hashtable loaders = new Hashtable();

    private String loaderName;

    private Hashtable resourceTypes = new Hashtable();

    /**
     * Entries are removed when defined, so stored bytes are defined at most once.
     */
    private Hashtable classBytes = new Hashtable();

    private URL[] urls;

    public static CLoader ourLoader;

    private static boolean debug = false;

    /**
     * This registers itself under the name. Use createLoader so an existing name returns its
     * loader.
     */
    private CLoader(String inLoaderName, ClassLoader _parent, URL[] urls) {

        parent = _parent;
        loaderName = inLoaderName;
        this.urls = urls;
        loaders.put(loaderName, this);
    }

    public URL getCodeBase() {
        return null;
    }

    public void defineClassFromBytes(String name, byte[] bytes) {
        classBytes.put(name, bytes);
    }

    private Class defineStoredClass(String name, boolean resolve) {
        byte[] b = (byte[])classBytes.remove(name);
        if (b == null) {
            return null;
        }
        Class c = null;
        try {
            // A null name lets the VM take the name from the bytes, which is why the name is
            // compared below.
            c = super.defineClass(null, b, 0, b.length);
            // Takes the signers of this loader's own class. downloadClass clears them again.
            setSigners(c, getClass().getSigners());
            if (c != null && resolve) {
                resolveClass(c);
            }
        } catch (ClassFormatError e) {
            System.err.println("Class format error: " + name);
            return null;
        } catch (NoClassDefFoundError e) {
            System.err.println("Class link error: " + name + ": " + e);
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
        // A mismatch is only reported, and the class is still returned.
        if (! c.getName().equals(name)) {
            System.err.println("ERROR: class/file name mismatch: " + c.getName() + " vs " + name);
        }
        return c;
    }

    /**
     * Loads and resolves the class with the specified fully qualified name.
     *
     * @param       name the name of the class to be loaded.
     * @return      the resulting <code>Class</code> object.
     * @exception   ClassNotFoundException if the class could not be found.
     */
    public Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, true);
    }

    /**
     * Loads the class with the specified fully qualified name.
     * Already loaded classes are returned first; otherwise the system
     * classes, the stored class bytes, the class URLs and finally the
     * parent class loader, if any, are searched in that order.
     *
     * @param       name the name of the class to be loaded.
     * @param       resolve if <code>true</code> then resolve the class.
     * @return      the resulting <code>Class</code> object.
     * @exception   ClassNotFoundException if the class could not be found.
     */
    protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {

        Class c = null;

        // Held across the lookup and definition, so concurrent loads of one name do not define it
        // twice.
        synchronized (this) {
            c = findLoadedClass(name);
            if (c == null) {    // if not already loaded locally

                try {   // check system first
                    // System classes come first, so stored or downloaded bytes cannot replace a
                    // system class.
                    return findSystemClass(name);
                } catch (ClassNotFoundException e) {
                    c = defineStoredClass(name, resolve); // check local
                    if (c == null){ // not defined in local
                        c = downloadClass(name, resolve); // go get the class
                    }
                }
            }
        }

        // The parent is asked last, after the stored bytes and the URLs.
        if ((c == null) && (parent != null)) {
            try {
                return parent.loadClass(name);
            } catch (ClassNotFoundException e) {
            }
        }

        if (c == null) {
            throw(new ClassNotFoundException(name));
        }

        if (resolve) {
            resolveClass(c);
        }
        return c;
    }


    public void putClassResource(String name, String resourceType) {
        // put it in our own hashtables
        localResources.put(name, "A CLASS FILE");
        resourceTypes.put(name, resourceType);
    }

    public void putLocalResource(String name, byte[] bytes, String resourceType) {

        // put it in our own hashtables
        localResources.put(name, bytes);
        resourceTypes.put(name, resourceType);
    }

    public URL getResource(String name) {

        // System locations first
        URL urlResource = ClassLoader.getSystemResource(name);
        if (urlResource != null) return(urlResource);

        // our local next
        urlResource = getLocalResource(name);
        if (urlResource == null) {

            // if not found, defer to parent, if any
            if (this.parent != null) {
                urlResource = parent.getResource(name);
            }
        }
        return(urlResource);
    }

    public InputStream getResourceAsStream(String name) {

        // system locations first
        InputStream isResource = ClassLoader.getSystemResourceAsStream(name);
        if (isResource != null) return(isResource);

        // our locations next
        isResource = getLocalResourceAsStream(name);
        if (isResource == null) {

            // else, defer to parent, if any
            if (this.parent != null) {
                isResource = parent.getResourceAsStream(name);
            }
        }
        return(isResource);
    }


    public URL getLocalResource(String name) {

        if (localResources.get(name) != null) {
            try {
                // format is /JPM<loaderName>/+/<resourceName>
                return new URL ("simpleresource", "", "/JPM" + loaderName + "/+/" + name);
            } catch (Exception e) {
                debug("Exception " + e + " while building a resource URL");
            }
        }
        return null;
    }

    private InputStream getLocalResourceAsStream(String name) {


        // only resources held by this loader; class files are not readable
        Object o = localResources.get(name);
        if (o != null) {
            if (o instanceof String) {
                throw(new SecurityException("No access through getResource() to .class in 1.1"));
            }
            byte[] bytes = (byte[])o;
            return (new ByteArrayInputStream(bytes));
        }
        return null;
    }

    public static CLoader createLoader(String name, ClassLoader _parent, URL[] urls) {
        CLoader loader = findLoader(name);
        if (loader != null) {
            // The registry holds one loader per name, so reusing a name with another parent is an
            // Error.
            if (loader.parent != _parent) {
                throw(new Error("internal error!"));
            }
            return(loader);
        }

        // urls only take effect here. A found loader keeps the urls it was created with.
        return new CLoader(name, _parent, urls);
    }

    private static CLoader findLoader(String name) {
        return (CLoader)loaders.get(name);
    }

    public static Object getLocalResource(String loaderCoords, String RscName) {

        CLoader loader = findLoader(loaderCoords);

        // loaderCoords must name a loader already created, because findLoader returns null
        // otherwise. Only resources registered with a type are returned.
        String rscType = (String)(loader.resourceTypes).get(RscName);
        if (rscType != null) {
            Object o = (loader.localResources).get(RscName);
            if (o instanceof String) {
                throw(new SecurityException("No access through getResource() to .class in 1.1"));
            }
            byte[] bytes = (byte[])o;
            // Image types return an ImageProducer, and others return a stream.
            if (rscType.startsWith("image")) {
                return (Toolkit.getDefaultToolkit().createImage(bytes).getSource());
            } else {
                return (new ByteArrayInputStream(bytes));
            }
        }
        return(null);
    }

    public static InputStream getLocalResourceAsStream(String loaderCoords, String RscName) {

        CLoader loader = findLoader(loaderCoords);
        return (loader.getLocalResourceAsStream(RscName));
    }

    private Class downloadClass(String name, boolean resolve) {

        // fetch the class file from the first URL that delivers it

        if (urls == null) return null;

        // Example: a.b.C becomes a/b/C.class, resolved against each URL in turn.
        String resource = name.replace('.', '/') + ".class";

        byte[] bytes = null;
        InputStream in = null;
        for (int i = 0; i < urls.length; ++i) {
            try {
                URL file = new URL(urls[i], resource);
                URLConnection connection = file.openConnection();
                connection.setAllowUserInteraction(false);
                in = connection.getInputStream();

                int contentLength = connection.getContentLength();
                int pos = 0;
                int c;
                // With an unknown length, the buffer starts at 4096 and doubles when full.
                // Example: 5000 bytes grow it to 8192, then it is trimmed to 5000.
                bytes = new byte[(contentLength != -1) ? contentLength : 4096];
                while ((c = in.read(bytes, pos, bytes.length-pos)) >= 0) {
                    pos += c;
                    if (pos == bytes.length) {
                        // With a known length, reading stops once the buffer is full.
                        if (contentLength < 0) {
                            byte[] _bytes = new byte[pos * 2];
                            System.arraycopy(bytes, 0, _bytes, 0, pos);
                            bytes = _bytes;
                        } else
                            break;
                    }
                }
                // drop the unused tail of the buffer
                if (pos < bytes.length) {
                    byte[] _bytes = new byte[pos];
                    System.arraycopy(bytes, 0, _bytes, 0, pos);
                    bytes = _bytes;
                }
            } catch (Exception e) {
                // Any failure discards partial data, and the next URL is tried.
                bytes = null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
            if (bytes != null) {
                break;
            }
        }

        if (bytes == null) {
            return null;
        }

        classBytes.put(name, bytes);
        Class c = defineStoredClass(name, resolve);
        // Downloaded classes lose the signers given in defineStoredClass.
        if (c != null) setSigners(c, null); // not from a verified archive
        return c;
    }

    private static void debug(String s) {
        if (debug == true) {
            System.err.println("CLoader:: " + s);
        }
    }

    public static ClassLoader makeClassLoader(String loaderName, ClassLoader parent, URL[] urls) {
        ClassLoader loader = null;

        int browser = Secure.getBrowser();

        // The browser decides which privilege call comes before construction. SUN2 builds a
        // JSCLoader instead.
        switch(browser) {
          case Secure.MICROSOFT:
            loader = createMSLoader(loaderName, parent, urls);
            break;
          case Secure.NETSCAPE:
            loader = createPrivilegedLoader(loaderName, parent, urls);
            break;
          case Secure.SUN2:
            loader = createJSLoader(loaderName, parent, urls);
            break;
          default:
            loader = createLoader(loaderName, parent, urls);
            break;
        }
        return loader;
    }


    private final static ClassLoader createPrivilegedLoader(String loaderName, ClassLoader parent, URL[] urls) {
        // The privilege is enabled in this frame before the loader is constructed.
        PrivilegeManager.enablePrivilege("MarimbaInternalTarget");
        ClassLoader loader = CLoader.createLoader(loaderName, parent, urls);
        return loader;
    }

    private final static ClassLoader createMSLoader(String loaderName, ClassLoader parent, URL[] urls) {
        // The permission is asserted in this frame before the loader is constructed.
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
        ClassLoader loader = CLoader.createLoader(loaderName, parent, urls);
        return loader;
    }

    private final static ClassLoader createJSLoader(String loaderName, ClassLoader parent, URL[] urls) {
        ClassLoader loader = (ClassLoader) JSCLoader.createLoader(loaderName, parent, urls);
        return loader;
    }
}
