package com.veldazo.jpm;

import com.veldazo.core.util.BundleProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.Properties;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * JarLoader provides functionality to do the following:
 * - attempt to download a JAW file from a server
 * - extract the entries of the JAW file and define their classes and resources
 * - cache the downloaded JAW file(s)
 */
public class JarLoader {

	/**
	 * Message texts are looked up by key in the Resources bundle of this package.
	 */
	private BundleProxy resources = new BundleProxy("com.veldazo.jpm.Resources");

	/**
	 *  The parent classloader
	 */
	private ClassLoader parentLoader;

	/**
	 *  The classloader used to define the classes and resources of the loaded archives
	 */
	private IClassLoader classLoader;

	/**
	 *  Hash table of JAR entries
	 */
	private Hashtable entries = new Hashtable(11);

	/**
	 * URL by which the JAR archives may be downloaded
	 */
	private URL baseUrl;

	/**
	 * Local file system path (cache directory) to the location where downloaded
	 * JAW archives will be cached.
	 */
	private String cachePath;

	/**
	 *  Has a usable disk cache has been initialized
	 */
	private boolean diskCacheEnabled = false;


	/**
	 * Process-wide registry of loaders keyed by name; reads and writes synchronize on the table
	 * itself.
	 */
	private static Hashtable loaders = new Hashtable();

	// Public keys used to verify the signature of the JAW file
	private static byte[][] publicKeys = null;

	// Local cache maintained by the JAR loader
	private File cacheDir;


	/**
	 * Private, so instances come only from createJarLoader.
	 */
	private JarLoader() {
	}


	/**
	 * Returns the JarLoader registered under the given name, creating it if needed.
	 *
	 * @param name   the name of the loader
	 * @param url   the server URL that will be used to retrieve the JAW files
	 * @param cache   the path where the downloaded JAW files will be cached
	 * @return      the JarLoader instance
	 */
	public final static Object createJarLoader(String name, URL url, String cache) {
		// Same as the four-argument form with no prefix URLs.
		return createJarLoader(name, url, cache, null);
	}


	/**
	 * Returns the JarLoader registered under the given name, creating it if needed.
	 *
	 * @param name   the name of the loader
	 * @param url   the server URL that will be used to retrieve the JAW files
	 * @param cache   the path where the downloaded JAW files will be cached
	 * @param prefixUrls   URLs passed on to the created class loader
	 * @return      the JarLoader instance
	 */
	public final static Object createJarLoader(String name, URL url, String cache, URL[] prefixUrls) {
		JarLoader loader = null;

		// Lookup and insert share one lock, so callers using the same name always get the same
		// loader. Once a name is registered, later url, cache and prefixUrls arguments are
		// ignored.
		synchronized (loaders) {
			loader = (JarLoader) loaders.get(name);
			if (loader == null) {
				loader = new JarLoader(name, url, cache, prefixUrls);
				loaders.put(name, loader);
			}
		}
		return loader;
	}


	/**
	 * Only called from createJarLoader while the loaders lock is held, so there is one instance
	 * per name.
	 */
	private JarLoader(String name, URL url, String cachePath, URL[] prefixUrls) {
		this.baseUrl = url;
		this.cachePath = cachePath;

		// Privileges are requested before the class loader is made and the cache directory is
		// touched.
		Secure.requestPrivileges(Secure.EMULATOR);
		// parentLoader has not been assigned at this point, so the parent is always the class
		// loader of JarLoader.
		if (parentLoader == null)
			parentLoader = this.getClass().getClassLoader();
		classLoader = (IClassLoader) CLoader.makeClassLoader(name, parentLoader, prefixUrls);
		// A cache failure is not fatal. Archives still load, and caching is turned off for every
		// call.
		diskCacheEnabled = initDiskCache();
		if (!diskCacheEnabled)
			System.out.println(resources.getString("kNoDiskCache"));
	}


	public ClassLoader getClassLoader() {
		return (ClassLoader) classLoader;
	}


	/**
	 * Downloads the JAW file specified by the name parameter, retrieves the JAR
	 * file(s) contained in the JAW file, and optionally caches the downloaded JAW
	 * file on the local system.
	 * @param name
	 * @param version
	 * @param options
	 * @throws IOException
	 */
	public void loadJar(String name, String version, int options) throws IOException {
		loadJar(name, version, options, null);
	}


