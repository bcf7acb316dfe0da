/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.dorvania.yicamera.event;

public class OpenEvent {
}
