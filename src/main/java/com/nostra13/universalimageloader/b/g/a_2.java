package com.nostra13.universalimageloader.b.g;

/**
 * Declares no members, so any class can implement it without adding methods.
 */
public interface a_2 {
}