	/**
	 * Downloads the JAW file specified by the name parameter, retrieves the JAR
	 * file(s) contained in the JAW file, and optionally caches the downloaded JAW
	 * file on the local system.
	 * @param name
	 * @param version
	 * @param options
	 * @param o   observer notified of progress messages, may be null
	 * @throws IOException
	 */
	public void loadJar(String name, String version, int options, Observer o) throws IOException {
		JarEntry jar = null;
		boolean loaded = false;

		try {
			InputStream inputStream;

			jar = getEntry(name);
			// False means this call must not load the entry. jar is cleared so the finally block
			// does not call stopLoading for a load this call never started.
			if (!jar.startLoading()) {
				jar = null;
				return;
			}
			if (o != null)
				o.update(null, resources.getFormattedString("kLoadJAW", name));
			// Bit 0 of options turns caching off and bit 1 forces a download. For example, options
			// 3 downloads again without caching.
			boolean cache = ((options & 1) == 0 && diskCacheEnabled);
			boolean refresh = ((options & 2) != 0);
			// The cached copy is used only when it exists and its version passes
			// isVersionAcceptable. A null version, or one that is not nine characters long, always
			// forces a download.
			if (refresh || !jar.isCached() || !isVersionAcceptable(version, jar.getVersion())) {
				if (o != null)
					o.update(null, resources.getFormattedString("kInstallJAW", name));
				downloadJar(jar, version, cache);
				inputStream = jar.getInputStream();
			}
			else {
				inputStream = jar.getInputStream();
			}
			extractJar(name, inputStream, options, o);
			// Set only after this archive and any archives it lists have been extracted.
			loaded = true;
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			// Other failures are logged and rethrown as IOException, so callers handle a single
			// exception type.
			e.printStackTrace();
			throw new IOException();
		}
		finally {
			// Tells the entry whether this load failed.
			if (jar != null)
				jar.stopLoading(!loaded);
		}
	}


