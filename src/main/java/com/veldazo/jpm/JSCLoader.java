/*
 * A named class loader that looks for a class first among classes it already loaded, then in the
 * system class loader, then in class bytes handed in beforehand, then as .class files fetched from
 * a list of URL bases, and finally in a parent loader. Each loader registers itself by name in a
 * static table when built, and createLoader hands back the registered instance for a name instead
 * of building a second one. Local resources are kept as byte arrays with MIME types, and the
 * static methods find them again through the loader name. Class bytes supplied beforehand are used
 * once, because defining a stored class removes them from the pending table.
 */
package com.veldazo.jpm;

import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/** Class loader backed by supplied class bytes, local resources and URL bases. */
public class JSCLoader extends ClassLoader implements IClassLoader {
    /**
     * Maps each loader name to its JSCLoader; the constructor fills it, and createLoader and the
     * static resource lookups read it.
     */
    private static Hashtable loaders = new Hashtable();
    public static JSCLoader ourLoader;
    private static boolean debug = false;
    private ClassLoader parent;
    /**
     * Values are either raw byte arrays or a String marker for class files; the stream lookups
     * throw SecurityException when they meet the marker.
     */
    private Hashtable localResources = new Hashtable();
    private Hashtable resourceTypes = new Hashtable();
    private String loaderName;
    /**
     * Class bytes keyed by class name, waiting to be defined when loadClass first asks for that
     * name.
     */
    private Hashtable pendingClassBytes = new Hashtable();
    private URL[] urlBases;

    private JSCLoader(String name, ClassLoader parent, URL[] urlBases) {
	this.parent = parent;
	this.loaderName = name;
	this.urlBases = urlBases;

	loaders.put(name, this);
    }
    
    public void defineClassFromBytes(String name, byte[] data) {
	pendingClassBytes.put(name, data);
    }

    private Class defineStoredClass(String name, boolean resolveClasses) {
	// Removing rather than reading the entry means each supplied byte array is defined at most
	// once; a later request for the same name finds nothing here.
	byte[] data = (byte[]) pendingClassBytes.remove(name);
	if (data == null) return null;
	Class c = null;
	
	try {
	    // With a null name, defineClass takes the class name from the bytes; the check below only
	    // reports a mismatch and still returns the class.
	    c = defineClass(null, data, 0, data.length, getClass().getProtectionDomain());
	    setSigners (c, getClass().getSigners());
	    if ((c != null) && resolveClasses) resolveClass(c);
	} catch (ClassFormatError e) {
	    System.err.println("Class format error: "+name);
	    return null;
	} catch (java.lang.NoClassDefFoundError e) {
	    System.err.println("Class link error: "+name+": "+e);
	    return null;
	} catch (java.lang.Throwable e) {
	    e.printStackTrace();
	    return null;
	}
	if (!c.getName().equals(name)) {
	    System.err.println("ERROR: class/file name mismatch: "+c.getName()+" vs "+name);
	}
	return c;
    }

    public Class loadClass(String name) throws ClassNotFoundException {
	return loadClass (name, true);
    }

    /**
     * A class found by the system loader is returned at once, inside the lock, without the resolve
     * step at the end.
     */
    protected Class loadClass(String name, boolean resolveClasses) throws ClassNotFoundException {
	Class c = null;
	synchronized (this) {
	    c = findLoadedClass(name);
	    if (c == null) {
		try {
		    // Only look at the System classloader here
		    return findSystemClass(name);

		} catch (ClassNotFoundException e) {
		    // pull it out of the pendingClassBytes if it was provided
		    if ((c = defineStoredClass (name, resolveClasses)) == null) {
			// try to load it from the specified URL(s)
			c = loadFromUrls(name, resolveClasses);
		    }
		}
	    }
	}

	// Reached only when no source of this loader produced the class; a parent miss falls through
	// to ClassNotFoundException.
	if (c == null && parent != null) {
	    try {
		// try to load it from the parent
		return parent.loadClass(name);

	    } catch (ClassNotFoundException e) { }
	}

	if (c == null)
	    throw new ClassNotFoundException(name);

	if (resolveClasses)
	    resolveClass(c);

	return c;
    }

    public void putClassResource (String name, String mime_type) {
	// Class files get a marker instead of bytes, so getLocalResource still builds a URL for them
	// but stream access throws.
	localResources.put(name, "A CLASS FILE");
	resourceTypes.put(name, mime_type);
    }
    
    public void putLocalResource (String name, byte[] data, String mime_type) {
	localResources.put (name, data);
	resourceTypes.put (name, mime_type);
    }

    public URL getResource(String name) {
	URL a_url = null;

	a_url = ClassLoader.getSystemResource(name);
	if (a_url != null) return a_url;

	a_url = getLocalResource(name);
	if (a_url == null && parent != null)
	    a_url = parent.getResource(name);

	return a_url;
    }
    
