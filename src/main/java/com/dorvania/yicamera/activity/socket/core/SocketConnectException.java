/*
 * An unchecked exception type with no message or cause of its own.
 */
package com.dorvania.yicamera.activity.socket.core;

public class SocketConnectException extends RuntimeException{
}
