/*
 * Empty marker interface with no methods; implementing it adds no behavior.
 */
package com.dorvania.yicamera.listener;

public interface BaseListener {
}
