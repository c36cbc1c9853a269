/*
 * Links a component and property name, fixed at construction, to mutable state: the access mode, a
 * linked tUnitTestCommon, and current and initial jVar values. Equality depends only on the
 * component and property names, not on the mode or the values.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.jVar;

import java.io.Serializable;

/**
 * Property of a component accessed by a recorded subroutine, with its get/set mode, its current value and its initial value.
 */
public class tUnitTestProperty implements Serializable
{
    private static final long      serialVersionUID = 7958939421221624118L;
    private final String           component;
    private final String           property;
    private tUnitTestCommon        common         = null;
    /**
     * Every property starts in GET mode until setGetSet changes it.
     */
    private GET_SET                getSet         = GET_SET.GET;
    private jVar                   value          = null;
    private jVar                   initialValue   = null;

    enum GET_SET
    {
        GET, SET;
    }

    public tUnitTestProperty(String component, String property)
    {
        super();
        this.component = component;
        this.property = property;
    }

    public final String getComponent()
    {
        return component;
    }

    public final String getProperty()
    {
        return property;
    }

    public final tUnitTestCommon getCommon()
    {
        return common;
    }

    public final void setCommon(tUnitTestCommon common)
    {
        this.common = common;
    }

    public final GET_SET getGetSet()
    {
        return getSet;
    }

    public final void setGetSet(GET_SET getSet)
    {
        this.getSet = getSet;
    }
    
    public final jVar getValue()
    {
        return value;
    }
    
    public final void setValue(jVar value)
    {
        this.value = value;
    }

    public final jVar getInitialValue()
    {
        return initialValue;
    }
    
    public final void setInitialValue(jVar initialValue)
    {
        this.initialValue = initialValue;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument or an object of another class is never equal.
        if (obj == null)
            return false;
        if (obj instanceof tUnitTestProperty)
        {
            tUnitTestProperty other = (tUnitTestProperty)obj;
            // The component and property fields of the other object are dereferenced, so both
            // objects need non-null names for the comparison.
            if (!other.component.equals(component))
                return false;
            if (!other.property.equals(property))
                return false;
        }
        else
            return false;
        return true;
    }

}