    public InputStream getResourceAsStream(String name) {
	InputStream result = null;

	result = ClassLoader.getSystemResourceAsStream(name);
	if (result != null) return result;
	
	result = getLocalResourceAsStream(name);
	if (result == null && parent != null) {
	    result = parent.getResourceAsStream(name);
	}
	return result;
    }
    
    public URL getLocalResource (String resource) {
	Object obj = localResources.get(resource);

	if (obj != null) {
	    try {
		// Example: loader "A" and resource "img/x.gif" give the path "/JPMA/+/img/x.gif", the
		// "/+/" sitting between loader name and resource name.
		String p = "/JPM"+loaderName+"/+/" + resource;
		return new URL ("simpleresource", "", p);
	    } catch (Exception ex) {
		debug("Exception "+ex+" while building a resource URL");
	    }
	}
	return null;
    }
    
    private InputStream getLocalResourceAsStream (String resource_name) {
	Object resource = localResources.get(resource_name);

	if (resource != null) {
	    if (resource instanceof String) {
		throw new SecurityException ("No access through getResource() to .class in 1.1");
	    }
	    byte[] data = (byte[]) resource;
	    return new ByteArrayInputStream (data);
	}
	return null;
    }
    
    public static IClassLoader createLoader (String name, ClassLoader parent, URL[] urlBases) {
	JSCLoader loader = (JSCLoader) loaders.get(name);

	if (loader != null) {
	    // One name maps to one parent; asking again for the same name with a different parent
	    // raises an Error.
	    if (loader.parent != parent) throw new Error ("internal error!");

	    return loader;
	} else
	    return new JSCLoader (name, parent, urlBases);
    }

    public static Object getLocalResource (String loaderName, String resourceName) {
	JSCLoader loader = (JSCLoader) loaders.get(loaderName);
	// Because putClassResource and putLocalResource always store a type, a missing type means the
	// resource was never registered.
	String mime_type = (String) loader.resourceTypes.get(resourceName);

	if (mime_type != null) {
	    Object obj = loader.localResources.get(resourceName);
	    if (obj instanceof String) {
		throw new SecurityException ("No access through getResource() to .class in 1.1");
	    }
	    byte[] data = (byte[]) obj;

	    // Image types come back as the ImageProducer of an image built from the bytes, every other
	    // type as a stream over the bytes.
	    if (mime_type.startsWith ("image"))
		return Toolkit.getDefaultToolkit().createImage(data).getSource();
	    else
		return new ByteArrayInputStream (data);
	}
	return null;
    }    

    public static InputStream getLocalResourceAsStream (String loaderName, String resourceName) {
	JSCLoader loader = (JSCLoader) loaders.get(loaderName);
	return loader.getLocalResourceAsStream (resourceName);
    }    

    /**
     * Load the bytes of a class from the first URL base that provides them
     * and define the class.
     **/
    private Class loadFromUrls (String name, boolean resolve) {
	if (urlBases == null)
	    return null;
	byte[] data = null;
	// Example: "a.b.C" becomes "a/b/C.class", resolved relative to each base in turn.
	String resource = name.replace('.', '/')+".class";
	InputStream in = null;
	for (int i = 0; i < urlBases.length; i++) {
	    try {
		URLConnection conn = new URL (urlBases[i], resource).openConnection();
		conn.setAllowUserInteraction (false);
		in = conn.getInputStream();

		int dtlen = conn.getContentLength();
		// With a known length the buffer is exact and reading stops once it is full; otherwise it
		// starts at 4096 bytes and doubles each time it fills, 4096 to 8192 to 16384.
		data = new byte[dtlen!=-1?dtlen:4096];
		int used = 0, count;
		while ((count = in.read (data, used, data.length-used)) >= 0) {
		    used += count;
		    if (used == data.length) {
			if (dtlen < 0) {
			    byte[] new_data = new byte[used*2];
			    System.arraycopy (data, 0, new_data, 0, used);
			    data = new_data;
			} else {
			    break;
			}
		    }
		}
		// drop the unused tail of the buffer
		if (used < data.length) {
		    byte[] trimmed = new byte[used];
		    System.arraycopy (data, 0, trimmed, 0, used);
		    data = trimmed;
		}
	    } catch (Exception ex) {
		// Any failure on this base discards partial data, so the loop moves on to the next base.
		data = null;
	    } finally {
		try { 
		    if (in != null) { in.close(); in = null; }
		} catch (IOException ex) { }
	    }
	    if (data != null) {
		// Routing the bytes through the pending table lets defineStoredClass take them out and
		// define them the same way as supplied bytes.
		pendingClassBytes.put(name,data);
		Class c = defineStoredClass(name, resolve);
		if (c != null) setSigners(c, null); // not from a verified archive
		// Returns after the first base that delivered bytes, even if defining failed, so later
		// bases are not tried.
		return c;
	    }
	}
	return null;
    }

    private static void debug (String msg) {
	if (debug) System.err.println ("JSCLoader:: " + msg);
    }
}
