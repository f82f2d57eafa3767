package com.veldazo.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An IContext that forwards its calls by reflection to a target object
 * which provides the same methods as IContext without implementing it.
 * <p>
 * Target methods are looked up by name plus parameter count.
 */

public class ContextProxy implements IContext {

    Object mTarget;

    Hashtable mMethods = new Hashtable(19);


    public ContextProxy(Object target) {

        mTarget = target;

        try {
            // Only IContext's own methods are scanned. Each is keyed by name plus parameter count,
            // so setValue(String, Object) becomes "setValue2". Every hard-coded key below must
            // follow that scheme, and IContext must not gain two overloads with the same name and
            // count.
            Method[] methods = IContext.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Class[] paramTypes = methods[i].getParameterTypes();
                String name = methods[i].getName();
                String key = new StringBuffer(name).append(paramTypes.length).toString();
                Method meth = null;
                try {
                    // The target's method must have exactly the same parameter types. One that is
                    // missing is simply left out of the table.
                    meth = mTarget.getClass().getMethod(name, paramTypes);
                } catch (NoSuchMethodException nsm) {
                }
                if (meth != null) {
                    mMethods.put(key, meth);
                }
            }
        } catch (Exception ex) {
            // A failure here, such as a null target, is only printed, and the proxy is still built
            // with whatever was found.
            ex.printStackTrace();
        }
    }


    private final Object invokeMethod(String methodName, Object[] args) {

        // If the target lacked the method, meth is null and the call ends in the RuntimeException
        // below.
        Method meth = (Method)mMethods.get(methodName);
        try {
            return meth.invoke(mTarget, args);
        } catch (Exception iox) {
            Throwable t = iox;
            // Unchecked exceptions from the target pass through unchanged. Checked ones and
            // reflection failures are wrapped in a RuntimeException naming the key.
            if (iox instanceof InvocationTargetException) {
                t = ((InvocationTargetException)iox).getTargetException();
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
            }
            throw new RuntimeException(methodName + " failed: " + t);
        }
    }


    /**
     * @see com.veldazo.core.IContext#init(IContextOwner, IApplet)
     */
    public void init(IContextOwner owner, IApplet applet) throws Exception {
        try {
            // This goes through invoke so that a checked exception from the target's init reaches
            // the caller unwrapped.
            invoke("init2", new Object[] {owner, applet});

        } catch (InvocationTargetException iox) {
            throw (Exception)iox.getTargetException();
        }
    }


    /**
     * @see com.veldazo.core.IContext#shutdown
     */
    public void shutdown() {
        invokeMethod("shutdown0", null);
    }


    /**
     * Forwards to the target's addService().
     *
     * @param moduleName The name of the service to add.
     * @param methodSigs The service description object.
     * @param methods The methods of the service.
     */
    public void addService(String moduleName, Object methodSigs, Method[] methods) {
        invokeMethod("addService3", new Object[] {moduleName, methodSigs, methods});
    }


    /**
     * Forwards to the target's removeService().
     *
     * @param module The name of the service to remove.
     * @param methodSigs The service description object.
     */
    public void removeService(String module, Object methodSigs) {
        invokeMethod("removeService2", new Object[] {module, methodSigs});
    }


    /**
     * @see com.veldazo.core.IContext#invoke(java.lang.String, java.lang.Object[])
     */
    public Object invoke(String methodName, Object[] args) throws InvocationTargetException {

        try {
            // A name equal to a table key calls that target method directly. Any other name is
            // passed, together with its arguments, to the target's two-argument invoke.
            Method meth = (Method)mMethods.get(methodName);
            if (meth == null) {     // a service's "Service.method": the target's own invoke
                meth = (Method)mMethods.get("invoke2");
                args = new Object[] {methodName, args};
            }
            return meth.invoke(mTarget, args);
        } catch (IllegalAccessException iax) {
            throw new InvocationTargetException(iax);
        }
    }


    public boolean isCommandEnabled(String s) {
        return true; // Command enabling not supported on proxy version.
    }


    /**
     * @see com.veldazo.core.IContext#commandNames
     */
    public Enumeration commandNames() {
        return null; // Command enabling not supported on proxy version.
    }


    /**
     * @see com.veldazo.core.IContext#setValue
     */
    public void setValue(String name, Object value) {
        invokeMethod("setValue2", new Object[] {name, value});
    }


    /**
     * @see com.veldazo.core.IContext#setBoolean
     */
    public void setBoolean(String name, boolean value) {
        invokeMethod("setBoolean2", new Object[] {name, new Boolean(value)});
    }


    /**
     * @see com.veldazo.core.IContext#setInteger
     */
    public void setInteger(String name, int value) {
        invokeMethod("setInteger2", new Object[] {name, new Integer(value)});
    }


    /**
     * @see com.veldazo.core.IContext#setString
     */
    public void setString(String name, String value) {
        invokeMethod("setString2", new Object[] {name, value});
    }


    /**
     * @see com.veldazo.core.IContext#getValue
     */
    public Object getValue(String name) {
        return invokeMethod("getValue1", new Object[] {name});
    }


    /**
     * @see com.veldazo.core.IContext#getBoolean
     */
    public boolean getBoolean(String name) {
        return ((Boolean)invokeMethod("getBoolean1", new Object[] {name})).booleanValue();
    }


    /**
     * @see com.veldazo.core.IContext#getInteger
     */
    public int getInteger(String name) {
        return ((Integer)invokeMethod("getInteger1", new Object[] {name})).intValue();
    }


    /**
     * @see com.veldazo.core.IContext#getString
     */
    public String getString(String name) {
        return (String)invokeMethod("getString1", new Object[] {name});
    }

}
