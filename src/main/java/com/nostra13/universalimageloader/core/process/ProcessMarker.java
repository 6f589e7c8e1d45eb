/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.nostra13.universalimageloader.core.process;

public interface ProcessMarker {
}
