package com.veldazo.jpm;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Secure serves as a common point of call for operations which require various levels
 * of system access. It encapsulates compatibility with Netscape,Internet Explorer,
 * Mac OS, and Java 1.2 security models. It can also serve as a single point of
 * specification of requested security privileges.
 *
 */
public abstract class Secure {

	/**
	 * Unsupported Java Runtime Environment.
	 */
	public static final int UNKNOWN_BROWSER = 0;
	/**
	 * Internet Explorer Java Runtime Environment.
	 */
	public static final int MICROSOFT = 1;
	/**
	 * Netscape Java Runtime Environment.
	 */
	public static final int NETSCAPE = 2;
	/**
	 * Mac OS Java Runtime Environment.
	 */
	public static final int APPLE = 3;
	/**
	 * Sun Java 2 Runtime Environment.
	 */
	public static final int SUN2 = 4;

	/**
	 * User interaction privileges.
	 */
	public static final int EMULATOR = 1;
	/**
	 * Printing privileges.
	 */
	public static final int PRINTING = 2;
	/**
	 * File operation privileges.
	 */
	public static final int DEPLOY_DIR = 3;
	/**
	 * Cab file caching privileges.
	 * (Common to Deploy Gateway)
	 */
	public static final int CAB_JAR = 4;
	/**
	 * Miscellaneous Deploy Gateway operations (except mkdir/mkdirs on client).
	 */
	public static final int DEPLOY_GENERIC = 5;


	/**
	 * Chosen once when the class loads. Every branch of the static block assigns it, and nearly
	 * every method delegates to it.
	 */
	private static ISecure impl = null;
	/**
	 * Keeps the default UNKNOWN_BROWSER for unmatched vendors and for runtimes older than 1.2 from
	 * the last matched vendor.
	 */
	private static int mBrowser;

	static {
		// Pick the ISecure implementation matching the running JVM vendor.
		String vendor = System.getProperty("java.vendor");
		// java.vendor is matched by prefix. The last three branches all use DefaultSecure and
		// differ only in what getBrowser reports.
		if (vendor.startsWith("Microsoft")) {
			mBrowser = MICROSOFT;
			impl = new MSSecure();
		}
		else if (vendor.startsWith("Netscape")) {
			mBrowser = NETSCAPE;
			impl = new NSSecure();
		}
		else if (vendor.startsWith("Apple")) {
			mBrowser = APPLE;
			impl = new DefaultSecure();
		}
		else if (vendor.startsWith("Sun Micro")) {
			impl = new DefaultSecure();

			// This is a string comparison. "1.1.8" stays UNKNOWN_BROWSER, while "1.2.2" and
			// "1.4.0" become SUN2.
			if ("1.2".compareTo(System.getProperty("java.version")) <= 0) {
				mBrowser = SUN2;
			}
		}
		else {
			impl = new DefaultSecure();
		}
	}

	/**
	 * Returns the browser JRE detected at Secure class load time.
	 *
	 * @return    the detected browser JRE
	 * @see    #UNKNOWN_BROWSER
	 * @see    #MICROSOFT
	 * @see    #NETSCAPE
	 * @see    #APPLE
	 * @see    #SUN2
	 */
	public static int getBrowser() {
		// Fixed when the class is loaded and never updated afterwards.
		return mBrowser;
	}


	/**
	 * Returns a Socket instance for a particular host and port if possible.
	 *
	 * @param  host  the host name to connect to
	 * @param  port  the destination port to connect to on the host
	 *
	 * @return  a Socket instance
	 *
	 * @exception  UnknownHostException   if host could not be resolved
	 * @exception  SecurityException      if privileges not held
	 * @exception  IOException            if underlying connection fails
	 *
	 * @see   java.net.Socket#Socket
	 */
	public static Socket makeSocket(String host, int port) throws UnknownHostException, IOException {
		// Connection and lookup exceptions from the chosen implementation pass through unchanged.
		return impl.makeSocket(host, port);
	}


	/**
	 * Returns the job to which the print data is to be spooled, null if the user cancels the print dialog.
	 *
	 * @param  frame  the parent of the print dialog
	 * @param  jobTitle  the title of the print job
	 * @param  props  the user's print job configuration choices
	 *
	 * @return  the Printjob instance that is created for this printjob request
	 *
	 * @see   java.awt.Toolkit#getPrintJob
	 */
	public static PrintJob getPrintJob(Frame frame, String jobTitle, Properties props) {
		return impl.getPrintJob(frame, jobTitle, props);
	}


