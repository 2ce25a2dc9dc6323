/*
 * Declares an empty class with no fields or methods.
 */
package com.taldario.recipeteller;

public class _Social_Login_Api {
}
