/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.gc.savecert.ui;

public final class EmptyUiHolderB {
}
