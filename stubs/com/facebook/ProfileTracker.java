// Stands for the Facebook SDK's profile tracker (sign-in SDK, a plain stand-in).
package com.facebook;

public abstract class ProfileTracker {
}
