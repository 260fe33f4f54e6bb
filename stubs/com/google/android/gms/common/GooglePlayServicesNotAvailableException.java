// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (a stand-in, not the real library).
package com.google.android.gms.common;

/** Play services が使えないときの例外 (この代替品が投げることはない). */
public class GooglePlayServicesNotAvailableException extends Exception {
}