	/**
	 * Returns input stream for a resource relative to the given class.
	 *
	 * @exception  SecurityException   if privileges not held
	 */
	public static InputStream getResourceAsStream(Class c, String name) {
		// JarLoader reads its public key file through this method.
		return impl.getResourceAsStream(c, name);
	}


	/**
	 * Returns input stream for resource in classpath.
	 *
	 * @exception  SecurityException   if privileges not held
	 */
	public static InputStream getResourceAsStream(ClassLoader cl, String name) {
		return impl.getResourceAsStream(cl, name);
	}


	/**
	 * Returns a reference to the Transferable instance associated with clipboard contents if any.
	 *
	 * @param  requestor  the object making the request
	 *
	 * @return  a Transferable reference
	 *
	 * @exception  SecurityException   if privileges not held
	 *
	 * @see   java.awt.datatransfer.Clipboard#getContents
	 */
	public static Transferable copyFromClipboard(Object requestor) {
		return impl.copyFromClipboard(requestor);
	}


	/**
	 * Puts the aclip argument onto the underlying system clipboard.
	 *
	 * @param  aclip  a Transferable object
	 *
	 * @exception  SecurityException   if privileges not held
	 *
	 * @see   java.awt.datatransfer.Clipboard#setContents
	 */
	public static void copyToClipboard(Transferable aclip) {
		impl.copyToClipboard(aclip);
	}


	/**
	 * Prints the contents of this component using the PrinterService.
	 *
	 * @param  parent Parent frame
	 * @param  comp  component to print
	 * @param  job  name of print job
	 *
	 * @return  the PrintJob to which the data is to be spooled, null if print dialog is cancelled
	 *
	 * @exception  IllegalArgumentException  if printing is not supported by this component
	 *
	 * @see   #submitPrintJobFromPrinterServiceCommon(java.awt.Frame, java.awt.Component, java.lang.String)
	 * @see   #submitPrintJob(java.awt.Frame, java.awt.Component, java.lang.String)
	 */
	public static PrintJob submitPrintJobFromPrinterService(Frame parent, Component comp, String job) {
		PrintJob pjob = null;

		// The AWT toolkit path is used only when no implementation was chosen.
		if (impl != null)
			pjob = impl.submitPrintJobFromPrinterService(parent, comp, job);
		else
			pjob = submitPrintJobFromPrinterServiceCommon(parent, comp, job);
		return pjob;
	}


	/**
	 * Default implementation of submitPrintJobFromPrinterService().
	 *
	 * @param  parent Parent frame
	 * @param  comp  component to print
	 * @param  job  name of print job
	 *
	 * @return  the PrintJob to which the data is to be spooled, null if print dialog is cancelled
	 *
	 * @exception  IllegalArgumentException  if printing is not supported by this component
	 *
	 * @see   #submitPrintJobFromPrinterService(java.awt.Frame, java.awt.Component, java.lang.String)
	 */
	public static PrintJob submitPrintJobFromPrinterServiceCommon(Frame parent, Component comp, String job) {
		// Passes null properties, so the toolkit applies its defaults. Only the job is returned;
		// the caller draws the pages and must call end().
		return comp.getToolkit().getPrintJob(parent, job, null);
	}


	/**
	 * Prints all components of the applet using AWT Toolkit.
	 *
	 * @param  parent  the parent of the print dialog
	 * @param  comp  the component to print
	 * @param  job_title  the name of the print job
	 *
	 * @see   #submitPrintJobFromPrinterService
	 */
	public static void submitPrintJob(Frame parent, Component comp, String job_title) {
		if (impl != null)
			impl.submitPrintJob(parent, comp, job_title);
		else
			submitPrintJobCommon(parent, comp, job_title);
	}


	/**
	 * Default implementation.
	 *
	 * @exception   SecurityException    if privileges not held
	 *
	 * @see   #submitPrintJob
	 */
	public static void submitPrintJobCommon(Frame parent, Component comp, String job_title) {
		// A null job means the dialog was cancelled, and nothing is printed.
		PrintJob pjob = comp.getToolkit().getPrintJob(parent, job_title, null);
		if (pjob != null) {
			Graphics pg = pjob.getGraphics();
			// The page graphics are disposed before end(), which sends the drawn page to the job
			// before it finishes.
			if (pg != null) {
				comp.printAll(pg);
				pg.dispose();
			}
			pjob.end();
		}
	}


