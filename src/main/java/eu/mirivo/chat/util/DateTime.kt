package eu.mirivo.chat.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Epoch milliseconds as the device's local date and time.
 */
fun Long.toDateTime(): LocalDateTime =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(TimeZone.currentSystemDefault())

/**
 * The system time zone is read on every call, so a zone change on the device shifts later values.
 */
internal fun now(): LocalDateTime = Clock.System.now().toEpochMilliseconds().toDateTime()
