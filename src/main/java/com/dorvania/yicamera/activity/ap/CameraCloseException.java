/*
 * Unchecked exception that adds no fields, constructors or methods.
 */
package com.dorvania.yicamera.activity.ap;

public class CameraCloseException extends RuntimeException {
}
