/*
 * Holds one private CacheState, created empty in the constructor.
 */
package com.baidu.androidstore.clean.scan.manager;

public class ScanHolder {
   private final CacheState state;

   public ScanHolder() {
      CacheState created = new CacheState();
      this.state = created;
   }

}
