/*
 * Manifest type codes: an import where the unloading code lies in the carrier's country, else a
 * transhipment. The codes match the nature codes that XmlToBol gives its bills by the same rule.
 */
package com.galmeren.cargomanifest.constants

enum ManifestType {
    IMPORT('23'),
    TRANSHIPMENT('28')

    final String code

    ManifestType(String code) {
        this.code = code
    }
}
