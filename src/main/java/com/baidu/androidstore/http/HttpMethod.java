/*
 * Names the two HTTP request methods, GET and POST.
 */
package com.baidu.androidstore.http;

public enum HttpMethod
{
  METHOD_GET, METHOD_POST;
}
