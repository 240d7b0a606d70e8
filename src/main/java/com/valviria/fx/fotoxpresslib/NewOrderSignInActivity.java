/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.valviria.fx.fotoxpresslib;

public class NewOrderSignInActivity {
}
