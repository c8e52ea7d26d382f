// Stand-in for the HMS in-app purchases environment check result (no registry serves it): billing is ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
