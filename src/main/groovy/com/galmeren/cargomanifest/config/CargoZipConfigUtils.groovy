/*
 * Tests file names against a CargoZipConfig with case-sensitive startsWith checks: the manifest
 * prefix, any BL prefix key, or the BL type of the first matching key.
 */
package com.galmeren.cargomanifest.config

import com.galmeren.cargomanifest.exception.CargoManifestParsingException

class CargoZipConfigUtils {

    static Boolean isManifest(CargoZipConfig cargoZipConfig, String manifestFileName) {
        manifestFileName.startsWith(cargoZipConfig.getManifestPrefix())
    }

    static Boolean isBL(CargoZipConfig cargoZipConfig, String name) {
        cargoZipConfig.BLPrefixType.any({ k, v ->
            name.startsWith(k)
        })

    }

    static String getBolType(CargoZipConfig cargoZipConfig, String bolFileName) {
        // The first match in map order wins; with the default map, 'XFZB1.xml' yields 'AWB'.
        Map.Entry entry = cargoZipConfig.BLPrefixType.find({ k, v ->
            bolFileName.startsWith(k)
        })

        if (entry) {
            return entry.value
        }

        // Names that match no prefix fail here, so callers can check isBL beforehand.
        throw new CargoManifestParsingException("Can not extract BL type for '" + bolFileName + "'")
    }
}
