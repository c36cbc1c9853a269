/*
 * Calls into the API classes by reflection for runtime code: getInstance builds an object and
 * wraps it in a jVar, while getMember and setMember turn a property name into a getter or setter
 * name and pass it to testPublishedMethod, which resolves a class and method by name. Names
 * without the com.fendenor.t24.api prefix get it added, so bare and full names reach the same
 * class. testPublishedMethod converts the caller's values to the Java parameter types through
 * ListHelper and ComplexTypeHelper, invokes the method, copies converted values back into jVar
 * arguments and converts the return value to a jVar. The jSession and the helper Method handles
 * are fetched on first use and kept in fields. Most failures are logged, passed to
 * TF_ErrorHandling when a session is set, and, if that call returns, end in an empty jVar.
 */
package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.api.T24TypesAbstractConvertible;
import com.fendenor.api.T24TypesConvertibleHelper;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Bridges runtime callers to the com.fendenor.t24.api classes by reflection. An API object travels
 * inside a jVar whose text is "{className}" and whose object slot holds the instance.
 */
public class TF_L3Helper {

    private final jRunTime container;

    /**
     * Fetched from the container on the first call of any public method and reused after that; a
     * non-null value is also what sends errors to TF_ErrorHandling.
     */
    private jSession _session = null;

    /**
     * Reflection handles for ListHelper and ComplexTypeHelper, filled once by testPublishedMethod;
     * a null ListHelperClass is what triggers the lookup.
     */
    Class ListHelperClass;
    Method ListHelperAsJBCList;
    Method ListHelperPopulate;

    Class ComplexTypeHelperClass;
    Method ComplexTypeHelperInitialise;
    Method ComplexTypeHelperNewInstance;

    /** The logger. */
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    public TF_L3Helper(jRunTime container) {
        this.container = container;
    }

    /**
     * Creates a new instance of the class specified.
     * 
     * @param className
     */
    public jVar getInstance(Object className) {
        try {
            if (_session == null)
                _session = container.getSession();

            String classNameText = className.toString();
            // Bare names get the API package as a prefix, so "Account" and
            // "com.fendenor.t24.api.Account" load the same class.
            if (!classNameText.startsWith("com.fendenor.t24.api"))
                classNameText = "com.fendenor.t24.api." + classNameText;

            // The API class comes from the TAFJSystem loader, while T24Context below is loaded
            // with Class.forName.
            Class clazz = TAFJSystem.getInstance().loadClass(classNameText);
            if (clazz == null) {
                throw new ClassNotFoundException(classNameText);
            }
            Class contextClass = Class
                    .forName("com.fendenor.tafj.api.client.impl.T24Context");
            // T24Context needs a no-argument constructor reachable by newInstance.
            Object contextInstance = contextClass.newInstance();

            Method declaredMethod = contextClass.getDeclaredMethod("setSession", jSession.class);
            if (declaredMethod != null) {
                // setSession is looked up as a declared method and made accessible so it can be
                // called even when it is not public.
                declaredMethod.setAccessible(true);
                // Only an IllegalArgumentException is swallowed here; any other failure of the
                // call reaches the outer catch and no instance is returned.
                try {
                    declaredMethod.invoke(contextInstance, _session);
                } catch (IllegalArgumentException e) {
                    // ignored, the context is used without a session
                }
            }

            // The API class must have a public constructor that takes a T24Context.
            Object instance = clazz.getConstructor(contextClass).newInstance(contextInstance);

            // The "{className}" text plus the object slot is the form testInstance recognises, so
            // the returned jVar can be passed to getMember, setMember and testPublishedMethod.
            jVar result = jVarFactory.get("{" + classNameText + "}");
            result.setObject2(instance);
            return result;
        } catch (Throwable e) {
            // An empty memberName or className text also lands here, for example through charAt(0)
            // in getMember.
            container.logError("Invocation error", e);
            if (_session != null)
                new TF_ErrorHandling(container).throwException(e, false);
            logger.error("Error while doing getInstance()", e);
            return jVarFactory.get();
        }

    }

