package com.veldazo.jpm;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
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
 * Provide an interface to critical APIs.
 */
public interface ISecure {
    /**
     * Return a new Socket connected to the given server and port.
     */
    public Socket makeSocket(String server, int port) throws UnknownHostException, IOException;

    /** Return the input stream on an internal JPM resource. */
    public InputStream getResourceAsStream(Class c, String name);
    
    /** Return the input stream on an internal JPM resource. */
    public InputStream getResourceAsStream(ClassLoader cl, String name);
    
    /** Get the contents of the system clipboard, as a Transferable object. */
    public Transferable copyFromClipboard(java.lang.Object requestor);
    
    /** Copy the contents of the Transferable to the system clipboard. */
    public void copyToClipboard(Transferable contents);
    
    /** Get a print job. */
    public PrintJob getPrintJob(Frame frame, String jobtitle, Properties props);

    /** Start a print job using the PrintJob service. */
    public PrintJob submitPrintJobFromPrinterService(Frame frame, Component component, String title);

    /** Start a print job using the peer-based package. */
    public void submitPrintJob(Frame frame, Component component, String title);

    /** Make a FileOutputStream. */
    public FileOutputStream makeFileOutputStream(String name) throws IOException;

    /** Make a FileOutputStream. */
    public FileOutputStream makeFileOutputStream(File name) throws IOException;

    /** Make a FileOutputStream. */
    public FileOutputStream makeFileOutputStream(String name, boolean append) throws IOException;

    /** Make a FileOutputStream. */
    public FileOutputStream makeFileOutputStream(FileDescriptor fd) throws IOException;

    /** Make a FileInputStream. */
    public FileInputStream makeFileInputStream(String name) throws IOException;
    
    /** Make a FileInputStream. */
    public FileInputStream makeFileInputStream(File name) throws IOException;
    
    /** Make a FileReader. */
    public FileReader makeFileReader(File name) throws IOException;
    
    /** Open a URLStream. */
    public InputStream openURLStream(URL url) throws IOException;
    
    /** Get a system property. */
    public String getSystemProperty(String propertyName);
    
    /** Get the vector of system properties. */
    public Properties getSystemProperties();
    
    /** Set the vector of system properties. */
    public void setSystemProperties(Properties props);
    
    /** Allow elevation of privileges, if appropriate. */
    public void requestPrivileges(int reason);
    
    /** Return the address of the named host. */
    public InetAddress getInetAddrByName(String server) throws UnknownHostException;
    
    /** Return the address of the local host. */
    public InetAddress getLocalHost() throws UnknownHostException;
    
    /** Open a URLConnection. */
    public URLConnection openURLConnection(URL url) throws IOException;
    
    /** Get a file listing. */
    public String[] fileList(String path);
    
    /** Get a file listing. */
    public String[] fileList(File dir);
    
    /** Open a URLConnection input stream. */
    public InputStream getURLConnectionInputStream(URLConnection uc) throws IOException;
    
    /** Get the canonical path for a file. */
    public String getCanonicalPath(File f) throws IOException;
    
    /** Get the absolute path for a file. */
    public String getAbsolutePath(File f);
    
    /** Return true iff the argument is a file. */
    public boolean isFile(File f);
    
    /** Return true iff the argument is a directory. */
    public boolean isDirectory(File f);
    
    /** Return true iff the argument is a file or directory. */
    public boolean exists(File f);
    
    /** Return true iff we can write to the file or directory. */
    public boolean canWrite(File f);
    
    /** Rename f1 to f2. */
    public boolean renameTo(File f1, File f2);
    
    /** Make a directory and any needed parent paths. */
    public boolean mkdirs(File f);
    
    /** Delete a file, if permitted. */
    public boolean fileDelete(File f);
    
    /** Start a subprocess. */
    public Process exec(Runtime r, String cmd) throws IOException;
    
    /** Get a user preference. */
    public Object getPreference(String tag, Applet browser);
    
    /** Flush all cached credentials. */
    public void revokeAll();

    /** Create a Socket. */
    public Socket createClientSocket(ServerSocket server) throws IOException;

    /** Create a ServerSocket. */
    public ServerSocket createServerSocket(int port) throws IOException;
}
