package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 
 * This class is wrapping an object per tenant.<br/>
 * When not in multitenant mode this class will only return a single instance for all calls to 'getWrappedObject'. To turn off eager 
 * instantiation use an appropriate constructor. In multitenant mode the instance of the current tenant will be returned for all calls 
 * to 'getWrappedObject'.
 */
public class StatefulWrapper<T> {

    private static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    /**
     * Set once in the constructor; every instance, eager or lazy, is built from this class.
     */
    private final Class<T>      wrappedClass;
    /**
     * Only allocated in multitenant mode, keyed by the tenant id of the calling thread; stays null
     * in single tenant mode, which size() and clear() rely on.
     */
    private Map<String, T>      wrappedObjects;
    private T                   wrappedObject;
    private Object              constructorObject = null;

    public StatefulWrapper(final Class<T> wrappedClass) {
        this(wrappedClass, true);
    }
    
    /**
     * 
     * @param wrappedClass
     * @param eager - if true object instantiated else lazy instantiation
     */
    public StatefulWrapper(final Class<T> wrappedClass, final boolean eager) {
        this(wrappedClass, null, eager);
    }

    /**
     *
     * @param wrappedClass
     * @param constructorObject - the wrapped class has to have a public constructor that takes a parameter of this Object's class
     */
    public StatefulWrapper(final Class<T> wrappedClass, final Object constructorObject) {
        this(wrappedClass, constructorObject, true);
    }

    /**
     *
     * @param wrappedClass
     * @param constructorObject - the wrapped class has to have a public constructor that takes a parameter of this Object's class
     * @param eager - if true object instantiated else lazy instantiation
     */
    public StatefulWrapper(final Class<T> wrappedClass, final Object constructorObject, final boolean eager) {
        Objects.requireNonNull(wrappedClass);
        this.wrappedClass = wrappedClass;
        this.constructorObject = constructorObject;

        // The mode is read once here, so the mode must not change after construction: switching to
        // multitenant later would make getWrappedObject hit a null map.
        if (!TAFJConfigurationFactory.isMultitenant()) {
            if (eager) {
                this.wrappedObject = createInstance();
            }
        } else {
            // Multitenant mode never creates eagerly, because no tenant id is known at
            // construction time.
            this.wrappedObjects = Collections.synchronizedMap(new HashMap<>());            
        }
    }

    /**
     *
     * @return wrapped object
     */
    public T getWrappedObject() {
        return getWrappedObject(true);
    }
    
    /**
     * 
     * @return returns the number of wrapped objects.
     */
    public int size(){
        // Counts tenant instances only; in single tenant mode this is always 0 even when an object
        // exists.
        return (wrappedObjects == null) ? 0 : wrappedObjects.size();
    }

    /**
     *
     * @param forceCreate - if true and no wrapped object then create
     *
     * @return wrapped object (can be null)
     */
    public T getWrappedObject(final boolean forceCreate) {
        T result;
        if (TAFJConfigurationFactory.isMultitenant()) {
            // A null tenant id is a valid HashMap key, so threads without a tenant share one
            // instance under null.
            // Check-then-put holds the map's lock, so only one instance is created per tenant.
            synchronized (wrappedObjects) {
                result = wrappedObjects.get(TenantContext.getTenantId());
                if (result == null && forceCreate) {
                    result = createInstance();
                    wrappedObjects.put(TenantContext.getTenantId(), result);
                }
            }
        } else {
            if (wrappedObject == null && forceCreate) {
                wrappedObject = createInstance();
            }
            result = this.wrappedObject;
        }
        return result;
    }

    public void setWrappedObject(final T wrappedObject) {
        Objects.requireNonNull(wrappedObject);
        if (TAFJConfigurationFactory.isMultitenant()) {
            wrappedObjects.put(TenantContext.getTenantId(), wrappedObject);
        } else {
            this.wrappedObject = wrappedObject;
        }
    }

    /**
     * Clear Hashmap for multitenant and single object for single tenant.
     */
    public void clear() {
        if (wrappedObjects != null) {
            wrappedObjects.clear();	
        }
        // After clear() the next getWrappedObject() recreates lazily, even when the wrapper was
        // built eager.
        wrappedObject = null;
    }

    /**
     * Creates an instance of the wrapped Class.
     *
     * @return wrapped object
     */
    @SuppressWarnings("deprecation")
    private T createInstance() {
        try {
            if (this.constructorObject == null) {
                // Needs an accessible no-argument constructor.
                return wrappedClass.newInstance();
            }
            // The constructor is looked up by the exact runtime class of constructorObject, so a
            // constructor declared with a supertype or interface parameter is not found.
            return wrappedClass.getConstructor(constructorObject.getClass()).newInstance(constructorObject);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | SecurityException | IllegalArgumentException | InvocationTargetException e) {
            logger.error("Fail to create instance for class: " + wrappedClass.getName(), e);
            // Only the cause is passed on, which is null for most of these exceptions except
            // InvocationTargetException; the full exception is in the log line above.
            throw new RuntimeException("Fail to create instance for class: " + wrappedClass.getName(), e.getCause());
        }
    }

}
