package com.veldazo.core;

import com.veldazo.core.util.DuplicateEntryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * An IContext contains a set of named values accessible for both read
 * and write by any module desiring access.
 * <p>
 * Services can also be added to a Context, so that other modules connected
 * to the same Context can invoke them.
 */

public interface IContext {

    /**
     * Initialize this Context. Called by the creating client prior to anyone
     * making use of the IContext object.
     *
     * @param owner The owner of this Context.
     * @param theApp The IApplet for this Context.
     */
    public void init(IContextOwner owner, IApplet theApp) throws Exception;


    /**
     * Release this Context for the last time.
     */
    public void shutdown();


    /**
     * Adds the given methods as a service that can be invoked
     * via the invoke() method below.
     *
     * @param moduleName An identifier for the service to add.
     * @param methodSigs The service description object.
     * @param methods The methods of the service.
     */
    public void addService(String moduleName, Object methodSigs, Method[] methods) throws DuplicateEntryException,
            ClassNotFoundException;


    /**
     * Removes a service previously added with addService().
     */
    public void removeService(String module, Object methodSigs);


    /**
     * Invoke a service contained in one of the modules in the Context.
     *
     * @param methodSig The name of the service to invoke.
     * @param args The arguments for the service.
     * @return The result of the invoked method.
     * @exception InvocationTargetException if the invocation failed.
     */
    public Object invoke(String methodSig, Object[] args) throws InvocationTargetException;


    /**
     * Returns whether the named command is currently enabled.
     *
     * @param commandName The name of the command to check
     * @return boolean Whether or not the command is enabled.
     */
    public boolean isCommandEnabled(String commandName);


    /**
     * Get an enumeration of the commands that are currently enabled.
     * @return Enumeration A list of all commands currently enabled.
     */

    public Enumeration commandNames();


    /**
     * Set the generic object (named value) attached to the given string.
     * @param name The name of the value to attach.
     * @param value The value to attach to the name in the Context.
     */
    public void setValue(String name, Object value);


    /**
     * Set the generic boolean attached to the given string.
     * @param name The name of the value to attach.
     * @param value The value to attach to the name in the Context.
     */
    public void setBoolean(String name, boolean value);


    /**
     * Set the generic integer named value attached to the given string.
     * @param name The name of the value to attach.
     * @param value The value to attach to the name in the Context.
     */
    public void setInteger(String name, int value);


    /**
     * Set the generic string named value attached to the given string.
     * @param name The name of the value to attach.
     * @param value The value to attach to the name in the Context.
     */
    public void setString(String name, String value);

    /**
     * Get the attached value from the Context with the given name.
     * @param name   The name of the value to find.
     * @return Object The found Object result.
     */
    public Object getValue(String name);


    /**
     * Get the attached boolean from the Context with the given name.
     * @param name The name of the value to find.
     * @return boolean The found boolean result.
     */
    public boolean getBoolean(String name);


    /**
     * Get the attached integer from the Context with the given name.
     * @param name The name of the value to find.
     * @return int The found integer result.
     */
    public int getInteger(String name);


    /**
     * Get the attached string from the Context with the given name.
     * @param name The name of the value to find.
     * @return String The found string result.
     */
    public String getString(String name);

}
