/*
 * Holds one cargo manifest's header values, all kept as strings including totals and mass, with
 * its bills of lading in a linked list.
 */
package com.galmeren.cargomanifest.model

class Manifest {
    String carrierCode
    String agentCode
    String airlineCode
    String flightNumber
    String dateOfDeparture
    String dateOfArrival
    String loadingCode
    String unloadingCode
    String aircraftRegistration
    String nationalityOfTransportCode
    String officeCode

    String voyageNumber
    String transporterName
    String manifestTypeCode
    String totalNumberOfBols
    String totalNumberOfPackages
    String totalNumberOfContainers
    String totalGrossMass
    String modeOfTransportCode

    List<Bol> bols = new LinkedList<>()

    // sorts bols in place by bolType, then returns them in descending order
    List<Bol> getBolsSorted() {
        // Groovy's sort(Closure) reorders bols itself ascending, while reverse() returns a new
        // list, so only the returned copy is descending.
        return bols.sort {
            it.bolType
        }.reverse()
    }
}
