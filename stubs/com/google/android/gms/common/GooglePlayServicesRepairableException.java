// Stand-in for Google Play services' GooglePlayServicesRepairableException (a stand-in, not the real library).
package com.google.android.gms.common;

/** Play services を直せば使えるときの例外 (この代替品が投げることはない). */
public class GooglePlayServicesRepairableException extends Exception {
}
