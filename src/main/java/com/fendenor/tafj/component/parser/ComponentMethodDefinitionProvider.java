/*
 * Contract through which parsed blocks look up method definitions of components, share one map of
 * member types and one list of parsed blocks, and resolve a component's dependencies by type.
 */
package com.fendenor.tafj.component.parser;

import com.fendenor.tafj.common.component.ComponentMethodDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public interface ComponentMethodDefinitionProvider {

	public ComponentMethodDefinition getMethodDefinition(String componentName,
			String methodName);

	public HashMap<String, String> getMemberTypes();

	public void setBlockList(ArrayList<DSLBlock<?>> blockList);

	public ArrayList<DSLBlock<?>> getBlockList();

	public ComponentMethodDefinition processDependency(String sComponentName,
			String ptype, Features.ItemType itemType);

}
