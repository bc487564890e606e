/*
 * Holds the generated resource id constant for the app_name string in this package.
 */
package com.base.http;

public final class R$string {
    public static final int app_name=2131623985;
}
