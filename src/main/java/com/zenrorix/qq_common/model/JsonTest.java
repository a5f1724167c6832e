/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrorix.qq_common.model;

public class JsonTest {
}
