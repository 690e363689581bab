/*
 * Holds a single private boolean, isVisible, and declares no methods.
 */
package com.zalritra.bean;

public class LoadMoreItem {
    private boolean isVisible;
}
