/*
 * Supplies the class loader that loaded this provider class, so callers can load classes through
 * it.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.api.IClassLoaderProvider;

public class ClassLoaderProvider implements IClassLoaderProvider {

   public ClassLoader getClassLoader() {
      return this.getClass().getClassLoader();
   }

}
