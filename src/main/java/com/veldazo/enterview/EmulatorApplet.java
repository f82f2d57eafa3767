package com.veldazo.enterview;

import com.veldazo.core.AppletAdapter;
import com.veldazo.core.ContextEvent;
import com.veldazo.core.ContextProxy;
import com.veldazo.core.IContext;
import com.veldazo.core.IContextOwner;
import com.veldazo.core.util.BundleProxy;
import com.veldazo.enterview.ui.Progress;
import com.veldazo.jpm.JarLoader;
import com.veldazo.jpm.Secure;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * EmulatorApplet is an abstract class representing an applet that wants to
 * make a Terminal Connection to a host. Specifics about the host are not
 * part of EmulatorApplet - the applet is restricted to managing the Context
 * used to make the connection, and so works with any host.
 *
 * @see IContext
 */
public abstract class EmulatorApplet extends Applet
implements Serializable, IContextOwner
{
//--------------------------------------------------------------------
//Class Constants and Variables
//--------------------------------------------------------------------
    transient protected JarLoader mLoader;
    transient protected String mConfigurationPath;
    protected IContext mContext;
   	transient protected boolean mInitCalled = false;
    transient protected boolean mSerializedApplet = false;
    transient EmulatorApplet retrievedApplet;
    /**
     * This flag is static, so every applet instance in the class loader shares it. showSplash
     * returns early while it is true, and hideSplash sets it back to false.
     */
    static Boolean splashFlag        = new Boolean(false);
    transient private Progress progress;
    transient private Container container;
    /**
     * Holds 0 while initialization is pending, 1 once mContext.init has returned, and -1 after a
     * failure. getInitialized and waitOnInit read it.
     */
    transient int initState;
    /**
     * waitOnInit waits on this monitor. _init notifies it from its finally block whether
     * initialization succeeded or failed.
     */
    transient Object initLock = new Object();
	transient PropertyChangeListener propertyListener;

    transient String mName; 	// The applet name from the <applet name='xxx' ...> tag
	transient BundleProxy mRes;	// The resource bundle

    //--------------------------------------------------------------------
    // Applet registry name. Needed to load menus, toolbars, and other
    // resources. Reset in each applet subclass.
    //--------------------------------------------------------------------
    protected transient String mAppletRegistryName;

	private static transient boolean debug = true;


//--------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------

	/**
	 * Constructor. Creates the Resources object.
	 */
	public EmulatorApplet()
	{
		// This constructor calls the overridable getResourceBundle before any subclass constructor
		// body runs, so an override must not read the subclass's own fields.
		mRes = new BundleProxy(getResourceBundle(), null, this);
	}

	/**
	 * Starts the general (non-transport specific) initialization on a
	 * separate thread.
	 */
	public final void init()
	{
	    // Make sure AWT is all set up and ready.
	    Toolkit.getDefaultToolkit();

	    // Do the rest of the initialization on a separate thread.
	    Thread _initialize = new Thread("Emulator Applet Initialization")
	    {
	    	// The work runs on its own thread so the browser's call to init returns at once.
	    	// Callers that need the context block in waitOnInit.
	    	public void run()
	    	{
			    // Get the name for messages printed subsequently
			    mName = getParameter("name");
			    // When the name parameter is missing, the start and stop messages show "<no
			    // name>".
			    if (mName != null)
					mName = mName.toUpperCase();
				else
				    mName = "<no name>";

				// Output message nicely announcing we are starting up!
				String msg = mRes.getFormattedString("startMsg", mName);
				System.out.println(msg);

			    // Finish initialization
			    _init();

				// Pause a few seconds before the thread ends
     			try
     			{
	      			Thread.sleep(2000);
     			}
     			catch(Exception e){}
	    	}
	    };

	    // Make sure we don't say "hey, init just happened" before it really
	    // actually did.
	    mInitCalled = true;	// Good only for the very end of init

	    // The flag is set before the thread starts, so start() does not call init() again while
	    // this thread is still working.
	    _initialize.start();
	}


	/**
	 * Prefetches all JARs that this instance of EmulatorApplet is going to be
	 * retrieving. Does nothing if no JARs are listed by a call to
	 * getPreloadJars().
	 */
	protected void preloadJARs() throws IOException
	{
		// canFail is passed to JarLoader.loadJar unchanged. It is 2 when the no_botulism_man
		// parameter is present and 0 otherwise.
		int canFail = 0;
		if (getParameter("no_botulism_man") != null) canFail = 2;
		// Without a JarLoader, classes come from the classpath and there is nothing to prefetch.
		if (mLoader == null) return;
		String[][] jars = (String[][]) getPreloadJars();
		if (jars == null) return;

		// Each row is {jar name, uniqueId}. Only the first two columns are read.
		for (int i = 0; i < jars.length; i++)
		{
			try
			{
				mLoader.loadJar(jars[i][0], jars[i][1], canFail, progress);
			}
			catch (FileNotFoundException fnfe)
			{
				// A missing JAR aborts the whole preload unless the no_cow_man parameter is
				// present. In that case the JAR is logged and the next one is tried.
				if (getParameter("no_cow_man") == null)
				{
					throw fnfe;
				}
				else debug("Skipping jar: " + jars[i][0]);
			}
		}
	}

	/**
	 * Initialization method. Accepts a Context created by the subclass.
	 */
    public void init(IContext context)
    {
    	// This only stores the context. _init is what calls its init, with an AppletAdapter.
    	mContext = context;
    }


	/**
	 * Does the general part of init. Called from the initialization thread started by init().
	 */
    public final void _init() 
    {
	    Toolkit.getDefaultToolkit();

	    // When a cached applet is retrieved, none of the steps below run and initState stays 0.
	    // start() then shows that applet's frame, and waitOnInit does not block.
	    try
	    {
			// See if a saved applet is available.
			retrievedApplet = retrieveApplet();

			// If there is no saved applet, init from the configuration file
			if (retrievedApplet == null)
			{
				synchronized (splashFlag)
				{
					showSplash();
				}

				Secure.requestPrivileges(Secure.EMULATOR);

				// Step 1: Wire up the applet to use the loader
				try
				{
			    	// If the loader cannot be created, mLoader stays null. preloadJARs then does
			    	// nothing and createContext loads Context from the classpath.
			    	mLoader = (JarLoader) JarLoader.createJarLoader("EV", getCodeBase(), getParameter("user.home"));
				}
				catch (Exception e)
				{
					debug("Unable to create JarLoader. Getting classes from classpath.");
				}

				// Step 2: Pre-load all of the jars that we know are going to be required
				preloadJARs();

				// Step 3: Create the context from the configuration
				if (mSerializedApplet == false)
				{
					// mContext is not transient, so a deserialized applet keeps its stored
					// context. A new context is created only for a fresh instance.
					mContext = createContext(getParameter("configuration"));
				}

				// Reached when createContext returned null or a deserialized applet carried no
				// context. The catch below turns this into initState -1.
				if (mContext == null)
					throw new RuntimeException("Reflection not loaded: Context == null");

				// Init applet listener services
				AppletAdapter adapter = new AppletAdapter(this);

				// Init and continue
				mContext.init(this, adapter);
				// Set only after mContext.init returns without throwing.
				initState = 1;
			}
		}
	    catch(Exception e)
	    {
	    	// Any failure, including one from preloadJARs or createContext, leaves initState at
	    	// -1. The partly built context is shut down and dropped.
	    	initState = -1;

	    	if (mContext != null)
	    	{
	    		mContext.shutdown();
	    		mContext = null;
	    	}

			e.printStackTrace();
	    }
	    finally
	    {
			// Get rid of the splash screen
			hideSplash();


			// Notify loading thread that the applet is loaded.
			mInitCalled = true;

			// The finally block runs on success and failure alike, so a thread blocked in
			// waitOnInit is released either way.
			synchronized(initLock)
			{
	    		initLock.notifyAll();
	    	}
		}
    }

	//-----------------------------------------------------
	//Helper methods
	//-----------------------------------------------------
	private void showSplash()
	{
		// Only an explicit splash=false suppresses the splash. Any other value, or no parameter,
		// shows it.
		String splash = getParameter("splash");

	    if ((splash != null) && (splash.equalsIgnoreCase("false")))
	    	return;
	    if (splashFlag.booleanValue() == true)
	    	return;

	    progress = new Progress();
	    progress.start();
	    progress.repaint();
	    // frame=true puts the progress panel in its own 600x350 Frame centred on screen. On a
	    // 1024x768 screen it sits at (212, 209). Otherwise the panel is added to the applet
	    // itself.
	    if (("true".equalsIgnoreCase(getParameter("frame"))))
	    {
	    	container = new Frame();
	    	container.setSize(600, 350);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			container.setLocation((dim.width-600)/2, (dim.height-350)/2);
	    }
	    else container = this;
	    setLayout(new BorderLayout());
	    container.add("Center", progress);
	    container.setVisible(true);
	    container.validate();
	}

	private void hideSplash()
	{
		// Does nothing unless showSplash created the panel. It is called both from _init and for
		// context event 9, and the second call returns at once.
		if (progress != null)
		{
	    		progress.setVisible(false);
	    		progress.stop();
	    		container.remove(progress);
	    		// Only a Frame made by showSplash is disposed. When the applet itself held the
	    		// panel, it is just revalidated.
	    		if (container != this)
	    		{
				container.setVisible(false);
	    			((Window)container).dispose();
	    		}

	    		else validate();
	    		progress = null;
	    		// Lets a later showSplash display the splash again.
	    		splashFlag = new Boolean(false);
		}
	}

	/**
	 * Called after EV has loaded. Subclasses should override this method and
	 * perform whatever they need to (emulation specific).
	 */
	public void postLoadInit(boolean serialized) {}

	/**
	 * Sets the progress status to some reasonable value, such as "75%"
	 */
	static String initMessage = null;

	public void initProgress(int percent)
	{
		// Progress updates that arrive after the splash is hidden are dropped.
		if (progress == null) return;
		// The localized prefix is looked up once and kept in a static field shared by all
		// instances. With percent 75 the text is that prefix followed by "75%".
		if (initMessage == null)
			initMessage = mRes.getString("kInitializing");
		progress.update(null, initMessage + percent + '%');
	}

	/**
	 * Handle the context messages for the applet.
	 *
	 * @param event	the context event
	 */
    boolean mSerialized = false;
    boolean mExitCalled = false;

    public void contextChanged(EventObject event)
    {
    	ContextEvent cevent = (ContextEvent) event;

		// Events are matched by numeric id. 5 records the flag later passed to postLoadInit on 8.
		// 6 carries a percentage. 9 hides the splash. 10 exits. Other ids are ignored.
		switch (cevent.getID())
		{
		case 5:
			mSerialized = cevent.getBooleanValue();
			break;
		case 6:
			initProgress(cevent.getIntValue());
			break;
		case 8:
			postLoadInit(mSerialized);
			break;
		case 9:
			hideSplash();
			break;
		case 10:
			handleExit();
			break;
		default:
		}
	}

	public abstract Object[][] getModules();
	/**
	 * preloadJARs casts the result to String[][], so the array must be created with that type or a
	 * ClassCastException follows.
	 */
	abstract Object[][] getPreloadJars();
	/**
	 * Downloads a single JAR this applet is going to need. Can be called later
	 * after applet has been loaded to load a newly needed JAR. Does nothing if
	 * there is no JarLoader.
	 *
	 * @param name The name to use when calling getResource on this JAR
	 * @param uniqueId Normally the modification date for the file being downloaded
	 */
	public void loadJar(String name, String uniqueId) throws IOException
	{
		// Unlike preloadJARs, a missing JAR is never skipped here, because canFail is always 0.
		if (mLoader != null)
		{
			int canFail = 0;
			mLoader.loadJar(name, uniqueId, canFail, progress);
		}
	}
	/**
	 * Returns the name of the resource bundle to use for this applet. Subclasses may
	 * override.
	 */
	public String getResourceBundle()
	{
		return "com.veldazo.enterview.Resources";
	}

//--------------------------------------------------------------------
// Standard applet methods (and any helpers)
//--------------------------------------------------------------------

    /**
     * Shows the frame of a retrieved applet, or initializes if needed.
     */
    public void start()
    {
        if (retrievedApplet != null)
    	{
	    	// A retrieved applet is not initialized again. Its context's "mainFrame" value must be
	    	// a Frame, which is hidden and then shown.
	    	Frame frame = (Frame)retrievedApplet.mContext.getValue("mainFrame");

	    	frame.setVisible(false);
	    	frame.show();
        }
    	else
    	{
			// reinit if we need to
			if (mInitCalled == false)
			{
				// Reached only when init has not run, such as after deserialization, which clears
				// mInitCalled.
				init();
			}
		}
	}

    public void stop()
    {

    }

    public void destroy()
    {
    	// The context is shut down only when the applet was not cached. A cached applet keeps its
    	// context running for retrieveApplet.
    	if (saveApplet() == false)
    	{
    		if (mContext != null) mContext.shutdown();
    	}
 	}

	/**
	 * Reads the object from a stream
	 */
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
	    // Clearing mInitCalled makes start() run init again. mSerializedApplet makes _init reuse
	    // the deserialized mContext instead of creating a new one.
	    s.defaultReadObject();
	    mInitCalled = false;
	    mSerializedApplet = true;
	}

	/**
	 * Handles the context message to exit an applet
	 */
	private void handleExit()
	{
		// Repeated exit events are ignored. Once set, mExitCalled also stops saveApplet from
		// caching this applet in destroy.
		if (mExitCalled == true) return;
		mExitCalled = true;

		removeCachedApplet();
	    if (mContext != null)
	    {
	    	mContext = null;
	    }
		// This needs to be at the end.
		String msg = mRes.getFormattedString("stopMsg", mName);
		System.out.println(msg);
  	}

  	/**
  	 * Returns the applet's signature, which uniquely identifies an applet to the browser.
  	 * Used by the saveApplet, retrieveApplet and removeCachedApplet methods. Currently
  	 * this value is the concatenated document base + name.
  	 */

  	protected String appletSignature()
  	{
  		String name = getParameter("name");

  		// The cache key is the document base, a colon, then the raw name parameter (not
  		// upper-cased as in mName), or "<no applet name>".
  		return getDocumentBase().toString() + ":" + (name != null ? name : "<no applet name>");
  	}

	/**
	 * Saves the applet in the applet cache if it is reusable; in other words, if it
	 * is supposed to be framed and the browser has SaveAppletCache support.
	 */
	static Hashtable appletCache = new Hashtable(3);

  	/**
  	 * Caching happens only when Secure.getBrowser() matches the same constant retrieveApplet
  	 * checks, and never after an exit.
  	 */
  	protected boolean saveApplet()
  	{
  		boolean saved = false;

		if (mExitCalled) return saved;

   		if (Secure.getBrowser() == Secure.MICROSOFT)
   		{
			if( retrievedApplet != null && retrievedApplet.mContext != null )
			{
				// The retrieved instance owns the running context, so it, not this one, is put
				// back into the cache.
				appletCache.put(appletSignature(), retrievedApplet);
				saved = true;
			}
			else if (mContext != null && mContext.getBoolean("framed"))
			{
				appletCache.put(appletSignature(), this);
				saved = true;
			}
   		}

   		return saved;
  	}

  	protected EmulatorApplet retrieveApplet()
  	{
  		EmulatorApplet retApplet = null;

   		// remove, not get, so a cached applet is handed to at most one new instance until
   		// saveApplet stores it again.
   		if (Secure.getBrowser() == Secure.MICROSOFT)
			retApplet = (EmulatorApplet)appletCache.remove(appletSignature());

  		return retApplet;
  	}

	protected void removeCachedApplet()
	{
		appletCache.remove(appletSignature());
	}

