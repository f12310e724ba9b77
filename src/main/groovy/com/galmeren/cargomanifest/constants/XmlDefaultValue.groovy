/*
 * Text values shared by the XML binding and the JSON output: the marker put where a value is not
 * provided, and the pieces used to strip spaces and join address lines.
 */
package com.galmeren.cargomanifest.constants

class XmlDefaultValue {
    public static final String NO_PROVIDED = "NOT PROVIDED"
    public static final String SPACE = " "
    public static final String EMPTY_STRING = ""
    public static final String NEW_LINE = "\n"
}
