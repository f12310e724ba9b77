/*
 * Parses timestamps in the fixed pattern below into date or date-time values; the trailing Z is
 * matched as a literal, so no time-zone shift is applied.
 */
package com.galmeren.cargomanifest.utils

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class DateUtils {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
    public static final String DEFAULT_TIME = " 00:00:00"

    /**
     * Keeps only the date part, but the time fields must still be present.
     */
    static LocalDate toDate(String dateString) {
        return LocalDate.parse(dateString, FORMATTER)
    }

    static LocalDateTime toDateTime(String dateString) {
        return LocalDateTime.parse(dateString, FORMATTER)
    }
}
