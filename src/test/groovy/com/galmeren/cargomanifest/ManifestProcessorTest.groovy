/*
 * Exercises ManifestProcessor end to end. The files in the example directory are zipped in memory
 * and read back two ways: through the stream entry point and through a ZipFile written to disk.
 * The resulting Manifest and its sorted bills are then checked field by field. Both entry points
 * must give equal property values. Wrong sets of entries must raise CargoManifestParsingException
 * with a known message prefix. The last test turns a read manifest into JSON with
 * ManifestJsonBuilder and checks how null and missing values come out.
 */
package com.galmeren.cargomanifest

import com.galmeren.cargomanifest.config.CarrierConfig
import com.galmeren.cargomanifest.config.DefaultCargoZipConfig
import com.galmeren.cargomanifest.exception.CargoManifestParsingException
import com.galmeren.cargomanifest.model.Manifest

import groovy.json.JsonSlurper

import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertFalse
import static org.junit.jupiter.api.Assertions.assertThrows
import static org.junit.jupiter.api.Assertions.assertTrue

class ManifestProcessorTest {

    /**
     * Default carrier for both test classes. RulesTest builds another one with a different
     * unloading code to get a transhipment manifest.
     */
    static final CarrierConfig CARRIER = carrier('PAPTY')

    /**
     * Groovy map coercion builds the CarrierConfig: each key is a getter name and its closure
     * gives the returned value. Only the unloading code varies, so a test can choose whether the
     * manifest is an import or a transhipment.
     */
    static CarrierConfig carrier(String unloadingCode) {
        [
                getCustomsOfficeCode         : { 'PAPTY' },
                getAgentCode                 : { 'AG01' },
                getCountryCode               : { 'PA' },
                getCarrierCode               : { 'DHL' },
                getNationalityOfTransportCode: { 'PA' },
                getUnloadingCode             : { unloadingCode }
        ] as CarrierConfig
    }

    /**
     * Read once per class from a directory named example, relative to the working directory, and
     * keyed by file name. The tests find its manifest and master bill entries by the XFFM and XFWB
     * name prefixes.
     */
    static final Map<String, String> EXAMPLE = new File('example').listFiles().collectEntries { [it.name, it.text] }

    /**
     * JUnit gives each test a fresh temporary directory, and fromFile writes its zip there.
     */
    @TempDir
    Path tempDir

    /**
     * One zip entry per map key, with its text encoded as UTF-8 and written in the map's iteration
     * order.
     */
    static byte[] zip(Map<String, String> entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream()
        // withCloseable closes the stream, which writes the zip's central directory. Taking the
        // bytes before that would give an archive that cannot be read.
        new ZipOutputStream(bytes).withCloseable { zos ->
            entries.each { name, text ->
                zos.putNextEntry(new ZipEntry(name))
                zos.write(text.getBytes('UTF-8'))
                zos.closeEntry()
            }
        }
        bytes.toByteArray()
    }

    /**
     * By default each call builds its own processor. Passing one in lets a test reuse the same
     * processor across several reads.
     */
    static Manifest fromStream(byte[] zip, ManifestProcessor processor = new ManifestProcessor(CARRIER, new DefaultCargoZipConfig())) {
        processor.processFromInputStream(new ZipInputStream(new ByteArrayInputStream(zip)))
    }

    /**
     * The bytes are written to a real file so that processZipFile reads through ZipFile. The
     * ZipFile is closed once processing returns.
     */
    Manifest fromFile(byte[] zip) {
        File file = tempDir.resolve('input.zip').toFile()
        file.bytes = zip
        new ZipFile(file).withCloseable { new ManifestProcessor(CARRIER, new DefaultCargoZipConfig()).processZipFile(it) }
    }

    /**
     * Comparable snapshot of a manifest: every manifest property except the two bill collections,
     * plus each bill's property map in sorted order. Two manifests then compare by their values
     * rather than by object identity.
     */
    static List values(Manifest manifest) {
        [manifest.properties.findAll { k, v -> !(k in ['bols', 'bolsSorted']) }, manifest.getBolsSorted()*.properties]
    }

