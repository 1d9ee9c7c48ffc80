/*
 * Checked exception carrying no extra state; callers tell it apart by its type alone.
 */
package com.wellavel.api;

public class PhotoPreparationException extends java.lang.Exception {
}
