/*
 * Reads the same zip archive twice through ManifestProcessor, once as a ZipInputStream and once as
 * a ZipFile. It turns each Manifest into pretty JSON with ManifestJsonBuilder, logs both texts and
 * asserts they are equal. An inline CarrierConfig supplies fixed office, agent, country, carrier,
 * nationality and unloading codes to both runs.
 */
package com.galmeren.cargomanifest.test

import com.galmeren.cargomanifest.ManifestJsonBuilder
import com.galmeren.cargomanifest.ManifestProcessor
import com.galmeren.cargomanifest.config.CarrierConfig
import com.galmeren.cargomanifest.config.DefaultCargoZipConfig
import com.galmeren.cargomanifest.model.Manifest
import groovy.util.logging.Log

import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

@Log
class Test {

    public static void main(String... args) {
        // A relative path, so input.zip is looked up in the working directory.
        String zipName='input.zip'

        CarrierConfig cc = new CarrierConfig(){

            @Override
            String getCustomsOfficeCode() {
                return "PAPTY"
            }

            @Override
            String getAgentCode() {
                return "0000975017"
            }

            @Override
            String getCountryCode() {
                return "PA"
            }

            @Override
            String getCarrierCode() {
                return "DHL"
            }

            @Override
            String getNationalityOfTransportCode() {
                return "PA"
            }

            @Override
            String getUnloadingCode() {
                return "PAPTY"
            }
        }

        // A separate processor is built for each read, but both get the same CarrierConfig and a
        // fresh DefaultCargoZipConfig.
        Manifest manifestFromInputStream = new ZipInputStream(new FileInputStream(new File(zipName))).withCloseable { new ManifestProcessor(cc, new DefaultCargoZipConfig()).processFromInputStream(it) }
        String inputStreamJson = ManifestJsonBuilder.build(manifestFromInputStream).toPrettyString()


        Manifest manifestFromZipFile = new ZipFile(new File(zipName)).withCloseable { new ManifestProcessor(cc, new DefaultCargoZipConfig()).processZipFile(it) }
        String fileJson = ManifestJsonBuilder.build(manifestFromZipFile).toPrettyString()

        log.info("Manifest from InputStream $inputStreamJson\n\n\n")

        log.info("Manifest from File $fileJson")

        // Groovy's assert runs whatever the JVM flags are, so any difference between the two JSON
        // texts stops main with an error.
        assert fileJson.equals(inputStreamJson)


    }
}
