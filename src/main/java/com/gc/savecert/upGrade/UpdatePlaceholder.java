/*
 * Declares an empty final class with no fields or methods.
 */
package com.gc.savecert.upGrade;

public final class UpdatePlaceholder {
}
