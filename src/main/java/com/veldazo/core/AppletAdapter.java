package com.veldazo.core;

import com.veldazo.core.util.NotImplementedException;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.net.URL;
import java.util.Locale;

/**
 * An adapter that implements IApplet by delegating to a Java applet object,
 * which already provides most of that interface.  If no applet is given
 * to its constructor, a NotImplementedException is thrown instead.
 */
public class AppletAdapter implements IApplet {

    /**
     * May be null; then every method except getComponent throws NotImplementedException instead of
     * reaching the applet.
     */
    private Applet mApplet;


    /**
    * Construct an AppletAdapter without an applet to adapt.
    */
    public AppletAdapter() {
        this(null);
    }


    /**
    * Construct an AppletAdapter based on the given applet.
    */
    public AppletAdapter(Applet adaptee) {
        mApplet = adaptee;
    }


    /**
     * Each delegating method calls this first, so a missing applet fails with
     * NotImplementedException rather than a NullPointerException.
     */
    private void ensureApplet() {
        if (mApplet == null) {
            throw new NotImplementedException();
        }
    }


    /**
     * @see java.applet.Applet#getParameter(java.lang.String)
     */
    public String getParameter(String param) {
        ensureApplet();
        return mApplet.getParameter(param);
    }


    /**
     * @see java.applet.Applet#getCodeBase()
     */
    public URL getCodeBase() {
        ensureApplet();
        return mApplet.getCodeBase();
    }


    /**
     * @see java.applet.Applet#getDocumentBase()
     */
    public URL getDocumentBase() {
        ensureApplet();
        return mApplet.getDocumentBase();
    }


    /**
     * @see java.applet.Applet#getAudioClip(java.net.URL)
     */
    public AudioClip getAudioClip(URL url) {
        ensureApplet();
        return mApplet.getAudioClip(url);
    }


    /**
     * @see java.applet.Applet#getAudioClip(java.net.URL, java.lang.String)
     */
    public AudioClip getAudioClip(URL url, String name) {
        ensureApplet();
        return mApplet.getAudioClip(url, name);
    }


    /**
     * @see java.applet.Applet#getImage(java.net.URL)
     */
    public Image getImage(URL url) {
        ensureApplet();
        return mApplet.getImage(url);
    }


    /**
     * @see java.applet.Applet#getImage(java.net.URL, java.lang.String)
     */
    public Image getImage(URL url, String name) {
        ensureApplet();
        return mApplet.getImage(url, name);
    }


    /**
     * @see java.applet.Applet#getLocale()
     */
    public Locale getLocale() {
        ensureApplet();
        return mApplet.getLocale();
    }


    /**
     * @see java.applet.Applet#play(java.net.URL)
     */
    public void play(URL url) {
        ensureApplet();
        mApplet.play(url);
    }


    /**
     * @see java.applet.Applet#play(java.net.URL, java.lang.String)
     */
    public void play(URL url, String name) {
        ensureApplet();
        mApplet.play(url, name);
    }


    /**
     * @see com.veldazo.core.IApplet#getComponent()
     */
    public Component getComponent() {
        // This method skips ensureApplet, so with no applet it returns null instead of throwing.
        return mApplet;
    }


    /**
     * @see com.veldazo.core.IApplet#showDocument(java.net.URL)
     */
    public boolean showDocument(URL url) {
        ensureApplet();
        AppletContext appContext = mApplet.getAppletContext();
        // Without an applet context the request is dropped and false is returned. True only means
        // the request was handed to the context, not that a document was shown.
        if (appContext == null) {
            return false;
        }
        appContext.showDocument(url);
        return true;
    }


    /**
     * @see com.veldazo.core.IApplet#showDocument(java.net.URL, java.lang.String)
     */
    public boolean showDocument(URL url, String s) {
        ensureApplet();
        AppletContext appContext = mApplet.getAppletContext();
        // Same rule as the one-argument form.
        if (appContext == null) {
            return false;
        }
        appContext.showDocument(url, s);
        return true;
    }

}
