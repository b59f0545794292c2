/*
 * Pairs a letter id with a drawable resource id. Without an equals override, two Letters compare
 * equal only when they are the same instance.
 */
package com.beltefen.reader.controller.backend;

public class Letter {

    private int id;
    private int resId;

    public Letter(int id, int resId) {
        this.id = id;
        this.resId = resId;

    }

    public void setResId(int resId) {
        this.resId = resId;

    }

    public int getResId() {
        return resId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

}
