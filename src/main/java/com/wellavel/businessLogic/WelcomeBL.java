/*
 * Declares an empty class with no fields or methods.
 */
package com.wellavel.businessLogic;

public class WelcomeBL {
}
