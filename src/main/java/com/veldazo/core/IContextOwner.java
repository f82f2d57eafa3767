package com.veldazo.core;

import java.io.IOException;
import java.util.EventObject;

/**
 * This is the interface by which the client of a Context provides feedback
 * and other information to the owner.
 */

public interface IContextOwner {

    /**
     * Returns the modules managed for this owner.
     *
     * @return Object[][] The module entries.
     */
    public Object[][] getModules();


    /**
     * Returns the base name of the resource bundle holding the localized
     * strings for the context.
     */
    public String getResourceBundle();


    /**
     * Returns the signature associated with these modules.
     */
    public String getSignature();


    /**
     * Load a delta jar.
     * @param jarName jarName.
     * @param deltaName deltaName.
     * @throws java.io.IOException if the jar cannot be loaded.
     */
    public void loadJar(String jarName, String deltaName) throws IOException;


    /**
     * Notifies the owner of a change in the context.
     *
     * @param event The event describing the change.
     */
    public void contextChanged(EventObject event);

}
