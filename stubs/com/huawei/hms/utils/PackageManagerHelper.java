// Stand-in for the HMS package helper (no registry serves it): only the package states.
package com.huawei.hms.utils;

public final class PackageManagerHelper {
    private PackageManagerHelper() {
    }

    /** States of an installable package. */
    public enum PackageStates {
        ENABLED,
        DISABLED,
        NOT_INSTALLED
    }
}
