/*
 * Declares an empty final class with no fields or methods.
 */
package com.obrerel;

public final class Placeholder {
}