	/**
	 * Creates a FileOutputStream instance for the filename argument and returns a reference to it.
	 *
	 * @param  filename  the name of the file to be opened for writing
	 *
	 * @return  a FileOutputStream instance
	 *
	 * @exception  FileNotFoundException   if file could not be created, if security
	 *             privileges were held but file was not created
	 * @exception  SecurityException       if privileges not held
	 *
	 * @see   java.io.FileOutputStream#FileOutputStream
	 */
	public static FileOutputStream makeFileOutputStream(String filename) throws IOException {
		return impl.makeFileOutputStream(filename);
	}


	/**
	 * Creates a FileOutputStream instance for the filename argument and returns a reference to it.
	 *
	 * @param  filename  the name of the file to be opened for writing
	 * @param  append    whether to append data to file if it already exists
	 *
	 * @return  a FileOutputStream instance
	 *
	 * @exception  FileNotFoundException   if file could not be created, if security
	 *             privileges were held but file was not created
	 * @exception  SecurityException       if privileges not held
	 *             
	 * @see   java.io.FileOutputStream#FileOutputStream
	 */
	public static FileOutputStream makeFileOutputStream(String filename, boolean append) throws IOException {
		return impl.makeFileOutputStream(filename, append);
	}


	/**
	 * Creates a FileOutputStream instance for the File argument and returns a reference to it.
	 *
	 * @param  file  the file to be opened for writing
	 *
	 * @return  a FileOutputStream instance
	 *
	 * @exception  FileNotFoundException   if file could not be created, if security
	 *             privileges were held but file was not created
	 * @exception  SecurityException       if privileges not held
	 *
	 * @see   java.io.FileOutputStream#FileOutputStream
	 */
	public static FileOutputStream makeFileOutputStream(File file) throws IOException {
		return impl.makeFileOutputStream(file);
	}


	/**
	 * Creates a FileOutputStream instance for the File argument and returns a reference to it.
	 *
	 * @param  fd  a FileDescriptor
	 *
	 * @return  a FileOutputStream instance
	 *
	 * @exception  SecurityException       if privileges not held
	 *
	 * @see   java.io.FileOutputStream#FileOutputStream
	 */
	public static FileOutputStream makeFileOutputStream(FileDescriptor fd) throws IOException {
		return impl.makeFileOutputStream(fd);
	}


	/**
	 * Creates a FileInputStream instance for the filename argument and returns a reference to it.
	 *
	 * @param  filename  the name of the file to be opened for reading
	 *
	 * @return  a FileInputStream instance
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.FileInputStream#FileInputStream
	 */
	public static FileInputStream makeFileInputStream(String filename) throws IOException {
		return impl.makeFileInputStream(filename);
	}


	/**
	 * Creates a FileInputStream instance for the File argument and returns a reference to it.
	 *
	 * @param  file  the file to be opened for reading
	 *
	 * @return  a FileInputStream instance
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.FileInputStream#FileInputStream
	 */
	public static FileInputStream makeFileInputStream(File file) throws IOException {
		return impl.makeFileInputStream(file);
	}


	/**
	 * Creates a FileReader instance for the File argument and returns a reference to it.
	 *
	 * @param  file  the file to be opened for reading
	 *
	 * @return  a FileReader instance
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.FileReader#FileReader
	 */
	public static FileReader makeFileReader(File file) throws IOException {
		return impl.makeFileReader(file);
	}


	/**
	 * Open a URL stream.
	 *
	 * @param  url  a URL reference
	 *
	 * @return  a stream for the URL
	 *
	 * @exception  SecurityException  if security conditions are not right
	 * @exception  IOException        any kind of IO exception possible for URL
	 *
	 * @see   java.net.URLConnection#getInputStream
	 */
	public static InputStream openURLStream(URL url) throws IOException {
		// JarLoader downloads archives through this method and treats a null result as not found.
		return impl.openURLStream(url);
	}


	/**
	 * Accesses the system property specified by key.
	 *
	 * @param  key  the name of the property to retrieve
	 *
	 * @return  a String representing the value of the property, null if non-existent
	 *
	 * @see   java.util.Properties#getProperty
	 */
	public static String getSystemProperty(String key) {
		// Any failure, including a denied permission, returns null, so callers cannot tell a
		// missing property from a refused one.
		try {
			return impl.getSystemProperty(key);
		}
		catch (Exception e) {
			return null;
		}
	}


