/*
 * Empty final class with no members or behaviour.
 */
package com.dranero.reward.manager;

public final class CsjManager {
}
