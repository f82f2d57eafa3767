package com.veldazo.core;

import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.net.URL;
import java.util.Locale;

/**
 * This interface contains API access to the services normally provided to
 * an ordinary Applet.
 */

public interface IApplet {

    /**
     * @see java.applet.Applet#getParameter(java.lang.String)
     */
    public String getParameter(String param);

    /**
     * @see java.applet.Applet#getCodeBase()
     */
    public URL getCodeBase();

    /**
     * @see java.applet.Applet#getDocumentBase()
     */
    public URL getDocumentBase();

    /**
     * @see java.applet.Applet#getAudioClip(java.net.URL)
     */
    public AudioClip getAudioClip(URL url);

    /**
     * @see java.applet.Applet#getAudioClip(java.net.URL, java.lang.String)
     */
    public AudioClip getAudioClip(URL url, String name);

    /**
     * @see java.applet.Applet#getImage(java.net.URL)
     */
    public Image getImage(URL url);

    /**
     * @see java.applet.Applet#getImage(java.net.URL, java.lang.String)
     */
    public Image getImage(URL url, String name);

    /**
     * @see java.applet.Applet#getLocale()
     */
    public Locale getLocale();

    /**
     * @see java.applet.Applet#play(java.net.URL)
     */
    public void play(URL url);

    /**
     * @see java.applet.Applet#play(java.net.URL, java.lang.String)
     */
    public void play(URL url, String name);

    /**
     * Returns the component behind this applet, if any.
     */
    public Component getComponent();

    /**
     * Asks the host to show the document at url. Returns false when the request could not be
     * passed on, as AppletAdapter does when there is no applet context.
     */
    public boolean showDocument(URL url);

    /**
     * Like showDocument(URL), with s naming the target window or frame.
     */
    public boolean showDocument(URL url, String s);

}