	/**
	 * Retrieve set of system properties.
	 *
	 * @return  the system properties, null if not available
	 *
	 * @see   java.util.Properties#getProperties
	 */
	public static Properties getSystemProperties() {
		// Failures return null instead of throwing.
		try {
			return impl.getSystemProperties();
		}
		catch (Exception e) {
			return null;
		}
	}


	/**
	 * Sets the System properties to the props argument if the SecurityManager allows it.
	 *
	 * @param  props  the System properties to set
	 *
	 * @see   java.lang.System#setProperties
	 */
	public static void setSystemProperties(Properties props) {
		// Failures are swallowed, so callers cannot tell whether the properties were replaced.
		try {
			impl.setSystemProperties(props);
		}
		catch (Exception e) {
		}
	}


	/**
	 * Requests privileges required for the operation or protected resource specified
	 * in accordance with the underlying security model.
	 *
	 * @param  requestType  the type of privileges requested
	 *
	 * @see   #EMULATOR
	 * @see   #PRINTING
	 * @see   #DEPLOY_DIR
	 * @see   #CAB_JAR
	 */
	public static void requestPrivileges(int requestType) {
		// JarLoader calls this with EMULATOR before it builds its class loader and cache.
		impl.requestPrivileges(requestType);
	}


	/**
	 * Determines the IP address of the host specified by hostName argument.
	 *
	 * @param  hostName  a host name
	 *
	 * @return  an InetAddress instance
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.net.InetAddress#InetAddress
	 */
	public static InetAddress getInetAddrByName(String hostName) throws UnknownHostException {
		return impl.getInetAddrByName(hostName);
	}


	/**
	 * Gets the local address for this machine.
	 *
	 * @return  an InetAddress instance
	 *
	 * @exception  SecurityException     if privileges not held
	 * @exception  UnknownHostException  if host not found
	 *
	 * @see   java.net.InetAddress#getLocalHost
	 */
	public static InetAddress getLocalHost() throws UnknownHostException {
		return impl.getLocalHost();
	}


	/**
	 * Opens a connection to this URL and returns a URLConnection object.
	 *
	 * @param  url  a URL instance
	 *
	 * @return  a URLConnection instance
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.net.URL#openConnection
	 */
	public static URLConnection openURLConnection(URL url) throws IOException {
		return impl.openURLConnection(url);
	}


	/**
	 * Gets the input stream associated with this URLConnection instance.
	 *
	 * @param  urlConnection  a URLConnection instance
	 *
	 * @return  an input stream
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.net.URLConnection#getInputStream
	 */
	public static InputStream getURLConnectionInputStream(URLConnection urlConnection) throws IOException {
		return impl.getURLConnectionInputStream(urlConnection);
	}


	/**
	 * Gets an array of Strings naming the names of files in a directory.
	 *
	 * @param  dirname  the directory to acquire a filelist instance for
	 *
	 * @return  an array of Strings containing the files in a directory
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#list
	 */
	public static String[] fileList(String dirname) {
		return impl.fileList(dirname);
	}


	/**
	 * Gets an array of Strings naming the names of files in a directory.
	 *
	 * @param  f   the directory to acquire a filelist instance for
	 * @return  an array of Strings containing the files in a directory
	 */
	public static String[] fileList(File f) {
		// JarLoader.initDiskCache treats a null result as an empty directory.
		return impl.fileList(f);
	}


	/**
	 * Gets the canonical pathname string of this abstract pathname.
	 *
	 * @param  file  a file instance
	 *
	 * @return  the canonical pathname string denoting the same file or directory
	 *             as this abstract pathname
	 *
	 * @exception  IOException if an I/O error occurs, which is possible because
	 *             construction of the canonical pathname may require filesystem
	 *             queries
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#getCanonicalPath
	 */
	public static String getCanonicalPath(File file) throws IOException {
		return impl.getCanonicalPath(file);
	}


	/**
	 * Gets the absolute pathname string of this abstract pathname.
	 *
	 * @param  file  a file instance
	 *
	 * @return  the absolute pathname string denoting the same file or directory
	 *             as this abstract pathname
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#getAbsolutePath
	 */
	public static String getAbsolutePath(File file) {
		return impl.getAbsolutePath(file);
	}


