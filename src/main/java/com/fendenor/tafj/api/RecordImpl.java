/*
 * Presents a record held in a jVar as a list of string attributes. getAttributes reads the jVar
 * again on every call, one entry per attribute mark position. setAttributes only replaces the
 * strings stored in this Vector itself and never writes back to the jVar.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.api.IRecord;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import java.util.Vector;

public class RecordImpl extends Vector<String> implements IRecord {

   private static final long serialVersionUID = 564853934750247233L;

   private jVar var;

   private jSession session = null;

   public RecordImpl(jSession session, jVar var) {
      this.var = var;
      this.session = session;
   }

   public Vector<String> getAttributes() {

      Vector<String> attributes = new Vector<String>();

      int numberOfAttributes = var.dCount(ConstantsBasic.AM);
      // Attribute positions are 1-based: a count of 3 reads positions 1, 2 and 3.
      for (int i = 1; i <= numberOfAttributes; i++) {
         DynArray attributeObj = session.jvHelper.get(var, i, true);
         // An absent attribute becomes an empty string, so list index i-1 always matches attribute
         // i.
         if (attributeObj == null) {
            attributes.add("");
         } else {
            String attr = null;
            if (attributeObj instanceof DynArray) {
               attr = attributeObj.toString();
            } else if ((Object) attributeObj instanceof CharArray) {
               attr = attributeObj.toString();
            } else if (attributeObj instanceof jVar) {
               attr = attributeObj.toString();
            } else {
               attr = (String) (Object) attributeObj;
            }
            attributes.add(attr);
         }
      }
      return attributes;
   }

   public void setAttributes(Vector<String> attributes) {
      this.clear();

      // replace all record attributes with the given ones
      for (int index = 0; index < attributes.size(); index++) {
         this.add(attributes.get(index));
      }

   }

}
