/*
 * Callback with a single no-argument operate action for implementers to run.
 */
package com.gc.savecert.bean;

public interface IShowSettingDoubleClick {
   /**
    * 执行操作
    * */
   void operate();
}