	/**
	 * Tests whether the file denoted by this abstract pathname is a normal file.
	 *
	 * @param  file  a file instance
	 *
	 * @return  true if and only if the file denoted by this abstract pathname
	 *             exists and is a normal file; false otherwise
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#isFile
	 */
	public static boolean isFile(File file) {
		return impl.isFile(file);
	}


	/**
	 * Tests whether the directory denoted by this abstract pathname is a directory.
	 *
	 * @param  file  a file instance
	 *
	 * @return  true if and only if the file denoted by this abstract pathname
	 *             exists and is a directory file; false otherwise
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#isDirectory
	 */
	public static boolean isDirectory(File file) {
		return impl.isDirectory(file);
	}


	/**
	 * Tests whether the file denoted by this abstract pathname exists.
	 *
	 * @param  file  a file instance
	 *
	 * @return  true if and only if the file denoted by this abstract pathname
	 *             exists, false otherwise
	 *
	 * @exception  SecurityException     if privileges not held
	 *
	 * @see   java.io.File#exists
	 */
	public static boolean exists(File file) {
		// JarLoader uses this to decide whether to create the cache directory or read its listing.
		return impl.exists(file);
	}


	/**
	 * Tests if the file is writeable.
	 *
	 * @param  file  a File instance
	 *
	 * @return  true if file is writeable
	 * 
	 * @exception   SecurityException     if privileges not held
	 */
	public static boolean canWrite(File file) {
		return impl.canWrite(file);
	}


	/**
	 * Renames the file denoted by this abstract pathname.
	 *
	 * @param  file  a File instance
	 * @param  newFile  New name for the file
	 *
	 * @return  true if the rename succeeded
	 * 
	 * @exception   SecurityException     if privileges not held
	 *
	 * @see   java.io.File#renameTo
	 */
	public static boolean renameTo(File file, File newFile) {
		return impl.renameTo(file, newFile);
	}


	/**
	 * Creates the directory named by this abstract pathname, and all necessary
	 * ancestor directories.
	 *
	 * @param  file  the directory instance to create
	 * 
	 * @return  true if the directory, including all necessary parent
	 *             directories, are created
	 *
	 * @exception   SecurityException     if privileges not held
	 *
	 * @see   java.io.File#mkdirs
	 */
	public static boolean mkdirs(File file) {
		// When this returns false, JarLoader reports that the local cache could not be created and
		// turns caching off.
		return impl.mkdirs(file);
	}


	/**
	 * Deletes a file.
	 *
	 * @param  file  the file instance to delete
	 * 
	 * @return  true if the file was deleted
	 *
	 * @exception  SecurityException     if privileges not held
	 */
	public static boolean fileDelete(File file) {
		return impl.fileDelete(file);
	}


	/**
	 * Creates a new process by executing the specified command.
	 *
	 * @param  runtime_  a Runtime instance
	 * @param  command   the command to execute
	 * 
	 * @return  process running the command
	 *
	 * @exception   SecurityException    if privileges not held
	 */
	public static Process exec(Runtime runtime_, String command) throws IOException {
		return impl.exec(runtime_, command);
	}


	/**
	 * Retrieves a preference value.
	 *
	 * @param  key  preference key
	 * @param applet_  applet instance
	 * 
	 * @return  object representing the preference retrieved
	 *
	 * @exception   SecurityException    if privileges not held
	 */
	public static Object getPreference(String key, Applet applet_) {
		return impl.getPreference(key, applet_);
	}


	/**
	 * Revokes all privileges granted for this JVM.
	 */
	public static void revokeAll() {
		impl.revokeAll();
	}


	/**
	 * Create a client instance given a server instance.
	 *
	 * @param  s  ServerSocket instance to create Socket instance for
	 * @return  a Socket instance
	 *
	 * @exception  IOException   if socket can't be created
	 * @exception  SecurityException     if privileges not held
	 */
	public static Socket createClientSocket(ServerSocket s) throws IOException {
		return impl.createClientSocket(s);
	}


	/**
	 * Return a ServerInstance listening on port p.
	 *
	 * @param  p  port to listen on
	 * 
	 * @return  the ServerSocket instance
	 *
	 * @exception   SecurityException     if privileges not held
	 */
	public static ServerSocket createServerSocket(int p) throws IOException {
		return impl.createServerSocket(p);
	}
}
