// Stands for the MobAD ad SDK's ClassKeeper (com.mob.adsdk, an ad mediation SDK whose core is not in
// the tree and is not served): the mark the SDK puts on the classes that its users reach by name.
package com.mob.adsdk.utils;

public interface ClassKeeper {
}
