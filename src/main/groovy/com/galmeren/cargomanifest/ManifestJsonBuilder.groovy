/*
 * Converts a Manifest into JSON through a JsonBuilder whose generator drops null values. build
 * writes the manifest's header fields first, then maps each bill from getBolsSorted, in that
 * order, into a flat map inside a bols array. Empty notify fields on a bill fall back to its
 * consignee, and empty shipping marks or goods descriptions fall back to a default constant.
 */
package com.galmeren.cargomanifest

import com.galmeren.cargomanifest.constants.XmlDefaultValue
import com.galmeren.cargomanifest.model.Manifest

import groovy.json.JsonBuilder
import groovy.json.JsonGenerator

class ManifestJsonBuilder {


    static JsonBuilder build(Manifest manifest) {
        // Because the generator comes from defaultGenerator, any header or bill field that is null
        // is left out of the JSON rather than written as null.
        JsonBuilder jsonBuilder = new JsonBuilder(defaultGenerator())
        jsonBuilder {
            customsOfficeCode(manifest.officeCode)
            voyageNumber(manifest.voyageNumber)
            loadingCode(manifest.loadingCode)
            departureDate(manifest.dateOfDeparture)
            // Both entryCuoCode and customsOfficeCode take officeCode, and loadingPlaceCode
            // repeats loadingCode.
            entryCuoCode(manifest.officeCode)
            manifestTypeCode(manifest.manifestTypeCode)
            arrivalTime(manifest.dateOfArrival)

            loadingPlaceCode(manifest.loadingCode)
            unloadingPlaceCode(manifest.unloadingCode)
            carrierCode(manifest.carrierCode)
            agentCode(manifest.agentCode)
            transportModeCode(manifest.modeOfTransportCode)
            transporterName(manifest.transporterName)
            transportNationalityCode(manifest.nationalityOfTransportCode)
            // With Groovy's Elvis operator, a null or empty notifyTin falls back to consigneeTin,
            // so notifyTin "" with consigneeTin "X" gives "X". numberOfContainers is always 0.
            bols(manifest.getBolsSorted().collect { bol ->
                [
                        referenceNumber      : bol.bolReference,
                        natureCode           : bol.bolNature,
                        typeCode             : bol.bolType,
                        placeOfLoadingCode   : bol.loadingCode,
                        previousDocument     : bol.previousDoc,
                        placeOfUnloadingCode : bol.unloadingCode,
                        notifyCode           : bol.notifyTin ?: bol.consigneeTin,
                        notifyName           : bol.notifyName ?: bol.consigneeName,
                        consigneeCode        : bol.consigneeTin,
                        consigneeName        : bol.consigneeName,
                        grossMass            : bol.grossMass,
                        packageCode          : bol.packageType,
                        shippingMark         : bol.shippingMarks ?: XmlDefaultValue.NO_PROVIDED,
                        numberOfPackages     : bol.numberOfPackages,
                        volumeInCubicMeter   : bol.volume,
                        goodsDescription     : bol.goodsDescription ?: XmlDefaultValue.NO_PROVIDED,
                        numberOfContainers   : 0
                ]
            }
            )

        }
        jsonBuilder
    }

    /**
     * excludeNulls also drops null entries inside each bill map, so a bill with neither notify nor
     * consignee values has no notifyCode key.
     */
    static JsonGenerator defaultGenerator() {
        new JsonGenerator.Options().excludeNulls().build()
    }

}
