/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.baidu.androidstore.passport.ui;

public class EmptyLoginStub {
}