	/**
	 * Reads the JAW archive specified by the name argument as a zip stream,
	 * resolves the content type of each entry, and either defines it as a class
	 * or stores it as a local resource in accordance with its content type.
	 * @param name
	 * @param input
	 * @param options
	 * @param o
	 * @return the package version found in the archive, or null
	 */
	private String extractJar(String name, InputStream input, int options, Observer o) throws IOException {
		byte[] data = new byte[2048];
		ZipInputStream zipIn = null;
		String entryName;
		ZipEntry entry;
		int nbytes;
		String ver = null;
		String contentType;
		// For archive "foo" this is "foo.", so an entry named "foo.010200000" supplies version
		// "010200000" and a properties list of further archives.
		String extension = new StringBuffer(name).append('.').toString();
		Properties p = null;
		// Stays true only if the stream held no zip entries at all.
		boolean first = true;


		// Open the input stream
		if (input == null) {
			throw new IOException(resources.getString("kNullStream"));
		}

		try {
			zipIn = new ZipInputStream(input);

			byte[] buf;
			ByteArrayOutputStream bufout = new ByteArrayOutputStream(4096);

			while ((entry = zipIn.getNextEntry()) != null) {
				// Cleared per entry so bytes from the previous entry are not carried over.
				bufout.reset();
				first = false;
				entryName = entry.getName();

				nbytes = 0;
				// read returns -1 at the end of the current entry, not the whole archive.
				while ((nbytes = zipIn.read(data)) >= 0) {
					bufout.write(data, 0, nbytes);
				}
				buf = bufout.toByteArray();
				nbytes = buf.length;
				ByteArrayInputStream instream = new ByteArrayInputStream(buf);
				// ByteArrayInputStream supports mark and reset, which content sniffing needs in
				// order to look at the leading bytes.
				contentType = guessContentType(instream);
				// Entries of unknown type fall through to being stored as local resources.
				if (contentType == null)
					contentType = "input-stream/input-stream";

		 		// Does the entry contain a package version?
				if (ver == null && entryName.startsWith(extension)) {
					ver = entryName.substring(extension.length());
					// Rewinds to the first byte before the entry is parsed as properties. A parse
					// error is ignored and leaves p empty or partly filled.
					instream.reset();
					try {
						p = new Properties();
						p.load(instream);
					}
					catch (IOException e) {
					}
				}
				instream.close();

				// Entries sniffed as class files are defined as classes. The name drops its last
				// six characters, so "com/x/Foo.class" becomes "com.x.Foo".
				if (contentType.startsWith("application/java-vm") || contentType.startsWith("application/x-java-vm")) {
					classLoader.putClassResource(entryName, contentType);
					// Define the class found in this entry.
					String className = entryName.substring(0, entryName.length() - 6).replace('/', '.');
					classLoader.defineClassFromBytes(className, buf);
				}
				else {
					classLoader.putLocalResource(entryName, buf, contentType);
				}
			}
		}
		catch (Throwable e) {
			// Any Throwable, including errors from defining a class, becomes one IOException that
			// names the archive.
			String msg = resources.getFormattedString("kLoadError", new Object[] { name, e.toString() });
			throw new IOException(msg);
		}
		finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				}
				catch (Exception e) {
				}
			}
		}
		// An archive with no entries is reported as corrupted.
		if (first) {
			String msg = resources.getFormattedString("kCorruptJAR", name);
			throw new IOException(msg);
		}

		// Each property maps another archive name to its required version. These are loaded
		// recursively with the same options and observer, after this archive's own entries.
		if (p != null) {
			Enumeration e = p.propertyNames();
			while (e.hasMoreElements()) {
				name = (String) e.nextElement();
				loadJar(name, p.getProperty(name), options, o);
			}
		}

		return ver;
	}


	/**
	 * Tries the platform's content sniffing first, then checks for the Java serialization header
	 * 0xACED. The stream must support mark and reset.
	 */
	private String guessContentType(InputStream instream) throws IOException {
		String contentType;

		contentType = URLConnection.guessContentTypeFromStream(instream);
		if (contentType == null) {
			// The two peeked bytes are put back so the caller still reads the entry from its
			// start.
			instream.mark(10);
			int b1 = instream.read();
			int b2 = instream.read();
			instream.reset();
			if (b1 == 0xac && b2 == 0xed) {
				contentType = "application/java-serialized-object";
			}
		}
		return contentType;
	}


	/**
	 * Versions starting with "9999" mark development builds. Null is not one.
	 */
	private boolean isDevelopmentVersion(String version) {
		if (version != null && version.startsWith("9999"))
			return true;
		else
			return false;
	}


	/**
	 * Versions must be exactly nine characters; anything else, including null, is rejected. The
	 * first two characters must match, and the whole string must compare equal or later. For
	 * example, required "010200000" accepts "010300000" but rejects "010100000" and "020000000".
	 */
	private boolean isVersionAcceptable(String required, String actual) {
		if (required != null && actual != null && required.length() == 9 && actual.length() == 9) {
			// Development versions are never accepted here
			if (required.startsWith("9999") || actual.startsWith("9999"))
				return false;

			// Major version number must exactly match
			if (!required.substring(0, 2).equals(actual.substring(0, 2)))
				return false;
			// Minor version numbers must be compatible
			if (required.compareTo(actual) > 0)
				return false;
			return true;
		}
		return false;
	}


	/**
	 * Retrieves the JAW file associated with this JAR file and installs it
	 * in the cache.
	 *
	 * @exception   IOException   Thrown if the JAR file cannot be installed
	 *              to the cache.
	 */
	private void downloadJar(JarEntry entry, String version, boolean cache) throws IOException {
		InputStream input = null;
		String vendorVersion;

		// Dots become path separators, so entry "a.b.c" is fetched as "a/b/c.jaw" relative to
		// baseUrl.
		String name = entry.getName().replace('.', '/');
		// Retrieve the JAW file from the server
		InputStream in = Secure.openURLStream(new URL(baseUrl, name + ".jaw"));

		// A null stream is reported as the archive not being found.
		if (in == null) {
			String msg = resources.getFormattedString("kJAWNotFound", name);
			throw new FileNotFoundException(msg);
		}
		input = new BufferedInputStream(in);

		// load the public key if it hasn't already been loaded
		try {
			// Keys are read once and then shared by every loader in the process.
			if (publicKeys == null) {
				InputStream pbkis = Secure.getResourceAsStream(this.getClass(), "JAW.pbk");
				ObjectInputStream ois = new ObjectInputStream(pbkis);
				publicKeys = (byte[][]) ois.readObject();
				ois.close();
			}
		}
		catch (Exception e) {
			String msg = resources.getFormattedString("kPBKNotFound", e);
			throw new IOException(msg);
		}

		// read the signature from the file
		byte[] signature = new byte[50];
		// The archive starts with a 50-byte signature. It is read from the raw stream before the
		// verifier is attached, and because DataInputStream adds no buffering, exactly 50 bytes
		// are consumed.
		new DataInputStream(input).readFully(signature, 0, 50);

		DataInputStream decompressedInput;
		// The remaining compressed bytes pass through the verifier before they are inflated.
		StreamVerifier cryptIn = new StreamVerifier(input);
		decompressedInput = new DataInputStream(new InflaterInputStream(cryptIn));

		// skip a header field
		decompressedInput.readInt();
		// read the package vendor's version
		vendorVersion = decompressedInput.readUTF();
		// Development builds are accepted whatever version was requested. Any other server version
		// must pass isVersionAcceptable.
		if (isDevelopmentVersion(vendorVersion) || isVersionAcceptable(version, vendorVersion))
			entry.setVersion(vendorVersion);
		else {
			decompressedInput.close();
			String msg = resources.getFormattedString("kWrongVersion", new Object[] { name, version, vendorVersion });
			throw new IOException(msg);
		}
		// skip a header field
		decompressedInput.readInt();

		// Give the cache the input stream
		entry.cache(getCacheDir(), decompressedInput, !cache);

		// Verify the signature
		if (!cryptIn.verify(signature, publicKeys)) {
			// Verification runs only after entry.cache has read the stream, so a cached copy may
			// already exist and is removed below.
			decompressedInput.close();
			// if jar entry is cached, and signature is invalid, delete the cache
			if (entry.isCached()) {
				entry.delete();
			}
			throw new IOException("invalid JAR signature");
		}
		decompressedInput.close();
	}


	/**
	 * Returns the named entry from the cache.  If necessary, a new entry will be
	 * created and stored.
	 * @param name
	 * @return the entry for the given name
	 */
	private JarEntry getEntry(String name) {
		// Lookup and insert share one lock, so concurrent loads of the same name get the same
		// JarEntry.
		JarEntry entry = null;

		synchronized (entries) {
			if ((entry = (JarEntry) entries.get(name)) == null) {
				entries.put(name, (entry = new JarEntry(name)));
			}
		}
		return entry;
	}


	/**
	 * Initialize (or re-initialize) the cache directory.  Create the cache directory
	 * is necessary, or load the directory contents into a dictionary.
	 * @return true if the disk cache is usable
	 */
	private boolean initDiskCache() {
		boolean init = false;
		try {
			// Entries are rebuilt from the directory listing, dropping any existing ones.
			entries.clear();
			// If the directory is null because the base path is empty or missing, the next line
			// throws and the method returns false.
			File cacheDir = getCacheDir();
			System.out.println("cache dir: " + cacheDir.toString());
			if (!Secure.exists(cacheDir)) {
				if (!Secure.mkdirs(cacheDir)) {
					String msg = resources.getString("kCreateCacheEx");
					throw new IOException(msg);
				}
			}
			else {
				String[] files = Secure.fileList(cacheDir);
				if (files != null) {
					String name;
					String version;
					String entryName;
					int index;
					JarEntry entry = null;
					JarEntry prev = null;

					for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
						name = files[fileIdx];
						try {
							// Cache file names end in a nine-character version after a
							// one-character separator. "foo.010200000" gives version "010200000"
							// and entry "foo". Shorter names throw and are skipped.
							index = name.length() - 9;
							version = name.substring(index);
							entryName = name.substring(0, index - 1);
							entry = new JarEntry(cacheDir, entryName, version);
							// When two files share an entry name, the later one in the listing
							// replaces the earlier one.
							if ((prev = (JarEntry) entries.put(entryName, entry)) != null) {
								debug("Duplicate cache entries for: " + name);
							}
						}
						catch (Exception e) {
							debug("buildCache() failed on " + name + " : " + e.getMessage());
						}
					}
				}
			}
			init = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			init = false;
		}
		return init;
	}


	/**
	 * Return the local directory the jar files will be cached in
	 * 
	 * @return  the cache directory
	 */
	private File getCacheDir() {
		// Computed once and then kept. The base is cachePath, or user.home when cachePath is null,
		// so "/home/u" gives "/home/u/reflectionweb/cache". An empty base, or a null one that
		// makes the buffer throw, leaves cacheDir null, and the next call tries again.
		if (cacheDir == null) {
			try {
				StringBuffer cacheDirName =
						new StringBuffer((cachePath != null) ? cachePath : Secure.getSystemProperty("user.home"));
				if (cacheDirName.length() != 0) {
					// Avoids a doubled separator when the base already ends with one.
					if (!cacheDirName.toString().endsWith(File.separator)) {
						cacheDirName.append(File.separatorChar);
					}
					cacheDirName.append("reflectionweb");
					cacheDirName.append(File.separatorChar);
					cacheDirName.append("cache");
					cacheDir = new File(cacheDirName.toString());
				}

			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return cacheDir;
	}


	/**
	 * Send a message to debugging output
	 * 
	 * @param   msg   message to write to the debugging output
	 */
	private static void debug(String msg) {
		System.err.println("JPM:: " + msg);
	}
}