    /**
     * Gets the value of a given property from a given instance of API classes.
     * 
     */
    public jVar getMember(Object instance, Object memberName) {
        try {
            if (_session == null)
                _session = container.getSession();

            // A value whose text is not in braces makes testInstance return null, so a bare class
            // name is rejected here even though testPublishedMethod would accept it.
            if (testInstance(instance) == null)
                throw new Exception("No proper instance found in : '" + instance.toString() + "'");

            String name = memberName.toString();
            // For memberName "balance" this calls testPublishedMethod(instance, "getBalance"),
            // with no parameters.
            return testPublishedMethod(instance, "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
        } catch (Throwable e) {
            container.logError("Invocation error", e);
            if (_session != null)
                new TF_ErrorHandling(container).throwException(e, false);
            logger.error("Error while doing getMember()", e);
            return jVarFactory.get();
        }
    }

    /**
     * Sets the value of a given property to a given instance of API classes.
     * 
     */
    public jVar setMember(Object instance, Object memberName, Object value) {
        try {
            if (_session == null)
                _session = container.getSession();

            if (testInstance(instance) == null)
                throw new Exception("No proper instance found in : '" + instance.toString() + "'");

            String name = memberName.toString();
            // The value becomes the only parameter, so the setter is matched among one-argument
            // methods of that name.
            return testPublishedMethod(instance, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), value);
        } catch (Throwable e) {
            container.logError("Invocation error", e);
            if (_session != null)
                new TF_ErrorHandling(container).throwException(e, false);
            logger.error("Error while doing setMember()", e);
            return jVarFactory.get();
        }
    }

    /**
     * Test if the referenced Object is an instance of an API class.
     * 
     * @param instance
     * @return the wrapped API instance, or null if the value is not in the "{...}" form
     * @throws Exception
     */
    private Object testInstance(Object instance) throws Exception {
        // Text in braces must come from a jVar with a non-null object slot, else an Exception is
        // thrown; text without braces gives null, which testPublishedMethod treats as a class name
        // to build a fresh instance for.
        String instanceText = instance.toString();
        Object result = null;
        if (instanceText.startsWith("{") && instanceText.endsWith("}")) {
            if (!(instance instanceof jVar)) {
                throw new Exception("No proper instance found in : '" + instanceText + "'");
            }
            result = ((jVar) instance).getObject2();
            if (result == null) {
                throw new Exception("No proper instance found in : '" + instanceText + "'");
            }
        }
        return result;
    }

    /**
     * Invokes a method in the API.
     * 
     * @param object
     *            The object holding the API instance
     * @param method
     *            The method to be invoked
     * @param params
     *            The array of parameters
     */
    public jVar testPublishedMethod(Object object, Object method, Object... params) {
        if (_session == null)
            _session = container.getSession();

        // If any lookup fails, the error is only logged, and handles assigned before the failure
        // stay set.
        if (ListHelperClass == null) {
            try {
                ListHelperClass = Class.forName("com.fendenor.api.ListHelper");
                ListHelperAsJBCList = ListHelperClass.getMethod("asJBCList", java.util.List.class, jVar.class);
                ListHelperPopulate = ListHelperClass.getMethod("populate", java.util.List.class, Object.class, Class.class);

                ComplexTypeHelperClass = Class.forName("com.fendenor.api.ComplexTypeHelper");
                ComplexTypeHelperInitialise = ComplexTypeHelperClass.getMethod("initialise", T24TypesAbstractConvertible.class,
                        Object.class);
                ComplexTypeHelperNewInstance = ComplexTypeHelperClass.getMethod("newInstance", Class.class, jSession.class);
            } catch (Exception e) {
                logger.error("Failed to initiate the root classes for API Call. Please verify your classpath", e);
            }
        }

        Object result = null;
        String methodText = method.toString();

        try {
            String objectText = object.toString();

            Object instance = null;
            try {
                instance = testInstance(object);
            } catch (Exception e) {
                throw e;
            }

            if (instance != null) {
                // Drops the braces, so "{com.fendenor.t24.api.Account}" becomes
                // "com.fendenor.t24.api.Account".
                objectText = objectText.substring(1, objectText.length() - 1);
            }

            if (!objectText.startsWith("com.fendenor.t24.api")) {
                objectText = "com.fendenor.t24.api." + objectText;
            }

            Class clazz = null;

            // The TAFJSystem class loader is used when one is available; otherwise the loader of
            // this class.
            if ((TAFJSystem.getInstance() != null) && (TAFJSystem.getInstance().getClassLoader() != null)) {
                clazz = TAFJSystem.getInstance().getClassLoader().loadClass(objectText);
            } else {
                clazz = getClass().getClassLoader().loadClass(objectText);
            }
            if (clazz == null) {
                throw new ClassNotFoundException(objectText);
            }

            // Called with a plain class name, the method runs on a new object made by
            // ComplexTypeHelper.newInstance with the session.
            if (instance == null) {
                instance = ComplexTypeHelperNewInstance.invoke(null, clazz, _session);
            }

            Class returnClass = null;
            Class[] parameterTypes = null;
            Type[] genericParameterTypes = null;
            // Records the types of each method with this name and stops at the first whose
            // parameter count equals the number of supplied params; genericParameterTypes is set
            // only on such a match.
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getName().equals(methodText)) {
                    returnClass = m.getReturnType();
                    parameterTypes = m.getParameterTypes();
                    if (parameterTypes.length == params.length) {
                        genericParameterTypes = m.getGenericParameterTypes();
                        break;
                    }
                }
            }
            if (parameterTypes == null) {
                throw new Exception(methodText + "not found for given parameters in '" + objectText + "'");
            }

