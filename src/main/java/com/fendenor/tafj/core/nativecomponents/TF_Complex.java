/*
 * Bridges runtime variables (jVar) and org.json trees. Each jVar carries both a text value and an
 * attached object, and these methods keep the two in step so that an already parsed JSONObject or
 * JSONArray is reused rather than parsed again. get and getArray read a key, or a JSON pointer
 * beginning with "/", and spread arrays into 1-based dimensioned jVar elements. put writes a
 * value, creating any missing parent levels along a pointer path. toJSON and toDynArray convert
 * between JSON and typed record classes loaded through the container's class loader, while add,
 * toString, createObject and createArray build and serialize jVar arrays.
 */
package com.fendenor.tafj.core.nativecomponents;

import com.fendenor.api.T24TypesConvertibleHelper;
import com.fendenor.security.impl.Base64;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.IntAndKey;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.jVarImpl;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TF_Complex {
    /**
     * The runtime container's class loader, used by toJSON and toDynArray to load record classes
     * by their resolved names.
     */
    private final ClassLoader loader;
    private static Boolean useMultiThreadedDynArray = null;
    public Boolean _TRUE = true;
    public Boolean _FALSE = false;
   

    public TF_Complex(jRunTime container) {
        super();
        loader = container.getClass().getClassLoader();
        // The static flag is read from the runtime property on the first construction only, and
        // later instances keep that first value.
        if (useMultiThreadedDynArray == null)
            useMultiThreadedDynArray = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
                    TAFJPropertyDefinition.RUNTIME_USE_JSON_THREAD_POOL));
    }

    /**
     * value from an object...
     */
    public jVar getArray(Object arg, Object key) {
        // The result starts empty and stays empty when the key is absent or does not hold an
        // array, because every exception below is swallowed.
        jVar var = jVarFactory.get();
        jVar source = jVarFactory.toVarNoCache(arg);
        Object obj = source.getObject();
        try {
            String _key;
            Object json;
            if (key instanceof IntAndKey) {
                _key = ((IntAndKey) key).stringValue();
                ((IntAndKey) key).getType();
            } else
                _key = key.toString();

            // When no JSON is attached but a secondary object is, that object is passed to toJSON
            // as the type name, so the typed text is converted to a JSONObject first.
            if (obj == null && source.getObject2() != null) {
                obj = ((jVar) this.toJSON(source, source.getObject2())).getObject();
            }

            // An attached JSONObject is reused; otherwise the argument's text is parsed.
            if (obj != null && obj instanceof JSONObject)
                json = (JSONObject) obj;
            else
                json = new JSONObject(arg.toString());

            // getJSONArray throws when the key is missing or is not an array, which leads to the
            // empty result.
            JSONArray jsonArray = ((JSONObject) json).getJSONArray(_key);
            if (jsonArray.length() > 0) {
                // Elements are 1-based: for ["a",{"b":1}], element 1 gets the text a and element 2
                // gets {"b":1} with its JSONObject attached.
                var.aDim(new int[] { jsonArray.length() });
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object json2 = jsonArray.get(i);
                    jVar value = var.aGet(new int[] { (i + 1) });
                    value.set(json2.toString());
                    // Each element keeps its JSON value next to its text, so a later get on the
                    // element does not parse it again.
                    value.setObject(json2);
                }
            }
        } catch (Exception e) {
            // ignored, the (possibly empty) result is returned
        }
        return var;
    }

    /**
     * value from an object...
     */
    public jVar get(Object arg, Object key) {
        jVar var = jVarFactory.get();
        jVar source = jVarFactory.toVarNoCache(arg);
        Object obj = source.getObject();

        
        // Same typed-source conversion as in getArray.
        if (obj == null && source.getObject2() != null) {
            obj = ((jVar) this.toJSON(source, source.getObject2())).getObject();
        }
        Object json;
        // This parse runs outside the try block, so invalid text reaches the caller instead of
        // producing an empty result.
        if (obj != null && obj instanceof JSONObject)
            json = (JSONObject) obj;
        else
            json = new JSONObject(arg.toString());

        String _key;
        Object child = null;
        if (key instanceof IntAndKey) {
            _key = ((IntAndKey) key).stringValue();
            ((IntAndKey) key).getType();
        } else
            _key = key.toString();
        try {
            // Keys starting with "/" are JSON pointers: "/a/0/b" reads field b of the first
            // element of array a. optQuery returns null for a missing path, and child.toString()
            // then throws, which makes the method return an empty var.
            if (_key.startsWith("/")){
                child = ((JSONObject) json).optQuery(_key);
            } else
                child = ((JSONObject) json).get(_key);
            // Arrays are expanded into 1-based elements as in getArray, and an empty array leaves
            // the result empty.
            if (child instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) child;
                if (jsonArray.length() > 0) {
                    var.aDim(new int[] { jsonArray.length() });
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object json2 = jsonArray.get(i);
                        jVar value = var.aGet(new int[] { (i + 1) });
                        value.set(json2.toString());
                        value.setObject(json2);
                    }
                }
            } else {
                // Scalars and objects keep both their text and their original JSON value.
                var.set(child.toString());
                var.setObject(child);
            }
        } catch (Exception e) {
            // missing value: return an empty result
            return jVarFactory.get();
        }
        return var;
    }



    /**
     * Only the text "true", in any case, gives true; any other text stores false.
     */
    public Object putBoolean(Object arg1, Object arg2, Object arg3) {
        return put(arg1, arg2, Boolean.parseBoolean(arg3.toString()));
    }

    /**
     * Non-numeric text makes parseDouble throw NumberFormatException to the caller, and the value
     * is stored as a Double.
     */
    public Object putNumber(Object arg1, Object arg2, Object arg3) {
        return put(arg1, arg2, Double.parseDouble(arg3.toString()));
    }

     /**
      * Writes arg3 under key arg2 into the JSON held by arg1. It updates arg1's text and attached
      * object in place and returns 1.
      */
     public Object put(Object arg1, Object arg2, Object arg3) {
        jVar v1 = jVarFactory.toVarNoCache(arg1);
        String _key;
        String json = null;
        if (arg2 instanceof IntAndKey) {
            _key = ((IntAndKey) arg2).stringValue();
            // A typed key's type is kept in json and used further down to convert a value that has
            // no attached JSON through toJSON.
            json = (((IntAndKey) arg2).getType());
        } else
            _key = arg2.toString();
        jVar v3 = null;

        // A Boolean is passed as text here. Because no JSON is attached to it, the fallback
        // further down stores arg3 itself, so the JSON still gets a real boolean.
        if (arg3 instanceof Boolean)
            v3 = jVarFactory.toVarNoCache(arg3.toString());
        else
            v3 = jVarFactory.toVarNoCache(arg3);
        Object root = null;
        Object json2 = v1.getObject();
        // Text shaped like {...} is parsed. Any other text is replaced by an empty object. The
        // object is attached to v1 so that later calls reuse it.
        if (json2 == null || !(json2 instanceof JSONObject)) {
            String str = v1.toString();
            if (str.startsWith("{") && str.endsWith("}"))
                json2 = new JSONObject(v1.toString());
            else
                json2 = new JSONObject();
            v1.setObject(json2);
        }

        // root is kept because json2 may move down to a nested parent, and it is root that gets
        // serialized back into v1.
        root = json2;

        if (_key.startsWith("/")) {
            /*
             * Custom paths are handled as JSON pointers: the key is split into
             * the upper path and the last segment, and optQuery is used to get
             * the parent object. If the upper path does not exist, every
             * missing level is created, as an array when the following segment
             * is numeric, otherwise as an object.
             */
            int lastIndex = _key.lastIndexOf('/');
            // A single-segment pointer such as "/name" is simply a top-level key.
            if (lastIndex == 0) {
                _key = _key.substring(1);
            } else {
                String upperPath = _key.substring(0, lastIndex);
                _key = _key.substring(lastIndex + 1);

                // toNumber gives -1 for a non-numeric last segment; a numeric one makes the
                // deepest created level an array.
                int intValue = toNumber(_key);
                json2 = ((JSONObject) json2).optQuery(upperPath);
                // Example: setting "/a/0/b" on {} gives upperPath "/a/0", key "b" and parts [a,
                // 0]. a is created as an array because the next segment "0" is numeric, and
                // element 0 becomes an object because "b" is not. b is then written into that
                // object.
                if (json2 == null) {
                    // => I need to create everything.
                    String[] parts = upperPath.substring(1).split("/");
                    Object parentObject = root;
                    for (int i = 0; i < parts.length; i++) {
                        String part = parts[i];
                        boolean createArray = intValue >= 0;
                        if (i < parts.length - 1) {
                            createArray = toNumber(parts[i + 1]) >= 0 ? true : false;
                        }
                        if (parentObject instanceof JSONArray) {
                            JSONArray jsonArray = (JSONArray) parentObject;
                            int partNumber = toNumber(part);
                            if (partNumber >= 0) {
                                parentObject = jsonArray.opt(partNumber);
                                if (parentObject == null) {
                                    if (createArray) {
                                        parentObject = new JSONArray();
                                        // ensureNoNull fills the lower indexes with containers of
                                        // the same kind, so the array has no null gaps before the
                                        // new element.
                                        ensureNoNull(jsonArray, partNumber, true);
                                    } else {
                                        parentObject = new JSONObject();
                                        ensureNoNull(jsonArray, partNumber, false);
                                    }
                                    jsonArray.put(partNumber, parentObject);
                                }
                            }
                        } else {
                            Object obj = ((JSONObject) parentObject).opt(part);
                            if (obj == null) {
                                if (createArray) {
                                    obj = new JSONArray();
                                } else {
                                    obj = new JSONObject();
                                }
                                ((JSONObject) parentObject).put(part, obj);
                                parentObject = obj;
                            } else {
                                parentObject = obj;
                            }
                        }
                    }

                    // The deepest level, whether existing or newly created, becomes the target of
                    // the write.
                    json2 = parentObject;
                }
                // else: upper path exists it can be an object or an Array. We
                // just add the child.
            }
        }

        Object value = null;
        // A jVar array becomes a JSONArray. Attached JSON is reused, text shaped like [..] or {..}
        // is parsed, and other text is stored as a string. Null slots are skipped, so later
        // elements move down one index, and text that looks like JSON but does not parse throws to
        // the caller.
        if (v3.hasArray()) {
            value = new JSONArray();
            jVar[] arrayRef = v3.getArrayRef();
            for (jVar var : arrayRef) {
                if (var != null) {
                    if (var.getObject() != null && (var.getObject() instanceof JSONArray || var
                            .getObject() instanceof JSONObject))
                        ((JSONArray) value).put(var.getObject());
                    else {
                        String varStr = var.toString();
                        if (varStr.startsWith("[") && varStr.endsWith("]"))
                            ((JSONArray) value).put(new JSONArray(varStr));
                        else if (varStr.startsWith("{") && varStr.endsWith("}"))
                            ((JSONArray) value).put(new JSONObject(varStr));
                        else
                            ((JSONArray) value).put(varStr);
                    }
                }
            }
        } else {
            // With a typed key, a plain value is converted through toJSON so that its JSON object
            // can be stored.
            if (json != null && v3.getObject() == null) {
                v3 = (jVar) toJSON(v3, json);
            }
            value = v3.getObject();
        }
        // Fallback: text starting with [ or { is parsed if valid. Anything else is stored as the
        // raw argument, and a jVarImpl is stored as its text.
        if (value == null) {
            String str = arg3.toString();
            try {
                if (str.startsWith("["))
                    value = new JSONArray(str);
                else if (str.startsWith("{"))
                    value = new JSONObject(str);
            } catch (Exception e) {
                // not valid JSON: stored as plain text below
            }
            if (value == null) {
            	if(arg3 instanceof jVarImpl) {
            		arg3 = arg3.toString();
            	}
                value = arg3;
            }
        }

        // Under an array parent the key is used as an index. A non-numeric key gives -1, and
        // JSONArray.put rejects negative indexes with a JSONException.
        if (json2 instanceof JSONArray)
            ((JSONArray) json2).put(toNumber(_key), value);
        else
            ((JSONObject) json2).put(_key, value);
        // root is serialized back so that v1's text matches its attached object.
        v1.set(((JSONObject) root).toString());
        v1.setObject(root);
        return jVarFactory.get(1);
    }

    public Object asNumber(Object arg) {
        // A PreciseDecimal is returned as is, and a jVar goes through its own constructor. Other
        // text that is not numeric gives ZERO instead of throwing.
        if (arg instanceof PreciseDecimal)
            return arg;
        if (arg instanceof jVar)
            return new PreciseDecimal((jVar)arg);
        try {
            return new PreciseDecimal(arg.toString());
        } catch (NumberFormatException e) {
            return PreciseDecimal.ZERO;
        }
    }
    
    public Object asBoolean(Object arg) {
         // true only for the text "true", ignoring case.
         return Boolean.parseBoolean(arg.toString());
    }

    /**
     * Returns -1 for anything that is not an int; callers treat only values of 0 or more as array
     * indexes.
     */
    private static int toNumber(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Fills every null slot below nbElements with a new array (table) or object and leaves slot
     * nbElements to the caller. On an empty array with nbElements 2 and table false this gives
     * [{},{}], and the caller then puts at index 2.
     */
    private static void ensureNoNull(JSONArray jsonArray, int nbElements, boolean table) {
        for (int i = 0; i < nbElements; i++) {
            if (jsonArray.opt(i) == null) {
                if (table)
                    jsonArray.put(i, new JSONArray());
                else
                    jsonArray.put(i, new JSONObject());
            }
        }
    }

    /**
     * add a value to a complex object...
     */
    public Object add(Object arg1, Object arg2) {
        // Appends arg2 to v1's array and then rebuilds v1's text as a JSON array, returning 1.
        jVar v1 = jVarFactory.toVarNoCache(arg1);
        jVar[] a1 = v1.getArrayRef();
        jVar aOut = null;

        // Without an existing array, v1 is dimensioned to one element and that element is filled.
        if (a1 == null) {
            v1.aDim(new int[] { 1 });
            aOut = v1.aGet(new int[] { 1 }, true);
        } else {
            // Otherwise the references are copied into an array one slot longer, so the existing
            // elements are shared and the new element goes last.
            jVar[] a2 = new jVar[a1.length + 1];
            System.arraycopy(a1, 0, a2, 0, a1.length);

            aOut = jVarFactory.get();
            a2[a2.length - 1] = aOut;
            ((jVarImpl) v1).setArrayRef(a2);
        }

        jVar v2 = jVarFactory.toVarNoCache(arg2);
        Object obj = v2.getObject();
        // The text is always set. The attached object is the given JSONObject or a parse of the
        // text, and when the parse fails no object is attached.
        aOut.set(arg2.toString());
        if (obj != null && obj instanceof JSONObject)
            aOut.setObject(obj);
        else {
            try {
                aOut.setObject(new JSONObject(arg2.toString()));
            } catch (Exception e) {
                aOut.set(arg2.toString());
            }
        }
        // Appending {"a":1} to a var with no array gives the text [{"a":1}].
        v1.set(this.toString(v1).toString());

        return jVarFactory.get(1);
    }

    /**
     * json.toString(int)
     */
    public Object toString(Object obj, int indentFactor) {
        // Text starting with { is formatted as an object; anything else must parse as an array,
        // otherwise a JSONException is thrown.
        String json = this.toString(obj).toString();
        if (json.startsWith("{")) {
            json = new JSONObject(json).toString(indentFactor);
        } else {
            json = new JSONArray(json).toString(indentFactor);
        }
        return jVarFactory.get(json);
    }

    /**
     * string representation of a jVar array...
     */
    public Object toString(Object arg) {
        // Array elements are joined with ", " inside brackets and null slots are skipped. Elements
        // with attached JSON use its serialization, and other elements are added unquoted, so
        // elements x and {"a":1} give [x, {"a":1}].
        jVar result = jVarFactory.get();
        jVar array = jVarFactory.toVarNoCache(arg);

        if (array.hasArray()) {
            boolean first = true;

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            jVar[] a1 = array.getArrayRef();
            for (jVar a : a1) {
                if (a != null) {
                    if (first == false)
                        sb.append(", ");

                    if (a.getObject() != null && (a.getObject() instanceof JSONArray || a.getObject() instanceof JSONObject))
                        sb.append(a.getObject().toString());
                    else
                        sb.append(a.toString());
                    first = false;
                }
            }
            sb.append("]");
            result.set(sb.toString());
        } else {
            // A non-array var gives its attached object's text when it has one, and its own text
            // otherwise.
            if (array.getObject() == null)
                result.set(array.toString());
            else
                result.set(array.getObject().toString());
        }
        return result;
    }

    /**
     * new JSONObject();
     */
    public Object createObject() {
        // The text "{}" and the empty JSONObject are set together, so later calls use the attached
        // object.
        JSONObject json = new JSONObject("{}");
        jVar v = jVarFactory.get(json.toString());
        v.setObject(json);
        return v;
    }

    /**
     * new JSONObject(s);
     */
    public Object createObject(Object arg) {
        JSONObject json;

        try {
            json = new JSONObject(arg.toString());
            jVar v = jVarFactory.get(json.toString());
            v.setObject(json);
            return v;
        } catch (Exception e) {
            // Text that does not parse as an object gives an empty object rather than an error.
            return createObject();
        }
    }

    /**
     * new Array...
     */
    public Object createArray() {
        jVar array = jVarFactory.get();
        // The single slot starts null, and the serializers here skip null slots.
        jVar[] arrayArray = new jVar[1];
        ((jVarImpl) array).setArrayRef(arrayArray);
        return array;
    }

    /**
     * Converts the JSON in arg1 into the runtime's dynamic-array text by way of the record class
     * named by arg2.
     */
    public Object toDynArray(Object arg1, Object arg2) {
        jVar arg_Class = jVarFactory.toVarNoCache(arg2);
        jVar arg_obj = jVarFactory.toVarNoCache(arg1);

        String json = null;
        if (arg_obj.getObject() != null && arg_obj.getObject() instanceof JSONObject)
            json = ((JSONObject) arg_obj.getObject()).toString();
        else
            json = arg_obj.toString();

        String className = arg_Class.toString();
        
        boolean isList = false;
        JSONArray jsonArray = null;
        // A payload wrapped as {"**ArrayContents**":[...]} is treated as a list even without the
        // "(list)" prefix.
        if (json.startsWith("{\"**ArrayContents**\":[") && !className.toLowerCase().startsWith("(list)"))
            className = "(list)" + className;
        
        // The "(list)" prefix is matched in any case and removed, and the list is the array under
        // the object's first key. If reading it fails, the error is logged and the whole text is
        // converted as one record.
        if (className.toLowerCase().startsWith("(list)")) {
            className = className.substring("(list)".length());
            try {
                JSONObject jo = new JSONObject(json);
                jsonArray = jo.getJSONArray((String) jo.keySet().toArray()[0]);
                isList = true;
            } catch (Exception e) {
                // -- print the error exception
                DefaultLogger.error("Error in TF_Complex during getJSONArray", e);
            }
        }

        // Short names are resolved under com.fendenor.t24.api, with "complex." added unless a known
        // package prefix is given.
        if (!className.startsWith("com.fendenor")) {
            // Examples: "Customer" becomes com.fendenor.t24.api.complex.Customer, and "records.X"
            // becomes com.fendenor.t24.api.records.X.
            if (!(className.startsWith("records.") || className.startsWith("tables.") || className
                    .startsWith("complex.")))
                className = "complex." + className;
            className = "com.fendenor.t24.api." + className;
        }

        
        try {
            // One instance is created through its no-argument constructor and, in list mode,
            // refilled for each element.
            Object obj = loader.loadClass(className).newInstance();

            if (isList == true) {
                Iterator it = jsonArray.iterator();
                StringBuilder sb = new StringBuilder();
                while (it.hasNext()) {
                    // Each list element must be a JSONObject; any other value throws and ends in
                    // the 0 result below.
                    JSONObject j1 = (JSONObject) it.next();
                    T24TypesConvertibleHelper.setJSONString(obj, j1.toString(), (Class) null);
                    String t24String = T24TypesConvertibleHelper.toDynArray(obj);
                    if (sb.length() > 0)
                        sb.append(ConstantsBasic.IM);
                    sb.append(t24String);
                }
                return sb.toString();
            }

            T24TypesConvertibleHelper.setJSONString(obj, json, (Class) null);
            return (jVarFactory.get(T24TypesConvertibleHelper.toDynArray(obj)));
        } catch (Exception e) {
            DefaultLogger.error("Error in TF_Complex during toDynArray", e);
            // Any load or conversion failure is logged and gives 0.
            return (jVarFactory.get(0));
        }
    }
    
    private Object toJSON(Object arg){
        jVar var = jVarFactory.toVarNoCache(arg);
        // Attached JSON is returned as it is. Another attached object is passed on as the type
        // name. Otherwise the text is parsed and returned as a bare JSONObject, not wrapped in a
        // jVar.
        if(var.getObject() instanceof JSONObject || var.getObject() instanceof JSONArray)
            return var;
        else if(var.getObject() != null)
            return this.toJSON(var, var.getObject());
        else
            return new JSONObject(var.toString());
    }
    
    public Object toJSON(Object arg1, Object arg2) {
        // A null or empty type name selects the untyped conversion.
        if ( (arg2 == null) || (arg2.toString().length() == 0))
            return this.toJSON(arg1);
        else {
            jVar arg_Class = jVarFactory.toVarNoCache(arg2);
            jVar arg_obj = jVarFactory.toVarNoCache(arg1);
            arg_obj.setObject2(null);
            String json = arg_obj.toString();
           
            String className = arg_Class.toString();
            if (!className.startsWith("com.fendenor")) {
                if (!(className.startsWith("records.") || className.startsWith("tables.") || className
                        .startsWith("complex.")))
                    className = "complex." + className;
                className = "com.fendenor.t24.api." + className;
            }
            
            try {
                Class clazz = loader.loadClass(className);
                
                // For a multi-valued source, each non-null element is converted with a fresh
                // instance and its text replaced by its JSON, and the clone ends up holding the
                // resulting JSONArray.
                if(arg_obj.getArrayRef() != null && arg_obj.getArrayRef().length > 0){
                    jVar out = (jVar)arg_obj.clone();
                    JSONArray array = new JSONArray();
                    
                    jVar [] arr = out.getArrayRef();
                    for(jVar var : arr){
                        if(var != null){
                            JSONObject obj = T24TypesConvertibleHelper.toJsonObject(clazz.newInstance(), var.toString());
                            array.put(obj);
                            var.set(obj.toString());
                            var.setObject(obj);
                        }
                    }
                    out.set(array.toString());
                    out.setObject(array);
                    return out;
                } else {
                   // A single value is converted as one record into a JSONObject attached to a new
                   // var.
                   JSONObject obj = T24TypesConvertibleHelper.toJsonObject(clazz.newInstance(), json);
                   jVar out = jVarFactory.get(obj.toString());
                   out.setObject(obj);
                   return out;
                }
            } catch (Exception e) {
                DefaultLogger.error("Error in TF_Complex during toJSON", e);
                // On failure the error is logged and 0 is returned.
                return jVarFactory.get(0);
            }
        }
    }

    /**
     * new String(Base64.decode(a1));
     */
    public Object deserialize(Object a1) {
        String s = null;
        try {
            // The decoded bytes are read as UTF-8. Java always supports that charset, so the
            // platform-charset branch is not reached in practice.
            s = new String(Base64.decode(a1.toString()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	s = new String(Base64.decode(a1.toString()));
        }
        return jVarFactory.get(s);
    }
}
