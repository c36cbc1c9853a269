/*
 * Public static wrappers that forward each call unchanged to the matching protected member of
 * LocalRefClass. They let code outside the package drive its JSON conversion, walker stepping and
 * parse steps. Only setFieldType checks for null; the others call straight through, so a null
 * localRef throws NullPointerException.
 */
package com.fendenor.api;

import com.fendenor.api.T24TypesConvertibleHelper.FIELD_TYPE;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalRefHelper {
        
        
		public static void setFieldType(LocalRefClass localRef, FIELD_TYPE field_type){
			if(localRef != null)	localRef.setFieldType(field_type);
		}
		
		public static void setJSONString(LocalRefClass localRef, String str, Class clazz){
			localRef.setJSONString(str,  clazz);
		}

		public static void initInsertion(LocalRefClass localRef, DynTreeWalker dynTreeWalker, boolean multi, int level){
			localRef.initInsertion(dynTreeWalker, multi, level);
		}
		
		public static void toJson(LocalRefClass localRef, StringBuilder stringBuilder){
			localRef.toJson(stringBuilder);
		}
		
		public static void reset(LocalRefClass localRef){
			localRef.reset();
		}
                
                /**
                 * The returned JSON text is discarded. The call still changes the instance,
                 * because LocalRefClass.toJson replaces its walker and its pointer.
                 */
                public static void toJson(LocalRefClass localRef, String str){
                    localRef.toJson(str);
                }
                
                public static void nextInsertion(LocalRefClass localRef){
                    localRef.nextInsertion();
                }
                
                public static void moveNextInsertion(LocalRefClass localRef, int __level){
                    localRef.moveNextInsertion(__level);
                }
                
                public static boolean hasNextInsertion(LocalRefClass localRef){
                    return localRef.hasNextInsertion();
                }
                
                public static void setPointer(LocalRefClass localRef, JSONObject jObj){
                    localRef.setPointer(jObj);
                }

				public static int getNbFields(){
						return LocalRefClass.getNbFields();
				}
                
                /**
                 * Each parse wrapper keeps its declared parameter types, so the same LocalRefClass
                 * overload is chosen as for a direct call with those types.
                 */
                public static void parse(Object o,FIELD_TYPE field_type,  char fm, List<StringBuilder> list, boolean useLocalList) throws JSONException{
                    LocalRefClass.parse(o, field_type, fm, list, useLocalList);
                }
                
                public static void parse(JSONArray array, FIELD_TYPE field_type,  char fm, StringBuilder sb) throws JSONException{
                    LocalRefClass.parse(array, field_type, fm, sb);
                }
                
                public static void parse(JSONObject array, FIELD_TYPE field_type,  char fm, List<StringBuilder> list) throws JSONException{
                    LocalRefClass.parse(array, field_type, fm, list);
                }
                
                public static void parse(JSONObject array, FIELD_TYPE field_type,  char fm, StringBuilder builder) throws JSONException{
                    LocalRefClass.parse(array, field_type, fm, builder);
                }
                
                public static void parse(Object o,FIELD_TYPE field_type,  char fm, List<StringBuilder> list) throws JSONException{
                    LocalRefClass.parse(o, field_type, fm, list);
                }



        
}
