/*
 * Holds a screenshot area in window pixels and writes it as a JSON object with the keys x, y,
 * width and height. The View constructor takes the view's position in its window and its current
 * size. The no-argument constructor leaves the size null.
 */
package com.bridador;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screenshot rectangle. A null width or height means up to the edge of the view.
 */
public class Rect {
    private int x;
    private int y;
    private Integer width;
    private Integer height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(View view) {
        int[] location = new int[2];
        // getLocationInWindow fills the array with the view's left and top relative to its window;
        // the width and height are 0 if the view has not been laid out yet.
        view.getLocationInWindow(location);
        this.x = location[0];
        this.y = location[1];
        this.width = view.getWidth();
        this.height = view.getHeight();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public JSONObject convertToJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the name, so a null width or height is left
            // out of the JSON instead of being written as null.
            json.put("x", x).put("y", y).put("width", width).put("height", height);
        } catch (JSONException e) {
            Logger.printStacktrace(e);
        }
        return json;
    }
}
