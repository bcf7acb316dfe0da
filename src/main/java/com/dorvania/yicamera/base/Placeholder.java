/*
 * Empty class with no members or behavior.
 */
package com.dorvania.yicamera.base;

public class Placeholder {
}
