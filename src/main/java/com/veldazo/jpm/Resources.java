/*
 * Supplies the package's user-facing messages as a list resource bundle, each one looked up by its
 * string key.
 */
package com.veldazo.jpm;

import java.util.ListResourceBundle;

/**
 * Resource bundle for the com.veldazo.jpm package
 */
public class Resources extends ListResourceBundle {

	/**
	 * Each row pairs a key with its message text. Placeholders are numbered by position, so
	 * callers must pass arguments in that order. For example, for kWrongVersion JarLoader passes
	 * the archive name, then the required version, then the version the server sent.
	 */
	static final Object[][] contents = {
		{ "kWrongVersion", "Server version of JAR \"{0}\" is incompatible, expected version \"{1}\", received \"{2}\""},
		{ "kJAWNotFound", "Could not find or download \"{0}\" from server."},
		{ "kNullStream", "Invalid or null input stream"},
		{ "kLoadError", "Error loading \"{0}\": {1}"},
		{ "kCorruptJAR", "JAR file \"{0}\" is corrupted."},
		{ "kCreateCacheEx", "Failed to create local cache."},
		{ "kPBKNotFound", "JAW public key not found." },		
		{ "kLoadJAW", "Loading {0}" },
		{ "kInstallJAW", "Installing component, {0}" },

		{ "kNoDiskCache", "Could not initialize local disk cache. Application packages will not be cached."},
		{ "kTitle", "AcmeApplet" },
		{ "kFatalError", "The Reflection applet failed to load. If you did not grant access privileges when prompted by the security dialog boxes, reload the page or restart your browser and grant the requested privileges. The Reflection applets cannot run unless you grant these privileges."},
		{ "kLoading", "Acme: Applet loading..." },
		{ "kLoading1", "{0}: Applet loading..." },
		{ "kJarNotFound", "\"jarName\" or \"jarVersion\" parameter not found" },
		{ "kClassNameNotFound", "\"className\" parameter not found" }
	};


	/**
	 * ListResourceBundle calls this to build its key lookup table. The static array itself is
	 * returned.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
