/*
 * Fills a Manifest from a parsed cargo XML document plus the carrier configuration given at
 * construction. bind takes dates, voyage, route and transport details from the XML and fixed party
 * and office codes from the config, then derives the manifest type, writing into and returning the
 * same Manifest it was passed.
 */
package com.galmeren.cargomanifest.xml

import com.galmeren.cargomanifest.config.CarrierConfig
import com.galmeren.cargomanifest.constants.ManifestType
import com.galmeren.cargomanifest.model.Manifest
import com.galmeren.cargomanifest.utils.DateUtils
import groovy.util.slurpersupport.GPathResult

import java.time.format.DateTimeFormatter

class XmlToManifest {

    private CarrierConfig carrierConfig

    XmlToManifest(CarrierConfig carrierConfig) {
        this.carrierConfig = carrierConfig
    }

    Manifest bind(Manifest manifest, GPathResult manifestXml) throws Exception {

        String departureDateString = manifestXml.LogisticsTransportMovement.DepartureEvent.DepartureOccurrenceDateTime.text()
        String arrivalDateString = manifestXml.ArrivalEvent.ArrivalOccurrenceDateTime.text()

        // An empty departure string leaves whatever dateOfDeparture the passed manifest already
        // held.
        if (departureDateString) {
            manifest.dateOfDeparture = DateUtils.toDate(departureDateString)
        }

        // Without an arrival date, arrival is derived from the departure date; both read
        // "yyyy-MM-dd HH:mm:ss".
        manifest.dateOfArrival = arrivalDateString ? DateUtils.toDateTime(arrivalDateString).format(DateTimeFormatter.ofPattern('yyyy-MM-dd HH:mm:ss')) : (manifest.dateOfDeparture + DateUtils.DEFAULT_TIME)

        manifest.carrierCode = carrierConfig.carrierCode
        manifest.agentCode = carrierConfig.agentCode

        def logistics = manifestXml.LogisticsTransportMovement
        String documentId = manifestXml.BusinessHeaderDocument.ID
        // The voyage number is the text before the first slash, so "AB123/2" yields "AB123"; an ID
        // without a slash is used whole.
        manifest.voyageNumber = documentId.split("/")[0]

        manifest.loadingCode = logistics.DepartureEvent.OccurrenceDepartureLocation.ID.text()
        manifest.unloadingCode = carrierConfig.unloadingCode

        manifest.aircraftRegistration = logistics.UsedLogisticsTransportMeans.Name.text()
        manifest.modeOfTransportCode = logistics.ModeCode
        manifest.transporterName = logistics.ID

        manifest.nationalityOfTransportCode = carrierConfig.nationalityOfTransportCode
        manifest.officeCode = carrierConfig.customsOfficeCode

        // Runs after unloadingCode is set from config: a code starting with the country code marks
        // an import, any other a transhipment.
        manifest.manifestTypeCode = (manifest.unloadingCode.startsWith(carrierConfig.getCountryCode())) ? ManifestType.IMPORT.code : ManifestType.TRANSHIPMENT.code

        return manifest
    }
}
