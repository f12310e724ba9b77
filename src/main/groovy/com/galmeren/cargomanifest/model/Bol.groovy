/*
 * Holds one bill of lading's fields as Groovy properties with generated getters and setters; every
 * value, even counts, masses, volume and freight value, is a String, so nothing here parses,
 * converts or validates.
 */
package com.galmeren.cargomanifest.model

class Bol {
    String loadingCode
    String unloadingCode
    String bolReference
    String previousDoc
    String packageType
    String numberOfPackages
    String grossMass
    String volume
    String goodsDescription
    String shipperName
    String shipperAddress
    String consigneeName
    String consigneeAddress
    String agentCode
    String agentName
    String agentAddress
    String bolNature
    String bolType
    String lineNumber
    String exporterName
    String exporterAddress
    String notifyName
    String notifyAddress
    String notifyTin
    String consigneeTin
    String shippingMarks
    String totalNumberOfContainers
    String indicator
    String freightValue
    String freightCurrency
    String bolCusReference
}
