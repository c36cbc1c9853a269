package com.fendenor.tafj.common.api;

import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.component.FileAndString;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.component.parser.Features;

import java.io.File;
import java.util.HashMap;

/**
 * Fetches a component's definition as stamped file-and-string data, either through a class loader
 * or from a given file, then parses that DSL text into method definitions keyed by string for a
 * cityID. The parse can be narrowed to one Features.ItemType, and getDefinitionFromCache asks for
 * such a map by cityID and type without passing any source.
 */
public interface IComponentIntrospector {
	public StampedData<FileAndString> getDefinition(ClassLoader definitionLoader,
			String componentName);

	/**
	 * Same lookup as the two-argument form, with the fromCache flag supplied by the caller instead
	 * of left to the implementation.
	 */
	public StampedData<FileAndString> getDefinition(ClassLoader definitionLoader,
			String componentName, boolean fromCache);

	public StampedData<FileAndString> getDefinition(File file,
			String componentName);
	
	/**
	 * Declared to throw Exception, so callers must handle any failure while parsing the DSL.
	 */
	public HashMap<String, ComponentMethodDefinition> parseDSL(String cityID, StampedData<FileAndString> dslSource) throws Exception;

	public HashMap<String, ComponentMethodDefinition> parseDSL(String cityID, StampedData<FileAndString> dslSource, Features.ItemType type) throws Exception;
	
	public HashMap<String, ComponentMethodDefinition> getDefinitionFromCache(String cityID, Features.ItemType type);
}
