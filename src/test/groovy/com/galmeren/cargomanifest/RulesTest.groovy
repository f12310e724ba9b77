/*
 * Checks the rules behind the processor one at a time. These are case-sensitive prefix
 * classification of zip entry names, the fixed timestamp pattern, the manifest type chosen from
 * the carrier's unloading code, and how a house bill's nature, package and party fields are
 * derived. Minimal XML snippets are parsed with XmlSlurper and given straight to XmlToManifest and
 * XmlToBol, using carriers from ManifestProcessorTest.carrier.
 */
package com.galmeren.cargomanifest

import com.galmeren.cargomanifest.config.CargoZipConfigUtils
import com.galmeren.cargomanifest.config.DefaultCargoZipConfig
import com.galmeren.cargomanifest.exception.CargoManifestParsingException
import com.galmeren.cargomanifest.model.Bol
import com.galmeren.cargomanifest.model.Manifest
import com.galmeren.cargomanifest.utils.DateUtils
import com.galmeren.cargomanifest.xml.XmlToBol
import com.galmeren.cargomanifest.xml.XmlToManifest

import groovy.util.XmlSlurper

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeParseException

import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertThrows
import static org.junit.jupiter.api.Assertions.assertTrue

class RulesTest {

    static final DefaultCargoZipConfig ZIP_CONFIG = new DefaultCargoZipConfig()

    @Test
    void classifiesEntryNamesByPrefix() {
        assertTrue(CargoZipConfigUtils.isManifest(ZIP_CONFIG, 'XFFM_1.xml'))
        // A lower-case prefix is not recognised, so the matching is case-sensitive.
        assertFalse(CargoZipConfigUtils.isManifest(ZIP_CONFIG, 'xffm_1.xml'))
        assertTrue(CargoZipConfigUtils.isBL(ZIP_CONFIG, 'XFZB_1.xml'))
        assertFalse(CargoZipConfigUtils.isBL(ZIP_CONFIG, 'XFFM_1.xml'))
        assertTrue(ZIP_CONFIG.isMasterBL('XFWB_1.xml'))
        assertFalse(ZIP_CONFIG.isMasterBL('XFZB_1.xml'))
        // A manifest entry has no bill type, so asking for one throws instead of returning a
        // default.
        assertThrows(CargoManifestParsingException) { CargoZipConfigUtils.getBolType(ZIP_CONFIG, 'XFFM_1.xml') }
    }

    @Test
    void parsesFixedTimestampPattern() {
        // Only the date part is kept, so 23:59:59.999Z stays on 15 March with no zone shift.
        assertEquals(LocalDate.of(2024, 3, 15), DateUtils.toDate('2024-03-15T23:59:59.999Z'))
        assertEquals(LocalDateTime.of(2024, 3, 15, 8, 30, 5), DateUtils.toDateTime('2024-03-15T08:30:05.000Z'))
        // A bare date does not match the full pattern, and the parse exception reaches the caller
        // unwrapped.
        assertThrows(DateTimeParseException) { DateUtils.toDate('2024-03-15') }
    }

    @Test
    void marksManifestAsTranshipmentWhenUnloadingIsAbroad() {
        def xml = new XmlSlurper().parseText('''<FlightManifest>
            <BusinessHeaderDocument><ID>XY9</ID></BusinessHeaderDocument>
            <LogisticsTransportMovement><DepartureEvent>
                <DepartureOccurrenceDateTime>2024-03-15T08:30:00.000Z</DepartureOccurrenceDateTime>
            </DepartureEvent></LogisticsTransportMovement></FlightManifest>''')

        // Unloading code CRSJO, unlike PAPTY, makes the manifest a transhipment, code 28.
        Manifest manifest = new XmlToManifest(ManifestProcessorTest.carrier('CRSJO')).bind(new Manifest(), xml)

        assertEquals('28', manifest.manifestTypeCode)
        assertEquals('XY9', manifest.voyageNumber)
    }

    @Test
    void derivesNatureAndPackageOfHouseBill() {
        def xml = new XmlSlurper().parseText('''<HouseWaybill><MasterConsignment><IncludedHouseConsignment>
            <FinalDestinationLocation><ID>PADAV</ID></FinalDestinationLocation>
            <ConsigneeParty><Name>A B C D E F G H</Name></ConsigneeParty>
            <SpecifiedLogisticsTransportMovement><SequenceNumeric>2</SequenceNumeric></SpecifiedLogisticsTransportMovement>
            </IncludedHouseConsignment></MasterConsignment></HouseWaybill>''')

        // The XFZB entry name marks this as a house bill, and sequence number 2 selects package
        // BK.
        Bol bol = new XmlToBol(ManifestProcessorTest.CARRIER, ZIP_CONFIG).bind('XFZB_2.xml', xml)

        // Destination PADAV gives import nature 23. The missing shipper name becomes NOT PROVIDED.
        // The consignee TIN is the name with its spaces stripped and cut to seven characters: 'A B
        // C D E F G H' becomes 'ABCDEFGH', then 'ABCDEFG'.
        assertEquals(['23', 'BK', 'NOT PROVIDED', 'ABCDEFG'], [bol.bolNature, bol.packageType, bol.shipperName, bol.consigneeTin])
    }
}
