/*
 * Test support that builds T24Record objects by reflection: instanciate creates an instance with
 * the no-argument constructor and, for records, loads a dynamic array through the non-public
 * setDynArray, while setLocalRefs builds local reference field definitions and writes them into
 * the record's private _vLocRefFields. Reflection failures are printed and swallowed, so the
 * object is returned as far as it got.
 */
package com.fendenor.api.test;

import com.fendenor.api.LocalRefFieldDefinition;
import com.fendenor.api.T24Record;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class APITestHelper  {

	public final static char IM = 0xF8FF; 
	public final static char FM = 0xF8FE; 
	public final static char VM = 0xF8FD; 
	public final static char SM = 0xF8FC; 
	public final static char TM = 0xF8FB; 
	
	public <T> T instanciate(Class<T> clz, String dynArray) throws InstantiationException, IllegalAccessException{
		T t = clz.newInstance();
		if ( t instanceof T24Record) {
			try {
				// getDeclaredMethod searches only clz itself, so a subclass that inherits
				// setDynArray without redeclaring it throws NoSuchMethodException, which is
				// printed, and the record comes back without the array.
				Method m = clz.getDeclaredMethod("setDynArray", String.class);
				m.setAccessible(true);
				m.invoke(t, dynArray);
			} catch (NoSuchMethodException | SecurityException
					| IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		
		return t;
	}

	public void setLocalRefs(Object t, Vector<String> localRefFields) throws InstantiationException, IllegalAccessException{
		if ( t instanceof T24Record)
			try {
				Vector<LocalRefFieldDefinition> vLocRefFields = new Vector<LocalRefFieldDefinition>();
				Constructor<LocalRefFieldDefinition> localRefConstructor = LocalRefFieldDefinition.class.getDeclaredConstructor(new Class[]{String.class, String.class});
				localRefConstructor.setAccessible(true);
				
				LocalRefFieldDefinition lastGroupField = null;
				for (String localRefField: localRefFields) {

					// split off a leading "XX." / "XX-" / "XX<" / "XX>" marker
					String description = "";
					String name = "";
					
					// An entry such as "XX.NAME" gives name "NAME" and description "XX."; any
					// other entry keeps the whole string as name with an empty description.
					if (localRefField.startsWith("XX.")|| 
							localRefField.startsWith("XX-") ||
							localRefField.startsWith("XX<") ||
							localRefField.startsWith("XX>")) {
						name = localRefField.substring(3);
						description = localRefField.substring(0, 3);
					} else {
						name = localRefField;
					}
						
					LocalRefFieldDefinition localRefFieldDefinition = localRefConstructor.newInstance(new Object[]{name, description});
					
					// set flag if this field is one of the groups
					if (localRefFieldDefinition.isGroup()) {
						// A group definition goes to the top level and becomes the target for the
						// non-group fields that follow it.
						lastGroupField = localRefFieldDefinition;
						vLocRefFields.add(localRefFieldDefinition);
					} else if (description!=null && lastGroupField != null) {
						// description is never null here, so every non-group field after a group
						// joins that group's list until the next group starts.
						lastGroupField.group.add(localRefFieldDefinition);
					} else {
						vLocRefFields.add(localRefFieldDefinition);
						lastGroupField = null;
					}
				}
				
				// The field is looked up on T24Record itself, so it is found on any subclass
				// instance.
				Field field = T24Record.class.getDeclaredField("_vLocRefFields");
				field.setAccessible(true);
				field.set(t, vLocRefFields);
				
			} catch (NoSuchFieldException | NoSuchMethodException | SecurityException
					| IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			}
	}
}
