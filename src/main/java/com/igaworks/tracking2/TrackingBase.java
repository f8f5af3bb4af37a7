/*
 * Declares an empty class with no fields or methods.
 */
package com.igaworks.tracking2;

public class TrackingBase {
}
