// Stand-in for Fabric's Kit (a stand-in, not the real library).
package io.fabric.sdk.android;

/** Fabric に渡す機能の基底. */
public abstract class Kit {
}
