/*
 * Keeps a fixed list of callable component methods, each with a description and parameter names,
 * built once when the class loads. The inner NativeMethod needs an enclosing instance, so the
 * shared INSTANCE creates every entry, and getNativeMethods hands back that list.
 */
package com.fendenor.tafj.component;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the native Java methods available on components, with their parameters and descriptions.
 */
public class NativeComponentMethods {

    public static NativeComponentMethods INSTANCE = new NativeComponentMethods();

    private static List<NativeMethod> nativeMethods = new ArrayList<NativeComponentMethods.NativeMethod>();

    static {
        // Static initializers run in source order, so INSTANCE and the list already exist before
        // these entries are added; moving this block above either field would fail.
        nativeMethods.add(INSTANCE.new NativeMethod("getDataStructureNames", "Return all the known data structures (complex classes) associated to this component",
                (String[])null));
        nativeMethods.add(INSTANCE.new NativeMethod("getDataStructureFields", "Return all the fields for the given structure (complex class) associated to this component",
                "structureName"));
    }
    
    public static List<NativeMethod> getNativeMethods() {
        return INSTANCE.nativeMethods;
    }
    
    public class NativeMethod {
        
        private final String signature;
        private final String signatureWithArgs;
        private final List<String> params;
        private final String description;
        
        private NativeMethod(String signature, String description, String... args) {
            this.signature = signature;
            this.description = description;

            params = new ArrayList<String>();
            // The cast null passed above arrives as a null array rather than an empty one, which
            // leaves params empty.
            if (args != null) {
                for (String param : args) {
                    params.add(param);
                }
            }
            
            // Parameter names are joined with ", " inside parentheses, so one argument gives
            // "getDataStructureFields(structureName)" and none gives "getDataStructureNames()".
            String sb = this.signature + "(";
            boolean first = true;
            for (String p : params) {
                if (!first) sb += ", ";
                first = false;
                sb += p;
            }
            sb += ")";
            signatureWithArgs = sb;
        }
        
        public String getSignatureNoArgs() {
            return this.signature;
        }
        
        public String getSignatureWithArgs() {
            return this.signatureWithArgs;
        }
        
        public List<String> getParams() {
            return this.params;
        }
        
        public String getDescription() {
            return this.description;
        }
        
        public int getNbParams() {
            return this.params.size();
        }
    }

}
