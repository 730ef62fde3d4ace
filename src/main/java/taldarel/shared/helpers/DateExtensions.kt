/*
 * Extension functions that turn a Date into fixed English-language text patterns, and parse the
 * two server patterns back into Dates. Each call builds its own SimpleDateFormat in the default
 * time zone. serverDate/strServerDate and serverDateTime/strServerDateTime share their patterns,
 * so formatting and parsing round-trip only while each pair stays identical.
 */
package taldarel.shared.helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Server Date
fun Date.serverDate(): String {
    // Keeps no time of day and uses a two-digit year.
    val dateFormat = SimpleDateFormat("E d MMM yy", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Server Date Time
fun Date.serverDateTime(): String {
    // For example, 3:05:09 PM on 1 Jan 2022 becomes "Sat Jan 1 2022 3:05:09 PM".
    val dateFormat =
        SimpleDateFormat("E MMM d yyyy h:mm:ss a", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Sat, 1 Jan 2022
fun Date.longDate(): String {
    val dateFormat = SimpleDateFormat("E, d MMM yyyy", Locale.ENGLISH)
    return dateFormat.format(this)
}

// 2 Oct 2021
fun Date.shortDate(): String {
    val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Tuesday 1 Jan
fun Date.mediumDate(): String {
    val dateFormat = SimpleDateFormat("EEEE d MMM", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Tue 29 Jan, 2:30 PM
fun Date.longDateTime(): String {
    val dateFormat = SimpleDateFormat("E d MMM, h:mm a", Locale.ENGLISH)
    return dateFormat.format(this)
}

// 10:00 PM
fun Date.longTime(): String {
    val dateFormat = SimpleDateFormat("h:mm a", Locale.ENGLISH)
    return dateFormat.format(this)
}

// d/M
fun Date.chartDate(): String {
    // Not zero-padded: 5 March gives "5/3".
    val dateFormat = SimpleDateFormat("d/M", Locale.ENGLISH)
    return dateFormat.format(this)
}

// ddMMyy
fun Date.chartDateSimple(): String {
    // Zero-padded: 5 March 2022 gives "050322".
    val dateFormat = SimpleDateFormat("ddMMyy", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Month
fun Date.month(): String {
    val dateFormat = SimpleDateFormat("MMMM", Locale.ENGLISH)
    return dateFormat.format(this)
}

// Parse Server Date
fun String.strServerDate(): Date? {
    val dateFormat = SimpleDateFormat("E d MMM yy", Locale.ENGLISH)
    // Throws ParseException on text it cannot read. With "yy", the century is chosen so the year
    // lands within 80 years before or 20 after now.
    return dateFormat.parse(this)
}

// Parse Server Date Time
fun String.strServerDateTime(): Date? {
    val dateFormat = SimpleDateFormat("E MMM d yyyy h:mm:ss a", Locale.ENGLISH)
    return dateFormat.parse(this)
}