            // args[i] and params[i] move in step with parameterTypes through the counter i.
            Object[] args = new Object[params.length];
            int i = 0;
            for (Class type : parameterTypes) {
                boolean bypass = false;
                // For a List parameter the element class is read from the generic signature, for
                // example Account from List<Account>, and ListHelper.populate fills a new
                // ArrayList from the caller's value.
                if (type == java.util.List.class) {
                    Type[] genericArgs;
                    genericArgs = ((ParameterizedType) genericParameterTypes[i]).getActualTypeArguments();
                    type = (Class) genericArgs[0];
                    args[i] = new java.util.ArrayList();
                    ListHelperPopulate.invoke(null, args[i], params[i], type);
                } else {
                    try {
                        // A CharSequence parameter receives a new TString, which
                        // ComplexTypeHelper.initialise then fills from the caller's value.
                        if (type == CharSequence.class) {
                            args[i] = Class.forName("com.fendenor.api.TString").newInstance();
                        } else if (type == String.class) {
                            args[i] = params[i].toString();
                            bypass = true;
                        } else {
                            args[i] = ComplexTypeHelperNewInstance.invoke(null, type, _session);
                        }
                        if (!bypass) {
                            ComplexTypeHelperInitialise.invoke(null, args[i], params[i]);
                        }
                    } catch (Exception e) {
                        if (_session != null)
                            new TF_ErrorHandling(container).throwException(e, false);
                        // A conversion failure returns null here, not an empty jVar.
                        return null;
                    }
                }
                i++;
            }

            // The method is fetched again by getMethod with the chosen parameter types, so it has
            // to be public.
            Method m = clazz.getMethod(methodText, parameterTypes);
            result = m.invoke(instance, args);

            // copy the parameter values back to the calling jVars
            i = 0;
            // Only arguments passed as jVar are updated, so the method's changes reach the
            // caller's variables.
            for (Class type : parameterTypes) {
                if (params[i] instanceof jVar) {
                    if (type == java.util.List.class) {
                        Throwable exception = null;
                        // An error held on any converted list element is thrown before the list is
                        // written back, and goes to the outer catch.
                        for (Object arg : (java.util.List) args[i]) {
                            if (arg instanceof T24TypesAbstractConvertible) {
                                T24TypesAbstractConvertible realArg = ((T24TypesAbstractConvertible) arg);
                                exception = realArg.getRuntimeException();
                                if (exception != null)
                                    throw exception;
                            }
                        }
                        // ListHelper.asJBCList rewrites the caller's jVar from the Java list.
                        ListHelperAsJBCList.invoke(null, args[i], params[i]);
                    } else {
                        Throwable exception = null;
                        // The error recorded on the converted value is thrown first, so a failed
                        // conversion is not written back to the caller's jVar.
                        if (args[i] instanceof T24TypesAbstractConvertible) {
                            T24TypesAbstractConvertible realArg = ((T24TypesAbstractConvertible) args[i]);
                            exception = realArg.getRuntimeException();
                            if (exception != null)
                                throw exception;

                        }

                        ((jVar) params[i]).setAsArray(T24TypesConvertibleHelper.toDynArray(args[i]));
                        // For API classes, the class name is kept in the caller's jVar (TF_Complex
                        // reads it back to convert the value to JSON).
                        if (type.getName().startsWith("com.fendenor.t24.api.")) {
                            ((jVar) params[i]).setObject2(type.getName());
                        }
                    }
                }
                i++;
            }

            // A null result, as from a void method, skips this and ends in an empty jVar.
            if (result != null) {
                Object b = null;
                if (result instanceof java.util.List) {
                    b = jVarFactory.get();
                    ListHelperAsJBCList.invoke(null, (java.util.List) result, b);
                } else {
                    // Non-list results are turned into a dynamic array, and for API return types
                    // the class name goes into the object slot, not the object itself.
                    b = jVarFactory.get(T24TypesConvertibleHelper.toDynArray(result));

                    // For API classes, the class name is kept in the returned jVar.
                    if (returnClass.getName().startsWith("com.fendenor.t24.api.")) {
                        ((jVar) b).setObject2(returnClass.getName());
                    }
                }
                return (jVar) (b);
            }

        } catch (Throwable e) {
            container.logError("Invocation error", e);
            if (_session != null)
                new TF_ErrorHandling(container).throwException(e, false);
            logger.error("Error while doing testPublishedMethod()", e);
        }
        return jVarFactory.get();
    }

}
