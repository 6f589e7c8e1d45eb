// Stand-in for the in-house JSON library's array visitor (com.baidu.json); no registry serves
// that library. JsonObject.forEachArray hands it each element of an array in turn.
package com.baidu.json;

public abstract class ElementCallback<T> {
    public abstract void onElement(T element, int index, int length) throws JsonException;

    /** Called by the lenient JsonObject.forEachArray for an element that failed; the walk goes on. */
    public void onError(JsonException e, int index, int length) {
    }
}
