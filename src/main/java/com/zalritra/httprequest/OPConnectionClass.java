/*
 * String labels for mobile connection generations, with UNKNOWN for an unclassified connection.
 */
package com.zalritra.httprequest;

public class OPConnectionClass {

    public static final String CONN_CLASS_UN    = "UNKNOWN";
    public static final String CONN_CLASS_2G    = "2G";
    public static final String CONN_CLASS_3G    = "3G";
    public static final String CONN_CLASS_4G    = "4G";
}
