/*
 * Checks BundleProxy over two ListResourceBundles found by binary class name: a base one holding
 * both keys and a German one holding only greeting.
 */
package com.veldazo.core.util;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.Test;

/** BundleProxy, through which every message of the applet goes. */
public class BundleProxyTest {

    public static class Words extends ListResourceBundle {
        public Object[][] getContents() {
            return new Object[][] {{"greeting", "Hello"}, {"welcome", "Welcome, {0}, to {1}"}};
        }
    }

    public static class Words_de extends ListResourceBundle {
        public Object[][] getContents() {
            return new Object[][] {{"greeting", "Hallo"}};
        }
    }

    static final String WORDS = "com.veldazo.core.util.BundleProxyTest$Words";

    @Test
    public void languageBundleFirstThenBaseMissingKeyAnswersItselfAndArgumentsAreFilledIn() {
        // German finds Words_de; English and French have no bundle of their own and fall back to
        // the base.
        assertEquals("Hallo", new BundleProxy(WORDS, Locale.GERMAN).getString("greeting"));
        assertEquals("Hello", new BundleProxy(WORDS, Locale.ENGLISH).getString("greeting"));
        assertEquals("Hello", new BundleProxy(WORDS, Locale.FRENCH).getString("greeting"));
        // A missing key answers with the key itself instead of throwing.
        assertEquals("nothing", new BundleProxy(WORDS, Locale.ENGLISH).getString("nothing"));
        // {0} and {1} are filled in argument order: Ann, then HP.
        assertEquals("Welcome, Ann, to HP",
                new BundleProxy(WORDS, Locale.ENGLISH).getFormattedString("welcome", new Object[] {"Ann", "HP"}));
    }
}
