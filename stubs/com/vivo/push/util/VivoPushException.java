// Stands for the vivo push SDK's error (a push SDK, not served).
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
