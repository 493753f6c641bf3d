/*
 * Declares an empty final class that has no fields or methods.
 */
package com.renvevex.ssamplusapp;

public final class AppConstants {
}
