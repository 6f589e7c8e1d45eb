/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.baidu.androidstore;

public final class ReservedHolder {
}
