// Stand-in for the in-house JSON library's checked exception (com.baidu.json); no registry
// serves that library. Thrown for malformed text, a missing required key or a wrong type.
package com.baidu.json;

public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
