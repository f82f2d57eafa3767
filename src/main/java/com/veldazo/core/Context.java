/*
 * Holds an applet's named values and a registry of services, each a module object with its public
 * methods, so callers reach module code by the string "Service.method". The owner passed to init
 * supplies the module list and JARs. init builds each module with this Context as its constructor
 * argument and registers it, so modules can in turn add services or read values. Values are saved
 * by saveConfigurationForDeployment and restored by the stream constructor, whose use init reports
 * to the owner. shutdown needs init to have run first, as it notifies the owner.
 */
package com.veldazo.core;

import com.veldazo.core.util.DuplicateEntryException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Context that an applet creates and its modules live in: a set of
 * named values, and the services that the modules add, invoked by name as
 * "Service.method".
 * <p>
 * It provides every method of IContext without implementing it: the
 * applet reaches it through a ContextProxy.  It is itself the services
 * "Context" and "IPersistenceService".
 */

public class Context {

    /**
     * Named values; a Hashtable holds no null values, so setValue turns null into removal.
     */
    private Hashtable mValues = new Hashtable(37);

    // service name -> { module, Method[] }
    private Hashtable mServices = new Hashtable(37);

    /**
     * Set by init and used by shutdown to send the exit event.
     */
    private IContextOwner mOwner;

    /**
     * True only when built from a saved configuration; init passes it to the owner in its first
     * event.
     */
    private boolean mSerialized = false;

    /**
     * Makes shutdown run once even if called again.
     */
    private boolean mShutdown = false;

    private static boolean debug = true;


    public Context() {
        // All public methods of Context, inherited ones included, become callable under both names
        // below, so invoke("Context.getValue", args) reaches getValue on this object.
        Object[] self = new Object[] {this, getClass().getMethods()};
        mServices.put("Context", self);
        mServices.put("IPersistenceService", self);
    }


    /**
     * Construct a Context from a configuration, as written by
     * saveConfigurationForDeployment().
     */
    public Context(InputStream in) throws IOException, ClassNotFoundException {
        this();
        ObjectInputStream ois = new ObjectInputStream(in);
        // Restored entries are added to the table; the stream must hold the Hashtable written by
        // saveConfigurationForDeployment, since any other object fails the cast.
        mValues.putAll((Hashtable)ois.readObject());
        ois.close();
        mSerialized = true;
    }


    /**
     * @see com.veldazo.core.IContext#init(IContextOwner, IApplet)
     */
    public void init(IContextOwner owner, IApplet theApp) throws Exception {
        mOwner = owner;
        setValue("applet", theApp);
        // The applet value is set before this event, so owner code reacting to it can already read
        // "applet".
        owner.contextChanged(new ContextEvent(this, 5, new Boolean(mSerialized)));

        Object[][] modules = owner.getModules();
        for (int i = 0; i < modules.length; i++) {
            Object[] entry = modules[i];
            try {
                // Each module entry holds, in order, two strings for the owner's loadJar, the
                // class name, the service name and an Integer flag; the JAR is loaded before the
                // class so the class loader can find it.
                owner.loadJar((String)entry[0], (String)entry[1]);
                Class moduleClass = getClass().getClassLoader().loadClass((String)entry[2]);
                // Modules need a public constructor taking a Context; without one the lookup
                // throws and the flag below decides what happens.
                Object module = moduleClass.getConstructor(new Class[] {Context.class}).newInstance(new Object[] {this});
                addService((String)entry[3], module, moduleClass.getMethods());
            } catch (Exception e) {
                // A flag of 1 marks a required module whose failure aborts init; any other value
                // logs and skips it, and progress is still reported.
                if (((Integer)entry[4]).intValue() == 1) {
                    throw e;
                }
                debug("Skipping module " + entry[2] + ": " + e);
            }
            // Progress in whole percent after each entry: with 3 modules it reports 33, 66 and
            // 100. The loop body only runs when there is at least one module, so the division
            // never divides by zero.
            owner.contextChanged(new ContextEvent(this, 6, new Integer((i + 1) * 100 / modules.length)));
        }
        owner.contextChanged(new ContextEvent(this, 8));
        owner.contextChanged(new ContextEvent(this, 9));
    }


    /**
     * Sends the exit event, then releases the modules, once.
     *
     * @see com.veldazo.core.IContext#shutdown
     */
    public void shutdown() {
        if (mShutdown) {
            return;
        }
        mShutdown = true;
        // Needs init to have set the owner; the event is sent before modules are released, so
        // listeners still see registered services.
        mOwner.contextChanged(new ContextEvent(this, 10));
        // release the modules: each one's public shutdown(), where it has one
        for (Enumeration e = mServices.elements(); e.hasMoreElements();) {
            Object module = ((Object[])e.nextElement())[0];
            try {
                // Context is registered under two names, and skipping it keeps this method from
                // calling itself.
                if (module != this) {
                    // Modules without a public no-argument shutdown throw NoSuchMethodException,
                    // which is ignored; other failures are logged and do not stop the loop.
                    module.getClass().getMethod("shutdown", new Class[0]).invoke(module, new Object[0]);
                }
            } catch (NoSuchMethodException x) {
            } catch (Exception x) {
                debug("Shutdown of " + module.getClass().getName() + ": " + x);
            }
        }
        // After clearing, every invoke fails with NoSuchMethodException.
        mServices.clear();
    }


