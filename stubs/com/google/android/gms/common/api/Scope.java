// Stand-in for Google Play services: an OAuth scope requested at sign-in (not stored, not checked).
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
