package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's SmartLoginOption.
 */
public enum SmartLoginOption {
    None, Enabled, RequireConfirm
}
