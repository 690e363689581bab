/*
 * A plain holder of three strings; the adapter shows only show.
 */
package com.zalritra.delivery;

public class ViewbyItem {
    public String id, show, value;
}
