/*
 * Empty class with no fields or methods.
 */
package com.gc.savecert.bean;

public class LoginBean {
}
