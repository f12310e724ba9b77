/*
 * Supplies fixed prefixes: XFFM marks manifests, and XFZB or XFWB mark BLs of type AWB or MAB.
 */
package com.galmeren.cargomanifest.config

/**
 * Default file name prefixes for manifests and BLs, with the BL type for each BL prefix
 */
class DefaultCargoZipConfig implements CargoZipConfig {
    public static final String MANIFEST_PREFIX = "XFFM"
    private static final Map<String, String> BL_CONFIG = [XFZB: 'AWB', XFWB: 'MAB']

    @Override
    String getManifestPrefix() { MANIFEST_PREFIX }

    @Override
    Map<String, String> getBLPrefixType() { BL_CONFIG }

    /**
     * Matches only the XFWB prefix, the one mapped to MAB.
     */
    @Override
    Boolean isMasterBL(String blFileName) { blFileName.startsWith('XFWB') }
}
