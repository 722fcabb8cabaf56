/*
 * Declares a public, non-final class with no fields or methods.
 */
package com.zaltevik.runmylife.constants;

public class ConstantsDatabase {
}