//--------------------------------------------------------------------
// Client-side bound Properties
//--------------------------------------------------------------------

	//------------------------------------------------------------------------
	//These calls are routed through the context's "invoke2" command.
	//------------------------------------------------------------------------
	protected Object invoke(String method, Object[] parameters)
	{
		// Every scripting call goes through the context's "invoke2" command with {method name,
		// argument array}. A failed call never returns: the error is printed and rethrown as a
		// RuntimeException.
		Object args[] = new Object[2];
		args[0] = method;
		args[1] = parameters;
		try
		{
			return mContext.invoke("invoke2", args);
		}
		catch (InvocationTargetException ite)
		{
			System.err.println("Bad invoke of command "+method);
			ite.printStackTrace();
			ite.getTargetException().printStackTrace();
		}
	    catch (Exception e)
	    {
			e.printStackTrace();
	    }

		throw new RuntimeException("Bad invoke of command " + method);
	}

	//------------------------------------------------------------------------
	// IContext bound properties
	//------------------------------------------------------------------------

	public boolean getBoolean(String key)
	{
		// Result types are fixed by each command. A result of another type throws
		// ClassCastException, and a null result throws NullPointerException on unboxing.
		Object[] params = {key};
		Object result = invoke("API.getBoolean", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean setBoolean(String key, boolean value)
	{
		Object[] params = {key, new Boolean(value)};
		Object result = invoke("API.setBoolean", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean toggleBoolean(String key)
	{
		Object[] params = {key};
		Object result = invoke("API.toggleBoolean", params);
		return ((Boolean) result).booleanValue();
	}

	public int getInteger(String key)
	{
		Object[] params = {key};
		Object result = invoke("API.getInteger", params);
		return ((Integer) result).intValue();
	}

	public boolean setInteger(String key, int value)
	{
		Object[] params = {key, new Integer(value)};
		Object result = invoke("API.setInteger", params);
		return ((Boolean) result).booleanValue();
	}

	public String getString(String key)
	{
		Object[] params = {key};
		Object result = invoke("API.getString", params);
		return ((String) result);
	}

	public boolean setString(String key, String value)
	{
		Object[] params = {key, value};
		Object result = invoke("API.setString", params);
		return ((Boolean) result).booleanValue();
	}

	//------------------------------------------------------------------------
	// Scripting methods, forwarded to the context
	//------------------------------------------------------------------------
	public void connect()
	{
		invoke("API.connect", new Object[0]);
	}

	public void copy()
	{
		invoke("Glue.copy", new Object[0]);
	}

	public void disconnect()
	{
		invoke("API.disconnect", new Object[0]);
	}

	public void exit()
	{
		invoke("Context.shutdown", new Object[0]);
	}

	public boolean findText(String text, int strategy, int direction, boolean ignoreCase)
	{
		Object[] params = {text, new Integer(strategy), new Integer(direction), new Boolean(ignoreCase)};
		Object result = invoke("API.findText", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean exportKeymap(OutputStream out)
	{
		Object[] params = {out};
		Object result = invoke("IKeyMapperService.apiExportKeymap", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean importKeymap(InputStream in)
	{
		Object[] params = {in};
		Object result = invoke("IKeyMapperService.apiImportKeymap", params);
		return ((Boolean) result).booleanValue();
	}

	public int getCursorColumn()
	{
		Object result = invoke("API.getCursorColumn", new Object[0]);
		return ((Integer) result).intValue();
	}

	public int getCursorRow()
	{
		Object result = invoke("API.getCursorRow", new Object[0]);
		return ((Integer) result).intValue();
	}

	public String getHostName()
	{
		Object result = invoke("API.getHostName", new Object[0]);
		return ((String) result);
	}

	public String getHostURL()
	{
		Object result = invoke("API.getHostURL", new Object[0]);
		return ((String) result);
	}

	public int getInitialized()
	{
		// Does not block. Use waitOnInit to wait until initialization has finished.
		return initState;
	}

	public int getPort()
	{
		Object result = invoke("API.getPort", new Object[0]);
		return ((Integer) result).intValue();
	}

	public String getDisplayText(int row, int column, int length)
	{
		Object[] params = {new Integer(row), new Integer(column), new Integer(length)};
		Object result = invoke("API.getDisplayText", params);
		return ((String) result);
	}

	public String getDisplayText(int startrow, int startcol, int endrow,
						       	int endcol, boolean includeLineFeeds,
						       	String spaceString)
	{
		Object[] params = {new Integer(startrow), new Integer(startcol),
						  new Integer(endrow), new Integer(endcol),
						  new Boolean(includeLineFeeds), spaceString};
		Object result = invoke("API.getDisplayTextExtended", params);
		return ((String) result);
	}

	public boolean isConnected()
	{
		Object result = invoke("API.isConnected", new Object[0]);
		return ((Boolean) result).booleanValue();
	}

	public boolean isFrameVisible()
	{
		Object result = invoke("Glue.isVisible", new Object[0]);
		return ((Boolean) result).booleanValue();
	}

	public void paste()
	{
		invoke("Glue.paste", new Object[0]);
	}

	public void requestDisplayFocus()
	{
		invoke("Glue.requestDisplayFocus", new Object[0]);
	}

	public boolean resetUserPreferences()
	{
		Object result = invoke("Glue.resetUserPreferences", new Object[0]);
		return ((Boolean) result).booleanValue();
	}

	public ByteArrayOutputStream saveConfigurationForDeployment()
	{
		Object result = invoke("IPersistenceService.saveConfigurationForDeployment", new Object[0]);
		return ((ByteArrayOutputStream) result);
	}

	public boolean saveUserPreferences()
	{
		Object result = invoke("Glue.saveUserPreferences", new Object[0]);
		return ((Boolean) result).booleanValue();
	}

	public void setCursorPosition(int row, int column)
	{
		Object[] params = {new Integer(row), new Integer(column)};
		invoke("API.setCursorPosition", params);
	}

	public void setHostURL(String url)
	{
		Object[] params = {url};
		invoke("API.setHostURL", params);
	}

	public void setFrameVisible(boolean visible)
	{
		Object[] params = {new Boolean(visible)};
		invoke("Glue.setVisible", params);
	}

	public void screenPrint()
	{
		invoke("Glue.screenPrint", new Object[0]);
	}

	public void showDialog(String handle)
	{
		Object[] params = {handle};
		invoke("Glue.showDialog", params);
	}

	public void transmitString(String text)
	{
		Object[] params = {text};
		invoke("API.transmitString", params);
	}

	public void transmitTerminalKey(int aid)
	{
		Object[] params = {new Integer(aid)};
		invoke("API.transmitTerminalKey", params);
	}

	public boolean waitForCursorEntered(int row, int column, long msTimeout)
	{
		Object[] params = {new Integer(row), new Integer(column), new Long(msTimeout)};
		Object result = invoke("API.waitForCursorEntered", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean waitForCursorLeft(int row, int column, long msTimeout)
	{
		Object[] params = {new Integer(row), new Integer(column), new Long(msTimeout)};
		Object result = invoke("API.waitForCursorLeft", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean waitForDisplayString(String text, long msTimeout)
	{
		Object[] params = {text, new Long(msTimeout)};
		Object result = invoke("API.waitForDisplayString", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean waitForDisplayString(String text, int row, int column, long msTimeout)
	{
		Object[] params = {text, new Integer(row), new Integer(column), new Long(msTimeout)};
		Object result = invoke("API.waitForDisplayStringAt", params);
		return ((Boolean) result).booleanValue();
	}

	public boolean waitForIncomingData(long msTimeout)
	{
		Object[] params = {new Long(msTimeout)};
		Object result = invoke("API.waitForIncomingData", params);
		return ((Boolean) result).booleanValue();
	}
    //--------------------------------------------------------------------
    // Methods for reading configuration files
    //--------------------------------------------------------------------
	/**
	 * Creates the context, loading the configuration from the given URL if one is given.
	 */
  	protected IContext createContext(String assetName) throws Exception
	{
		InputStream is = null;
		// With no configuration parameter, Context is built with its no-argument constructor and
		// mConfigurationPath stays unset.
		if (assetName != null)
		{
			URL assetUrl = null;
			try
			{
				// An absolute URL is used as is. Anything else, such as a plain file name, is
				// resolved against the document base.
				assetUrl = new URL(assetName);
			}
			catch (MalformedURLException e)
			{
				assetUrl = new URL(getDocumentBase(), assetName);
			}
			// Any error while opening is folded into null here, so the caller sees one IOException
			// naming the URL, not the original cause.
			try
			{
				is = Secure.openURLStream(assetUrl);
			}
			catch (Exception e)
			{is = null;}

			if (is == null)
			{
				throw new IOException(mRes.getFormattedString("cfgOpenUnknown", assetUrl.toString()));
			}
			mConfigurationPath = (assetUrl != null) ? (assetUrl.getFile()) : null;
		}

	    Class ctxClass = null;
	    Constructor ctxConstructor = null;

		// When a JarLoader exists, Context is loaded through its class loader, so it comes from
		// the JARs that loader fetched.
		if (mLoader != null)
		{
			ctxClass = mLoader.getClassLoader().loadClass("com.veldazo.core.Context");
		}
		else
		{
			ctxClass = Class.forName("com.veldazo.core.Context");
		}

		IContext ctx = null;
		if (is != null)
		{
		    // A configuration requires a public Context constructor that takes an InputStream.
		    // Both paths wrap the instance in ContextProxy.
		    ctxConstructor = ctxClass.getConstructor(new Class[] {InputStream.class});
		    ctx = new ContextProxy(ctxConstructor.newInstance(new Object[]{is}));

		    String msg = mRes.getFormattedString("cfgLoading", new Object[]{mConfigurationPath});
		    System.out.println(msg);
		}
		else
		{
			ctx = new ContextProxy(ctxClass.newInstance());
		}

	    return ctx;
	}

    //--------------------------------------------------------------------
    // Methods for getting default values
    //--------------------------------------------------------------------
	/**
	 * Returns the default name of the EmulationService class
	 */
	private final String getDefaultEmulation()
	{
		// Reads the subclass's registry bundle named by mAppletRegistryName, so the subclass
		// constructor must set that name before getParameter asks for a default.
		BundleProxy aRes = new BundleProxy(mAppletRegistryName, null, this);
		return aRes.getString("DefaultEmulation");
	}
	/**
	 * Returns the default name of the ModelService class
	 */
	private final String getDefaultModel()
	{
		BundleProxy aRes = new BundleProxy(mAppletRegistryName, null, this);
		return aRes.getString("DefaultModel");
	}
	/**
	 * Returns the default name of the TransportService class
	 */
	private final String getDefaultTransport()
	{
		BundleProxy aRes = new BundleProxy(mAppletRegistryName, null, this);
		return aRes.getString("DefaultTransport");
	}
	/**
	 * getParameter is intercepted to return defaults.
	 */
	public String getParameter(String name)
	{
		// Defaults apply only to emulation, model and transport (matched case-insensitively), and
		// only when neither that parameter nor a configuration parameter is given. Every other
		// missing parameter stays null.
		String s = super.getParameter(name);
		if (s == null)
		{
			if (name.equalsIgnoreCase("emulation"))
			{
				if (super.getParameter("configuration") == null)
				{
					s = getDefaultEmulation();
				}
			}
			else
			if (name.equalsIgnoreCase("model"))
			{
				if (super.getParameter("configuration") == null)
				{
					s = getDefaultModel();
				}
			}
			else
			if (name.equalsIgnoreCase("transport"))
			{
				if (super.getParameter("configuration") == null)
				{
					s = getDefaultTransport();
				}
			}
		}
		return s;
	}
    //--------------------------------------------------------------------
    // Methods to get the signature
    //--------------------------------------------------------------------
    public abstract String getSignature();

  /**
   * Returns true only when _init finished with initState 1. Failure gives false, as does a
   * retrieved applet, whose initState stays 0.
   */
  public boolean waitOnInit()
  {
  	synchronized(initLock)
  	{
	  // The check and the wait share initLock with _init's notifyAll, so a notification cannot
	  // fall between them.
	  if (initState == 0 && retrievedApplet == null)
	  {
	    try
	    {
	      initLock.wait();
	    }
	    catch(Exception e){;}
	  }	
    // Now check the state of init    
    }
    
    if (initState > 0)
    {
    	return true;
    }
    else
    {
    	return false;
    }
  }
	/**
	 * Messages go to System.err with an "EmulatorApplet:: " prefix while the static debug flag is
	 * set.
	 */
	private static void debug(String msg)
	{
		if (debug == true) System.err.println("EmulatorApplet:: " + msg);
	}
    

}
