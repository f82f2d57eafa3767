/*
 * A plain implementation of ISecure. Nearly every method performs the requested file, printing,
 * clipboard, resource, network, property or process operation by calling the standard library
 * directly. The two print-job submissions delegate to static helpers on Secure. requestPrivileges
 * and revokeAll do nothing, and getPreference always returns null, so callers get ordinary
 * platform behaviour, including any SecurityException the runtime raises.
 */
package com.veldazo.jpm;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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

public class DefaultSecure implements ISecure {

    // file access
    public FileOutputStream makeFileOutputStream(String filename) throws IOException{
        // Creates or truncates the file; a missing directory or denied access surfaces as
        // FileNotFoundException, an IOException.
        return new FileOutputStream(filename);
    }
    public FileOutputStream makeFileOutputStream(String name, boolean append) throws IOException {
        // With append true, writes go to the end of an existing file instead of truncating it.
        return new FileOutputStream(name, append);
    }
    public FileOutputStream makeFileOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }
    public FileOutputStream makeFileOutputStream(FileDescriptor file) throws IOException {
        return new FileOutputStream(file);
    }
    public FileInputStream makeFileInputStream(String filename) throws IOException {
        return new FileInputStream(filename);
    }
    public FileInputStream makeFileInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }
    public FileReader makeFileReader(File file) throws IOException{
        return new FileReader(file);
    }
    public String[] fileList(String path) {
        // File.list returns null when path is not a directory or cannot be read, and that null is
        // passed back to the caller unchanged.
        return new File(path).list();
    }

    public String[] fileList(File f) {
        return f.list();
    }
    public String getCanonicalPath(File file) throws IOException{
        return file.getCanonicalPath();
    }
    public String getAbsolutePath(File file) {
        return file.getAbsolutePath();
    }
    public boolean isDirectory(File file) {
        return file.isDirectory();
    }
    public boolean isFile(File file) {
        return file.isFile();
    }
    public boolean exists(File file) {
        return file.exists();
    }
    public boolean canWrite(File file) {
        return file.canWrite();
    }
    public boolean renameTo(File from, File to) {
        // Failure is reported as false rather than by an exception, and whether a move across file
        // systems works depends on the platform.
        return from.renameTo(to);
    }
    public boolean mkdirs(File file) {
        return file.mkdirs();
    }
    public boolean fileDelete(File file) {
        return file.delete();
    }

    // printing

    public void submitPrintJob(Frame frame, Component comp, String str) {
        Secure.submitPrintJobCommon(frame, comp, str);
    }

    public PrintJob submitPrintJobFromPrinterService(Frame frame, Component comp, String str) {
        return Secure.submitPrintJobFromPrinterServiceCommon(frame, comp, str);
    }

    public PrintJob getPrintJob(Frame frame, String str, Properties props) {
        // AWT returns null here if the user cancels the print dialog.
        return Toolkit.getDefaultToolkit().getPrintJob(frame,str, props);
    }


    // clipboard

    public void copyToClipboard(Transferable transferable) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no lostOwnership callback is made when other content replaces this on
        // the clipboard.
        clipboard.setContents( transferable, null );
    }

    public Transferable copyFromClipboard(Object obj) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // obj is passed to getContents as the requestor; the result can be null when the clipboard
        // is empty.
        return clipboard.getContents( obj );
    }

    // resources

    public InputStream getResourceAsStream(Class cls, String name) {
        // Class.getResourceAsStream resolves a name without a leading slash against the class's
        // package, whereas the ClassLoader overload below treats every name as a full path.
        return cls.getResourceAsStream(name);
    }
    public InputStream getResourceAsStream(ClassLoader loader, String name) {
        return loader.getResourceAsStream(name);
    }

    // network
    public Socket createClientSocket(ServerSocket st) throws IOException {
        // Blocks until a client connects to st and returns that connection; no new listening
        // socket is created.
        return st.accept();
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        // Port 0 lets the system pick a free port.
        return new ServerSocket(port);
    }

    public Socket makeSocket(String host, int port) throws UnknownHostException, IOException {
        // Resolves the host and connects immediately, blocking until the connection succeeds or
        // fails.
        return new Socket(host, port);
    }

    public InetAddress getInetAddrByName(String hostName) throws UnknownHostException {
        return InetAddress.getByName(hostName);
    }

    public String getSystemProperty(String key) {
        // Returns null when the key is not set.
        return System.getProperty(key);
    }

    public InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    // Misc.

    public void requestPrivileges(int i) {
    }

    public void revokeAll() {
    }

    public Object getPreference(String prefType, Applet applet) {
        // null means no preference is available for the applet.
        return null;
    }

    public URLConnection openURLConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public InputStream openURLStream(URL url) throws IOException {
        return url.openStream();
    }

    public InputStream getURLConnectionInputStream(URLConnection lConnection) throws IOException {
        return lConnection.getInputStream();
    }

    public Properties getSystemProperties() {
        // System.getProperties returns the live property set, so edits to the result already
        // affect the system.
        return System.getProperties();
    }

    public void setSystemProperties(Properties  props) {
        // Replaces the entire system property set at once; passing null makes the runtime rebuild
        // the default set.
        System.setProperties(props);
    }

    //Runtime
    public Process exec( Runtime runtime, String command ) throws IOException
    {
        // Runtime.exec(String) splits the command on whitespace, so quoted arguments containing
        // spaces are not kept together.
        return runtime.exec( command );
    }
}
