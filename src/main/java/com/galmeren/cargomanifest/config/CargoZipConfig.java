/*
 * Declares where a manifest prefix, a prefix-to-type string map and a per-file-name master check
 * come from; implementations decide the values.
 */
package com.galmeren.cargomanifest.config;

import java.util.Map;

public interface CargoZipConfig {
    String getManifestPrefix();

    Map<String, String> getBLPrefixType();

    Boolean isMasterBL(String blFileName);
}
