/*
 * Keeps one ComponentData per name in a Hashtable; createComponent returns the stored entry for a
 * name, creating and storing it on first request.
 */
package com.fendenor.tafj.component;

import java.util.Hashtable;

public class ComponentList extends Hashtable<String, ComponentData>
{

    /**
     * Default serialVersionUID
     */
    private static final long serialVersionUID = 3875526264539996164L;

    public ComponentData createComponent(String name)
    {
        ComponentData bc = get(name);
        if (bc == null)
        {
            bc = new ComponentData(name);
            put(name, bc);
        }
        return bc;
    }

}
