/*
 * Tests Context through a ContextProxy and an Owner that records what the Context asks of it: the
 * jars to load and each ContextEvent sent. Modules are rows of jar, version, class name, service
 * name and kind; the tests show a kind 1 module whose load failure fails init and a kind 2 module
 * whose failure does not. Scripting calls reach a module's public methods as service.method,
 * either directly through invoke or wrapped in invoke2.
 */
package com.veldazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.EventObject;
import java.util.Vector;

import org.junit.Test;

/** The Context, reached through a ContextProxy as EmulatorApplet.createContext joins them. */
public class ContextTest {

    /** A module: a public constructor taking the Context, a service of its public methods. */
    public static class Echo {
        Context mContext;

        public Echo(Context context) {
            mContext = context;
        }

        public String echo(String s) {
            // Reads prefix from the Context at each call, so a value set after init takes effect.
            return mContext.getString("prefix") + s;
        }
    }

    /**
     * Only records: loadJar notes the names, so module classes must already be on the test class
     * path.
     */
    static class Owner implements IContextOwner {
        Object[][] mModules;
        Vector mEvents = new Vector();
        Vector mJars = new Vector();

        Owner(Object[][] modules) {
            mModules = modules;
        }

        public Object[][] getModules() {
            return mModules;
        }

        public String getResourceBundle() {
            return null;
        }

        public String getSignature() {
            return "test";
        }

        public void loadJar(String jarName, String deltaName) {
            mJars.addElement(jarName + " " + deltaName);
        }

        public void contextChanged(EventObject event) {
            mEvents.addElement(event);
        }

        String ids() {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < mEvents.size(); i++) {
                ContextEvent e = (ContextEvent)mEvents.elementAt(i);
                // Event 6 also shows its int value, giving strings such as "5 6(50) 6(100) 8 9".
                s.append(e.getID()).append(e.getID() == 6 ? "(" + e.getIntValue() + ")" : "").append(' ');
            }
            return s.toString().trim();
        }
    }

    static Object[] module(String className, String service, int kind) {
        return new Object[] {"EVTest", "030020154", className, service, new Integer(kind)};
    }

    static Object call(IContext ctx, String method, Object[] args) throws InvocationTargetException {
        // invoke2 takes the method name and its argument array as one array of two.
        return ctx.invoke("invoke2", new Object[] {method, args});
    }

    @Test
    public void initLoadsModulesAndScriptingCallsReachThem() throws Exception {
        Owner owner = new Owner(new Object[][] {
            module("com.veldazo.core.ContextTest$Echo", "Svc", 1),
            module("com.veldazo.missing.Optional", "Opt", 2)});
        IContext ctx = new ContextProxy(new Context());
        ctx.init(owner, new AppletAdapter());

        // Event 6 comes once for each of the two modules, its value going 50 then 100, the count
        // handled out of two scaled to 100.
        assertEquals("5 6(50) 6(100) 8 9", owner.ids());
        // The first event carries false for a Context built without a stream, and true for one
        // built from a saved configuration.
        assertFalse(((ContextEvent)owner.mEvents.elementAt(0)).getBooleanValue());
        // Both modules asked for their jar, even the optional one whose class is missing.
        assertEquals(2, owner.mJars.size());
        assertEquals("EVTest 030020154", owner.mJars.elementAt(0));
        assertTrue(ctx.getValue("applet") instanceof AppletAdapter);

        ctx.setString("prefix", "echo ");
        assertEquals("echo x", call(ctx, "Svc.echo", new Object[] {"x"}));
        assertEquals("echo y", ctx.invoke("Svc.echo", new Object[] {"y"}));
        try {
            // The optional module that could not load answers calls with
            // InvocationTargetException.
            call(ctx, "Opt.anything", new Object[0]);
            fail();
        } catch (InvocationTargetException e) {
        }
        try {
            // A call with the wrong number of arguments fails the same way.
            call(ctx, "Svc.echo", new Object[0]);
            fail();
        } catch (InvocationTargetException e) {
        }
    }

    @Test
    public void requiredModuleThatCannotLoadFailsInit() throws Exception {
        // Kind 1 makes the missing class abort init with ClassNotFoundException, after event 5 and
        // before any event 6.
        Owner owner = new Owner(new Object[][] {module("com.veldazo.missing.Required", "Req", 1)});
        try {
            new ContextProxy(new Context()).init(owner, new AppletAdapter());
            fail();
        } catch (ClassNotFoundException e) {
        }
        assertEquals("5", owner.ids());
    }

    @Test
    public void shutdownThroughInvokeSendsExitOnce() throws Exception {
        Owner owner = new Owner(new Object[0][]);
        IContext ctx = new ContextProxy(new Context());
        ctx.init(owner, new AppletAdapter());
        // Shutting down through a scripting call and then directly must send event 10 only once.
        call(ctx, "Context.shutdown", new Object[0]);
        ctx.shutdown();
        assertEquals("5 8 9 10", owner.ids());
    }

    @Test
    public void namedValuesKeepTheirTypesAndDefaults() {
        IContext ctx = new ContextProxy(new Context());
        // Unset names read as false, 0 and null.
        assertFalse(ctx.getBoolean("b"));
        assertEquals(0, ctx.getInteger("i"));
        assertNull(ctx.getString("s"));
        ctx.setBoolean("b", true);
        ctx.setInteger("i", 42);
        ctx.setString("s", "text");
        assertTrue(ctx.getBoolean("b"));
        assertEquals(42, ctx.getInteger("i"));
        assertEquals("text", ctx.getString("s"));
        // Integers are kept boxed, so getValue returns an Integer.
        assertEquals(new Integer(42), ctx.getValue("i"));
    }

    @Test
    public void savedConfigurationBuildsAContextWithTheSameValues() throws Exception {
        IContext ctx = new ContextProxy(new Context());
        ctx.init(new Owner(new Object[0][]), new AppletAdapter());
        ctx.setString("hostURL", "telnet://localhost:2323");
        ctx.setInteger("rows", 24);
        ctx.setBoolean("framed", true);
        // The configuration comes back as a ByteArrayOutputStream whose bytes feed the
        // Context(InputStream) constructor below.
        ByteArrayOutputStream config = (ByteArrayOutputStream)call(ctx, "IPersistenceService.saveConfigurationForDeployment",
                new Object[0]);

        Owner owner = new Owner(new Object[0][]);
        IContext loaded = new ContextProxy(new Context(new ByteArrayInputStream(config.toByteArray())));
        loaded.init(owner, new AppletAdapter());
        // Built from a stream, so the first event carries true.
        assertTrue(((ContextEvent)owner.mEvents.elementAt(0)).getBooleanValue());
        assertEquals("telnet://localhost:2323", loaded.getString("hostURL"));
        assertEquals(24, loaded.getInteger("rows"));
        assertTrue(loaded.getBoolean("framed"));
    }
}
