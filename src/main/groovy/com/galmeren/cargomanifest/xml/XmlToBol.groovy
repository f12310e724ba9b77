/*
 * Maps one bill-of-lading XML document into a Bol model. Most fields come from either the master
 * consignment or its included house consignment, depending on whether the cargo zip configuration
 * classes the file name as a master bill. Party names fall back to a not-provided marker, and the
 * agent code comes from the carrier configuration. The nature and package type are derived from
 * the unloading code and a sequence number. Callers build it with both configurations and call
 * bind once per parsed file.
 */
package com.galmeren.cargomanifest.xml

import com.galmeren.cargomanifest.config.CargoZipConfig
import com.galmeren.cargomanifest.config.CargoZipConfigUtils
import com.galmeren.cargomanifest.config.CarrierConfig
import com.galmeren.cargomanifest.constants.PackageType
import com.galmeren.cargomanifest.constants.XmlDefaultValue
import com.galmeren.cargomanifest.model.Bol

import groovy.util.slurpersupport.GPathResult

class XmlToBol {

    private CarrierConfig carrierConfig
    private CargoZipConfig cargoZipConfig

    XmlToBol(CarrierConfig carrierConfig, CargoZipConfig cargoZipConfig) {
        this.carrierConfig = carrierConfig
        this.cargoZipConfig = cargoZipConfig
    }

    Bol bind(String bolFileName, GPathResult bolXml) {
        Bol bol = new Bol()
        // The file name alone decides master versus house. That flag then picks the XML branch for
        // the general segment, the rating segment and the package sequence number.
        boolean isMasterBill = cargoZipConfig.isMasterBL(bolFileName)
        bol.bolType = CargoZipConfigUtils.getBolType(cargoZipConfig, bolFileName)
        def generalSegment = isMasterBill ? bolXml.MasterConsignment : bolXml.MasterConsignment.IncludedHouseConsignment
        bol.loadingCode = generalSegment.OriginLocation.ID.text()
        bol.unloadingCode = generalSegment.FinalDestinationLocation.ID.text()
        bol.numberOfPackages = generalSegment.TotalPieceQuantity.text()
        bol.grossMass = generalSegment.IncludedTareGrossWeightMeasure.text()
        bol.volume = generalSegment.GrossVolumeMeasure.text()
        def consignor = generalSegment.ConsignorParty
        // Name.text() yields an empty string when the element is absent, and the Elvis operator
        // turns that empty string into the not-provided marker.
        bol.shipperName = consignor.Name.text() ?: XmlDefaultValue.NO_PROVIDED
        bol.shipperAddress = consignor ? getAddress(consignor) : XmlDefaultValue.NO_PROVIDED
        def consignee = generalSegment.ConsigneeParty
        bol.consigneeName = consignee.Name.text() ?: XmlDefaultValue.NO_PROVIDED
        // at most the first seven characters of the consignee name without spaces
        bol.consigneeTin = bol.consigneeName.replaceAll(XmlDefaultValue.SPACE, XmlDefaultValue.EMPTY_STRING).take(7)
        bol.consigneeAddress = consignee ? getAddress(consignee) : XmlDefaultValue.NO_PROVIDED
        bol.agentCode = carrierConfig.agentCode
        // Agent, reference and previous-document fields are read under MasterConsignment or the
        // header even for house bills.
        bol.agentName = bolXml.MasterConsignment.FreightForwarderParty.Name.text()
        bol.agentAddress = bolXml.MasterConsignment.FreightForwarderParty.FreightForwarderAddress.CityName.text()
        bol.bolReference = bolXml.BusinessHeaderDocument.ID.text()
        bol.previousDoc = bolXml.MasterConsignment.TransportContractDocument.ID.text()
        bol.bolNature = getBolNature(bol.unloadingCode)
        // For house bills the goods description is read from the house consignment itself rather
        // than from a rating segment.
        def applicableRating = isMasterBill ? bolXml.MasterConsignment.ApplicableRating : bolXml.MasterConsignment.IncludedHouseConsignment
        bol.goodsDescription = applicableRating.IncludedMasterConsignmentItem.NatureIdentificationTransportCargo.Identification.text()
        Integer packageTypeNumber = null
        if (isMasterBill)
        {
            packageTypeNumber = bolXml.MasterConsignment.ApplicableRating.IncludedMasterConsignmentItem.SequenceNumeric.text() as Integer
        }
        else {
            packageTypeNumber = bolXml.MasterConsignment.IncludedHouseConsignment.SpecifiedLogisticsTransportMovement.SequenceNumeric.text() as Integer
        }
        // A sequence number of 0 gives CT; any other value, such as 1, gives BK.
        bol.packageType = getPackageType(packageTypeNumber)
        return bol
    }

    private static String getAddress(def root) {
        String address = root.PostalStructuredAddress.StreetName.text()
        String addressLine1 = root.PostalStructuredAddress.CityName.text() + ' ' + root.PostalStructuredAddress.CountrySubDivisionName.text()
        String countryId = root.PostalStructuredAddress.CountryID.text()
        String postcodeCode = root.PostalStructuredAddress.PostcodeCode.text()
        String completeNumber = root.DefinedTradeContact.DirectTelephoneCommunication.CompleteNumber.text()
        String addressLine2 = countryId + ' ' + postcodeCode + ' ' + completeNumber
        // Each of the two lines is trimmed and appended after a newline. For example, street S,
        // city C, empty subdivision, country K, postcode P and phone N give S, then C, then K P N.
        [addressLine1, addressLine2].forEach { detail -> address += XmlDefaultValue.NEW_LINE + detail.trim() }
        address
    }

    private static String getPackageType(Integer packageTypeNumber) {
       packageTypeNumber == 0 ? PackageType.CT : PackageType.BK
    }

    private String getBolNature(String unloadingCode) {
        // Only a prefix match is used: an unloading code beginning with the carrier's country code
        // yields '23', and otherwise '28'.
        unloadingCode.startsWith(carrierConfig.getCountryCode()) ? '23'
                : '28'
    }
}
