/*
 * Package type codes given to a bill of lading from its sequence number.
 */
package com.galmeren.cargomanifest.constants

class PackageType {
    public static final String CT = "CT"
    public static final String BK = "BK"
}