    @Test
    void readsManifestAndBlsFromStream() {
        Manifest manifest = fromStream(zip(EXAMPLE))

        assertEquals('PAPTY', manifest.officeCode)
        assertEquals('AB123', manifest.voyageNumber)
        assertEquals('MIA', manifest.loadingCode)
        assertEquals('2024-03-15', manifest.dateOfDeparture)
        assertEquals('2024-03-15 00:00:00', manifest.dateOfArrival)
        // With unloading code PAPTY the manifest is an import, code 23.
        assertEquals('23', manifest.manifestTypeCode)

        // The destructuring expects exactly two bills, sorted master first and house second.
        def (master, house) = manifest.getBolsSorted()
        assertEquals(['MAB', '23', 'BK', 'CONSOLIDATION', 'Isthmus', 'Harbor Parts Inc'],
                [master.bolType, master.bolNature, master.packageType, master.goodsDescription, master.consigneeTin, master.shipperName])
        // The shipper's address lines are joined with newlines.
        assertEquals('100 Dock Road\nMiami FL\nUS 33101', master.shipperAddress)
        // The house bill gets nature 28 and package CT. Its missing goods description stays empty
        // in the model, while the JSON later shows it as NOT PROVIDED.
        assertEquals(['AWB', '28', 'CT', '', 'TicoToo', 'HAWB001', '123-45678901'],
                [house.bolType, house.bolNature, house.packageType, house.goodsDescription, house.consigneeTin, house.bolReference, house.previousDoc])

        // Adds an arrival event before the closing FlightManifest tag. The arrival time then comes
        // from that event, with milliseconds and the zone marker dropped, instead of the midnight
        // value checked above.
        Map<String, String> withArrival = EXAMPLE.collectEntries { name, text ->
            [name, text.replace('</FlightManifest>', '<ArrivalEvent><ArrivalOccurrenceDateTime>2024-03-15T14:05:00.000Z</ArrivalOccurrenceDateTime></ArrivalEvent></FlightManifest>')]
        }
        assertEquals('2024-03-15 14:05:00', fromStream(zip(withArrival)).dateOfArrival)

        ManifestProcessor processor = new ManifestProcessor(CARRIER, new DefaultCargoZipConfig())
        // Two reads with one processor must both succeed and agree, so nothing left over from the
        // first read may affect the second.
        2.times { assertEquals('AB123', fromStream(zip(EXAMPLE), processor).voyageNumber) }
    }

    @Test
    void readsSameManifestFromZipFile() {
        byte[] input = zip(EXAMPLE)
        assertEquals(values(fromStream(input)), values(fromFile(input)))
    }

    @Test
    void refusesWrongSetOfEntries() {
        String manifest = EXAMPLE.find { it.key.startsWith('XFFM') }.value
        String bl = EXAMPLE.find { it.key.startsWith('XFWB') }.value
        Map<String, String> withUnknownEntry = EXAMPLE + ['notes.txt': 'x']
        String unknownEntryMessage = 'Unexpected entry in zip file \'notes.txt\''
        // Each case pairs an expected message prefix with a set of entries. The cases are an entry
        // matching neither prefix, no manifest, two manifests, no bill, and a manifest carrying a
        // DOCTYPE with an internal entity, which must be refused rather than expanded. startsWith
        // allows messages that add detail after the prefix.
        [
                [unknownEntryMessage, withUnknownEntry],
                ['Incorrect number of Manifest files', [XFWB_1: bl]],
                ['Incorrect number of Manifest files', [XFFM_1: manifest, XFFM_2: manifest, XFWB_1: bl]],
                ['Incorrect number of BL files', [XFFM_1: manifest]],
                ['DOCTYPE is disallowed', [XFFM_1: manifest.replace('<FlightManifest>', '<!DOCTYPE FlightManifest [<!ENTITY id "AB123">]><FlightManifest>'), XFWB_1: bl]]
        ].each { String message, Map<String, String> entries ->
            def e = assertThrows(CargoManifestParsingException) { fromStream(zip(entries)) }
            assertTrue(e.message.startsWith(message), e.message)
        }
        // Through ZipFile, the unknown-entry message must match exactly.
        def e = assertThrows(CargoManifestParsingException) { fromFile(zip(withUnknownEntry)) }
        assertEquals(unknownEntryMessage, e.message)
    }

    @Test
    void buildsJsonWithoutNulls() {
        Manifest manifest = fromStream(zip(EXAMPLE))
        // Set to null so the test can check that the JSON leaves the key out.
        manifest.transporterName = null

        Map json = new JsonSlurper().parseText(ManifestJsonBuilder.build(manifest).toString())

        assertEquals(['PAPTY', 'AB123', 'MIA', '2024-03-15', '23'],
                [json.customsOfficeCode, json.voyageNumber, json.loadingCode, json.departureDate, json.manifestTypeCode])
        assertFalse(json.containsKey('transporterName'))
        assertEquals(['MAB', 'AWB'], json.bols*.typeCode)
        Map house = json.bols[1]
        // The house bill's empty goods description and its missing shipping mark both become NOT
        // PROVIDED, and its container count comes out as 0.
        assertEquals(['28', 'CT', 'NOT PROVIDED', 'NOT PROVIDED', 'TicoToo', 0],
                [house.natureCode, house.packageCode, house.goodsDescription, house.shippingMark, house.notifyCode, house.numberOfContainers])
    }
}
