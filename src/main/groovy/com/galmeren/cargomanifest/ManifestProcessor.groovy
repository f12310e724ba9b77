/*
 * Reads a cargo manifest zip, as a stream or as a random-access file, and builds one Manifest from
 * its entries. Each entry name is classified through CargoZipConfigUtils: the manifest entry is
 * parsed and bound by XmlToManifest, each BL entry is bound by XmlToBol and appended to
 * manifest.bols, and any other name stops processing. Both entry points count what they bound in
 * shared fields, then call validateZipContent. Every failure surfaces as
 * CargoManifestParsingException.
 */
package com.galmeren.cargomanifest

import com.galmeren.cargomanifest.config.CargoZipConfig
import com.galmeren.cargomanifest.config.CargoZipConfigUtils
import com.galmeren.cargomanifest.config.CarrierConfig
import com.galmeren.cargomanifest.exception.CargoManifestParsingException
import com.galmeren.cargomanifest.model.Manifest
import com.galmeren.cargomanifest.xml.XmlToBol
import com.galmeren.cargomanifest.xml.XmlToManifest

import groovy.util.XmlSlurper

import javax.xml.XMLConstants

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

import org.apache.commons.io.input.ProxyInputStream

class ManifestProcessor {
    private CarrierConfig carrierConfig
    private CargoZipConfig cargoZipConfig

    private XmlToBol xmlToBol
    private XmlToManifest xmlToManifest

    /**
     * Reset and incremented by both processing methods and checked by validateZipContent once all
     * entries are read.
     */
    private Integer numberOfManifests = 0
    private Integer numberOfBls = 0

    ManifestProcessor(CarrierConfig carrierConfig, CargoZipConfig cargoZipConfig) {
        this.carrierConfig = carrierConfig
        this.cargoZipConfig = cargoZipConfig
        this.xmlToBol = new XmlToBol(carrierConfig, cargoZipConfig)
        this.xmlToManifest = new XmlToManifest(carrierConfig)
    }

    Manifest processFromInputStream(ZipInputStream zis) {
        // need to customize ProxyInputStream so that the zip stream is not closed accidentally by the parser
        ProxyInputStream pis = new ProxyInputStream(zis) {
            @Override
            public void close() {
            }
        }

        Manifest manifest = new Manifest()
        ZipEntry entry = null
        numberOfManifests = numberOfBls = 0

        try {
            // getNextEntry positions the stream at the next entry's data, so parsing pis reads
            // only the current entry.
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName()
                if (CargoZipConfigUtils.isManifest(cargoZipConfig, entryName)) {
                    // bind takes the current Manifest and returns the one kept, which later BLs
                    // are added to and which is returned.
                    manifest = xmlToManifest.bind(manifest, createSlurper().parse(pis))
                    numberOfManifests++
                } else if (CargoZipConfigUtils.isBL(cargoZipConfig, entryName)) {
                    manifest.bols.add(xmlToBol.bind(entryName, createSlurper().parse(pis)))
                    numberOfBls++
                } else {
                    // Caught by the handler below and rewrapped, keeping this message and the
                    // original exception as cause.
                    throw new CargoManifestParsingException("Unexpected entry in zip file '$entryName'")
                }
            }
        } catch (Exception e) {
            throw new CargoManifestParsingException(e.getMessage(), e)
        }

        validateZipContent()
        return manifest
    }

    Manifest processZipFile(ZipFile zipFile) {
        Manifest manifest = new Manifest()
        numberOfManifests = numberOfBls = 0
        try {
            // Each entry gets its own input stream, so parsing needs no close guard; a throw
            // inside the closure ends the iteration.
            zipFile.entries().each {
                if (CargoZipConfigUtils.isManifest(cargoZipConfig, it.name)) {
                    manifest = xmlToManifest.bind(manifest, createSlurper().parse(zipFile.getInputStream(it)))
                    numberOfManifests++
                } else if (CargoZipConfigUtils.isBL(cargoZipConfig, it.name)) {
                    manifest.bols.add(xmlToBol.bind(it.name, createSlurper().parse(zipFile.getInputStream(it))))
                    numberOfBls++
                } else {
                    throw new CargoManifestParsingException("Unexpected entry in zip file '${it.name}'")
                }
            }
        } catch (Exception e) {
            throw new CargoManifestParsingException(e.getMessage(), e)
        }

        validateZipContent()
        return manifest
    }

    /**
     * A fresh parser is built for every entry, with secure processing on, doctype declarations
     * refused, and external entities and external DTD loading turned off.
     */
    private static XmlSlurper createSlurper() {
        XmlSlurper slurper = new XmlSlurper()
        slurper.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true)
        slurper.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        slurper.setFeature("http://xml.org/sax/features/external-general-entities", false)
        slurper.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        slurper.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        return slurper
    }

    /**
     * Runs outside the try blocks, so its exceptions are not rewrapped. One manifest with three
     * BLs passes; zero or two manifests fail the first check, one manifest with no BL fails the
     * second.
     */
    private void validateZipContent() {
        if (numberOfManifests != 1) {
            throw new CargoManifestParsingException("Incorrect number of Manifest files. Expecting only one manifest.")
        }
        if (numberOfBls == 0) {
            throw new CargoManifestParsingException("Incorrect number of BL files. Expecting at list one BL.")
        }
    }
}
