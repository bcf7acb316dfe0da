/*
 * Declares an empty class with no members of its own.
 */
package com.syvolin.cloud.e911.status;

public class E911Stub {
}
