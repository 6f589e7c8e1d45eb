/*
 * Empty class with no fields or methods.
 */
package com.baidu.androidstore.user.ui;

public class Placeholder {
}
