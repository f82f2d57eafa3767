/*
 * Specializes the emulator applet for HP stream terminals: it names its resource bundle and
 * registry, lists the one jar to preload and the modules the context loads, and adds HP-only
 * script calls. Each script call packs its arguments into an Object array and passes it to the
 * inherited invoke. That method routes the call through the context and throws a RuntimeException
 * when the call fails.
 */
package com.veldazo.enterview;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * HPApplet is the stream based Enterview applet for HP terminal emulation.
 */
public class HPApplet extends StreamEmulatorApplet implements Serializable
{
	public HPApplet()
	{
		// Set in the constructor body, after the base constructor has already built mRes from
		// getResourceBundle(). The default emulation, model and transport lookups open their
		// bundle by this name.
		mAppletRegistryName = "com.veldazo.enterview.reg$hpapplet";
	}
	public String getResourceBundle()
	{
		return "com.veldazo.enterview.HPResources";
	}
	/**
	 * Reads moduleLoadList from the bundle that getResourceBundle names, so the module rows come
	 * from HPResources.
	 */
	public Object[][] getModules()
	{
		// find the module load list etc.
		return (Object[][]) mRes.getObject("moduleLoadList");
	}

	/**
	 * Each row is a jar name and a unique id, which preloadJARs passes to the loader. This pair
	 * matches the EVHP row in the HPResources moduleLoadList.
	 */
	public Object[][] getPreloadJars()
	{
		String[][] pj =
		{
			{ "EVHP", "030020154" },
		};
		return pj;
	}

	public  String getSignature() { return "HPApplet v3.0"; }

	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
	    s.defaultReadObject();
	    // Cleared so that start() runs init() again on an applet rebuilt from a stream.
	    mInitCalled = false;
	}
    //------------------------------------------------------------------------
    // HP specific scripting methods, forwarded to the context
    //------------------------------------------------------------------------
	public void display(String text, boolean display)
	{
		Object[] params = {text, new Boolean(display)};
		invoke("API.display", params);
	}

	public boolean waitForHostPrompt(String key, long msTimeout)
	{
		Object[] params = {key, new Long(msTimeout)};
		Object result = invoke("API.waitForHostPrompt", params);
		// The cast expects the context to return a Boolean for this command; any other result type
		// fails here.
		return ((Boolean) result).booleanValue();
	}

	public boolean waitForString(String text, long msTimeout)
	{
		Object[] params = {text, new Long(msTimeout)};
		Object result = invoke("API.waitForString", params);
		return ((Boolean) result).booleanValue();
	}
}
