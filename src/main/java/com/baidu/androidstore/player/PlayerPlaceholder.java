/*
 * Empty class with no fields or methods.
 */
package com.baidu.androidstore.player;

public class PlayerPlaceholder {
}
