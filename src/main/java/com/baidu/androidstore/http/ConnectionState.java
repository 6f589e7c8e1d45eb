/*
 * Connection phases passed to onStateChanged; HttpTaskManager acts only on the connected one.
 */
package com.baidu.androidstore.http;

public enum ConnectionState
{
  STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECT, STATE_UNKNOWN;
}
