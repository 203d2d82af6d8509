/*
 * Declares an empty class with no fields or methods.
 */
package com.galratia.compat.jei;

public class JEIPlugin {
}
