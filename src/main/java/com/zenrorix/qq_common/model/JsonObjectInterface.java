/*
 * Declares a single toJson method that returns the object's JSON text.
 */
package com.zenrorix.qq_common.model;

public interface JsonObjectInterface<V> {
    public String toJson();
}
