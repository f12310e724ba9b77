/*
 * Supplies six string codes, such as customs office, agent and carrier; implementations supply the
 * values.
 */
package com.galmeren.cargomanifest.config;

public interface CarrierConfig {
    String getCustomsOfficeCode();
    String getAgentCode();
    String getCountryCode();
    String getCarrierCode();
    String getNationalityOfTransportCode();
    String getUnloadingCode();
}
