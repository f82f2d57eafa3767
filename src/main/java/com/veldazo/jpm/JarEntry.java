package com.veldazo.jpm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Represent a .jar entry, cached either in a file or in memory. */
class JarEntry {
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private static final int LOAD_FAILED = 3;
    private String name; // the name, like com/veldazo/foo.class
    private String version = "000000000"; // the version of the file, a String just like "000000001".
    private transient File cacheFile; // the cacheFile, may be null if none or previous deleted.
    private transient byte cachedBytes[]; // Cached bytes (instead of cacheFile) or null
    private transient int loadState; // 0 = not loaded, or LOADING, LOADED, LOAD_FAILED
    private transient Thread loader; // the thread that is LOADING
    
    /** Create a new JarEntry. */
    public JarEntry(String _name) {
	name=_name;
    }

    /** Create a new JarEntry with an assigned CacheFile. */
    public JarEntry(File cachePath, String _name, String _version) {
	super();
	try {
	    // Only checks that the version parses as an int; setVersion also requires nine characters.
	    new Integer(_version);
	} catch (NumberFormatException ex) {
	    throw new IllegalArgumentException("bad version format");
        }
	cacheFile = new File(cachePath, _name+"."+_version);
	name=_name;
	version=_version;
    }

    /** Get the entry name. */
    public synchronized String getName() { return name; }

    /** Get the REQUIRED version of this cached file. */
    public synchronized String getVersion() { return version; }

    /** Set the REQUIRED version of this cached file. */
    public synchronized void setVersion(final String _version) {
	try {
	    // Nine characters that parse as an int, e.g. "000000001"; any such string fits in an int.
	    if (_version == null || _version.length() != 9) throw new IllegalArgumentException();
	    new Integer(_version);
	} catch (NumberFormatException ex) {
	    throw new IllegalArgumentException("bad version format");
        }
	version = _version;
    }

    /** Are we loaded ok? */
    public synchronized boolean isLoaded() {
	if (loadState != LOADED) return false;
	return true;
    }

    /** Get the input stream for the data. */
    public InputStream getInputStream() throws java.io.IOException {
	// In-memory bytes take precedence over the cache file; returns null when neither exists.
	if (cachedBytes != null) {
	    return new ByteArrayInputStream(cachedBytes);
	} else if (cacheFile != null) {
	    return Secure.makeFileInputStream(cacheFile);
	} else { 
	    return null;
	}
    }

    /** Claim the entry for loading; waits if another thread is loading it. Returns true if the caller should load. */
    public synchronized boolean startLoading() { 
	switch (loadState) {
	case LOADING:
	    // Waiting here would block this thread on itself, so a re-entrant claim is refused.
	    if (loader == Thread.currentThread()) return false; // this thread loads it already: a dependency cycle
	    try { wait(); } catch (InterruptedException ex) {}
	    // Re-checks the state after waking, since the other thread may have finished or failed.
	    return startLoading();
	case LOADED: return false;
	// Covers both "never loaded" and LOAD_FAILED, so a failed entry can be claimed and loaded
	// again.
	default:
	    loadState=LOADING;
	    loader=Thread.currentThread();
	    return true;
	}
    }

    /** Finish loading and wake up waiting threads. */
    public synchronized void stopLoading(boolean failed) { 
	// Without a prior startLoading claim, the state stays unchanged.
	if (loadState == LOADING) {
	    loadState=(failed?LOAD_FAILED:LOADED);
	    notifyAll();
	}
    }

    /** Return true iff we have a cached copy. */
    public boolean isCached() { 
	if (cacheFile == null) return false;
	return true;
    }

    /** Delete our cacheFile if we have it. */
    public void delete() {
	if (cacheFile != null) {
	    Secure.fileDelete(cacheFile);
	    cacheFile = null;
	}
    }

    /** cache content from the inputStream. */
    public void cache(File dir, InputStream in, boolean force_memory) throws IOException {
	File f = null;
	OutputStream out = null;

	if (force_memory) {
	    out = new ByteArrayOutputStream();
	} else {
	    // The file name carries the version, e.g. "foo.class.000000001".
	    f = new File(dir, name+"."+version);
	    out = Secure.makeFileOutputStream (f);
	}
	byte[] scratch = new byte[2048];
	try {
	    for (;;) {
		int bytes = in.read(scratch);
		if (bytes < 0) break;
		out.write(scratch, 0, bytes);
	    }
	} catch (IOException ex) {
	    // A failed read leaves no partial cache file behind.
	    out.close();
	    if (f != null) Secure.fileDelete(f);
	    throw ex;
	}
	out.close();

	if (force_memory) {
	    cachedBytes = ((ByteArrayOutputStream) out).toByteArray();
	} else {
	    // A new version writes a new file (e.g. "foo.class.000000002"), so the old one is removed;
	    // a matching name means the file was overwritten in place.
	    if (cacheFile != null && !cacheFile.getName().equals (f.getName()))
		delete();
	    cacheFile = f;
	}
    }
}
