/*
 * Holds three strings with plain getters and setters and no parsing or validation; all three stay
 * null until set.
 */
package com.baidu.androidstore.model;

public class TextTriplet {
    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
