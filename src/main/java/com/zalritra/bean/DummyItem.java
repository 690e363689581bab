/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.zalritra.bean;

public class DummyItem {
}
