/*
 * Declares a final class with no fields or methods.
 */
package com.zaltevik.runmylife.constants;

public final class ConstantsApp {
}
