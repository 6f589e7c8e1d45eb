/*
 * An empty class with no fields or methods.
 */
package com.baidu.androidstore.http;

public class EmptyHttpHolder
{
}
