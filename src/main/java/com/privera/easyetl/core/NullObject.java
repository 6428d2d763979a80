/*
 * A single shared placeholder used where null cannot serve, such as a grouping key.
 */
package com.privera.easyetl.core;

/**
 * <p>
 * NullObject
 *
 */
public class NullObject {

    private static NullObject NULL_OBJECT = new NullObject();

    private NullObject() {
    }

    public static NullObject getInstance() {
        return NULL_OBJECT;
    }
}
