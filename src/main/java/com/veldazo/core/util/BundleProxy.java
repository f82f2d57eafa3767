package com.veldazo.core.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Manage access to a cached bundle lookup.
* <p>
* The bundle is loaded lazily on first use.  For a non-English locale the
* bundle "BaseName_language" is tried first, then "BaseName" itself.
* Loaded bundles are cached by name across all instances.
*/

public class BundleProxy {

    /**
     * Keyed by bundle name alone, not by class loader, so the first loader to load a name serves
     * every instance afterwards.
     */
    private static Hashtable sBundleCache = new Hashtable(23);


    private java.lang.String mBaseName;
    /**
     * Null until first use. getKeys and getObject treat the resulting NullPointerException as the
     * signal to load it.
     */
    private java.util.ResourceBundle mBundle;
    private java.util.Locale mLocale;
    private java.lang.ClassLoader mLoader;


    public BundleProxy(String basename, Locale aLocale) {

        if (basename == null) {
            throw new IllegalArgumentException();
        }
        mBaseName = basename;
        mLocale = aLocale;
    }


    /**
    * Create a bundle with the given base name, loading bundle classes through
    * the class loader of the given component.
    */
    public BundleProxy(String inName, Locale aLocale, Object aComponent) {

        this(inName, aLocale);
        // A null component throws NullPointerException here. A class from the bootstrap loader
        // gives a null loader, and loading then falls back to Class.forName.
        mLoader = aComponent.getClass().getClassLoader();
    }


    /**
     * Create a bundle with the given base name, and a null Locale, which
     * means the default Locale is used.
     */
    public BundleProxy(String basename) {
        this(basename, null);
    }


    /**
    * Uses the given locale to request the appropriate Locale-specific value
    * of the given name, using only the baseName, the locale specified, and the
    * name specified.
    */
    public static Object getObject(String baseName, String name, Locale locale, Object aComp) throws java.util.MissingResourceException {

        return getBundle(baseName, locale, aComp.getClass().getClassLoader()).getObject(name);
    }


    /**
    * Get the keys of the bundle, loading it if needed.
    */
    public Enumeration getKeys() {
        try {
            return mBundle.getKeys();
        } catch (NullPointerException x) {
            // Bundle not loaded yet.
            mBundle = getBundle(mBaseName, mLocale, mLoader);
        }
        return mBundle.getKeys();
    }


    /**
     * Retrieve a named object of the given name using the previously set
     * baseName/Locale properties.
     */
    public Object getObject(String name) throws java.util.MissingResourceException {
        try {
            return mBundle.getObject(name);
        } catch (NullPointerException x) {
            // A null name rethrows instead of loading, because the exception may come from looking
            // up the null key itself.
            if (name == null) {
                throw x;
            }

            // Bundle not loaded yet.
            try {
                mBundle = getBundle(mBaseName, mLocale, mLoader);
            } catch (MissingResourceException mre) {
                System.out.println(mre.toString() + mre.getClassName());
                throw mre;
            }
            return mBundle.getObject(name);
        }
    }


    /**
     * Get the object associated with the given name.  If no object is found,
     * the default given is returned.
     */
    public Object getObject(String name, Object deflt) {
        // Only MissingResourceException yields the default, and that includes a bundle that cannot
        // be found at all.
        try {
            return getObject(name);
        } catch (java.util.MissingResourceException x) {
            return deflt;
        }
    }


    /**
    * Get the string associated with the given name.
    * If no string is found, the name itself is returned.
    */
    public String getString(String name) {
        // A value that is not a String throws ClassCastException instead of falling back to the
        // name.
        return (String)getObject(name, name);
    }


    /**
    * Formats the string of the given name with the given argument.
    */
    public String getFormattedString(String name, Object object) {
        return getFormattedString(name, new Object[] {object});
    }


    /**
    * Formats the string of the given name with the given arguments.
    * If formatting fails, the unformatted string is returned.
    */
    public String getFormattedString(String name, Object[] objects) {
        String pattern = (String)getObject(name, name);
        MessageFormat aFormat;
        try {
            aFormat = new MessageFormat(pattern);
            if (mLocale != null) {
                aFormat.setLocale(mLocale);
            }
            return aFormat.format(objects);
        } catch (Exception x) {
            // A pattern that MessageFormat rejects comes back unformatted.
            return pattern;
        }
    }


    /**
    * Get the string array associated with the given name.
    */
    public String[] getStringArray(String name) throws java.util.MissingResourceException {
        return (String[])getObject(name);
    }


    /**
    * Drop the loaded bundle so that it is looked up again on next use.
    */
    public void flush() {
        mBundle = null;
    }


    /**
    * Clear the cache of loaded bundles shared by all instances.
    */
    public void flushCache() {
        // Instances keep any bundle they already hold until their own flush.
        sBundleCache.clear();
    }


    /**
    * Returns the bundle for the given base name and locale, trying
    * "name_language" first for non-English locales, then "name".
    *
    * @param aLocale The Locale to use to select the bundle,
    *   or the default Locale if aLocale is null.
    * @throws MissingResourceException if no bundle is found.
    */
    private final static ResourceBundle getBundle(String name, Locale aLocale, ClassLoader loader) {

        if (aLocale == null) {
            aLocale = Locale.getDefault();
        }
        ResourceBundle lookup = null;
        String language;
        // English locales go straight to the base bundle. Otherwise, for Locale.GERMAN with base
        // "Msgs", "Msgs_de" is tried first and the country is ignored. The variable language is
        // reused to hold that bundle name.
        if (!"en".equals(language = aLocale.getLanguage())) {
            lookup = (ResourceBundle)sBundleCache.get(language = name + "_" + aLocale.getLanguage());
            if (lookup == null) {
                // Failed loads are not cached, so a missing bundle is looked up again on every
                // call.
                if ((lookup = loadBundle(language, loader)) != null) {
                    sBundleCache.put(language, lookup);
                }
            }
        }

        if (lookup == null) {
            lookup = (ResourceBundle)sBundleCache.get(name);
            if (lookup == null) {
                lookup = loadBundle(name, loader);
                if (lookup != null) {
                    sBundleCache.put(name, lookup);
                }
            }
        }

        if (lookup == null) {
            throw new MissingResourceException("Resource file not found:", name, null);
        }
        return lookup;
    }


    private static ResourceBundle loadBundle(String name, ClassLoader loader) {

        try {
            if (loader != null) {
                // Only class-based bundles are found, and the class needs a public no-argument
                // constructor. Any failure just yields null.
                return (ResourceBundle)loader.loadClass(name).newInstance();
            }
            return (ResourceBundle)Class.forName(name).newInstance();
        } catch (Exception ciex) {
            return null;
        }
    }

}