    /**
     * @see com.veldazo.core.IContext#addService
     */
    public void addService(String moduleName, Object module, Method[] methods) throws DuplicateEntryException,
            ClassNotFoundException {
        // The first registration of a name wins; registering it again requires removeService
        // first.
        if (mServices.get(moduleName) != null) {
            throw new DuplicateEntryException(moduleName);
        }
        mServices.put(moduleName, new Object[] {module, methods});
    }


    /**
     * @see com.veldazo.core.IContext#removeService
     */
    public void removeService(String moduleName, Object module) {
        Object[] service = (Object[])mServices.get(moduleName);
        // Compares by identity, so a service is removed only by the module registered under that
        // name.
        if (service != null && service[0] == module) {
            mServices.remove(moduleName);
        }
    }


    /**
     * Invokes the method of the given name and argument count of a service.
     *
     * @see com.veldazo.core.IContext#invoke
     */
    public Object invoke(String methodSig, Object[] args) throws InvocationTargetException {
        int dot = methodSig.lastIndexOf('.');
        // Splits at the last dot, so "A.B.run" looks up service "A.B" and method "run"; with no
        // dot the service name is empty and the whole string is the method name.
        Object[] service = (Object[])mServices.get(methodSig.substring(0, Math.max(dot, 0)));
        String name = methodSig.substring(dot + 1);
        // Null args count as zero arguments.
        int count = (args == null) ? 0 : args.length;

        if (service != null) {
            Method[] methods = (Method[])service[1];
            for (int i = 0; i < methods.length; i++) {
                // Matches on name and argument count only, taking the first such method in the
                // array; argument types are not checked here, so a mismatch surfaces as
                // IllegalArgumentException from Method.invoke.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == count) {
                    try {
                        return methods[i].invoke(service[0], args);
                    } catch (IllegalAccessException e) {
                        // Access and argument errors are wrapped so callers handle one exception
                        // type, the same type Method.invoke uses for exceptions thrown by the
                        // target method.
                        throw new InvocationTargetException(e);
                    } catch (IllegalArgumentException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            }
        }
        // Reached both when the service is unknown and when no method of that name and argument
        // count exists.
        throw new InvocationTargetException(new NoSuchMethodException(methodSig));
    }


    /**
     * @see com.veldazo.core.IContext#isCommandEnabled
     */
    public boolean isCommandEnabled(String commandName) {
        // Builds the full name list on each call and scans it, so the cost grows with the number
        // of registered methods.
        for (Enumeration e = commandNames(); e.hasMoreElements();) {
            if (e.nextElement().equals(commandName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * @see com.veldazo.core.IContext#commandNames
     */
    public Enumeration commandNames() {
        Vector names = new Vector();
        for (Enumeration e = mServices.keys(); e.hasMoreElements();) {
            String service = (String)e.nextElement();
            Method[] methods = (Method[])((Object[])mServices.get(service))[1];
            for (int i = 0; i < methods.length; i++) {
                // Overloaded methods yield the same name more than once, and Context's own methods
                // appear under both "Context" and "IPersistenceService".
                names.addElement(service + "." + methods[i].getName());
            }
        }
        return names.elements();
    }


    /**
     * Returns the configuration: the serialized table of the named values
     * that can be serialized.
     */
    public ByteArrayOutputStream saveConfigurationForDeployment() throws IOException {
        Hashtable config = new Hashtable();
        for (Enumeration e = mValues.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            Object value = mValues.get(name);
            try {
                // Trial serialization into a discarded buffer; a value that cannot be serialized
                // throws NotSerializableException, an IOException, and is left out of the
                // configuration.
                new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(value);
                config.put(name, value);
            } catch (IOException x) {
                debug("Not saved: " + name);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        // The table is written as one object, which the stream constructor reads back with a
        // single readObject.
        oos.writeObject(config);
        oos.close();
        return out;
    }


    /**
     * @see com.veldazo.core.IContext#setValue
     */
    public void setValue(String name, Object value) {
        if (value == null) {
            mValues.remove(name);
        } else {
            mValues.put(name, value);
        }
    }


    /**
     * @see com.veldazo.core.IContext#setBoolean
     */
    public void setBoolean(String name, boolean value) {
        setValue(name, new Boolean(value));
    }


    /**
     * @see com.veldazo.core.IContext#setInteger
     */
    public void setInteger(String name, int value) {
        setValue(name, new Integer(value));
    }


    /**
     * @see com.veldazo.core.IContext#setString
     */
    public void setString(String name, String value) {
        setValue(name, value);
    }


    /**
     * @see com.veldazo.core.IContext#getValue
     */
    public Object getValue(String name) {
        return mValues.get(name);
    }


    /**
     * @see com.veldazo.core.IContext#getBoolean
     */
    public boolean getBoolean(String name) {
        Object value = mValues.get(name);
        // Missing values and values of another type both read as false.
        return (value instanceof Boolean) ? ((Boolean)value).booleanValue() : false;
    }


    /**
     * @see com.veldazo.core.IContext#getInteger
     */
    public int getInteger(String name) {
        Object value = mValues.get(name);
        // Missing or non-Integer values read as 0.
        return (value instanceof Integer) ? ((Integer)value).intValue() : 0;
    }


    /**
     * @see com.veldazo.core.IContext#getString
     */
    public String getString(String name) {
        // Returns null when the name is missing; a non-String value throws ClassCastException.
        return (String)mValues.get(name);
    }


    private static void debug(String s) {
        // The flag is static and starts true, so messages go to standard error for every Context.
        if (debug == true) {
            System.err.println("Context:: " + s);
        }
    }
}
