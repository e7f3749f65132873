/*
 * Stand-in for the provider's playlist and EPG service: an M3U playlist of the stub's own channels
 * (GET /playlist.m3u) and an XMLTV EPG for them around the current time (GET /epg.xml). Stream
 * addresses point at /media/<channel-id>.wav on the same server, Cinema Two's at the HLS stream
 * with audio and subtitle renditions (/media/hls/master.m3u8). The app finds both through its
 * playlist and EPG address settings.
 */
package com.example.teamplayer.stub

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A channel the stub serves; catchupDays > 0 gives it an archive, adult marks it for the parental lock, stream is
 * its path under /media/.
 */
class StubChannel(
    val id: Long,
    val name: String,
    val group: String,
    val epgId: String,
    val catchupDays: Int = 0,
    val adult: Boolean = false,
    val stream: String = "$id.wav",
)

/** The channels the stub serves, in playlist order; tests may change the list. */
class StubCatalog {
    val channels = CopyOnWriteArrayList(
        listOf(
            StubChannel(101, "First News", "News", "news1.stub"),
            StubChannel(102, "World News", "News", "news2.stub", catchupDays = 3),
            StubChannel(201, "Cinema One", "Movies", "movies1.stub"),
            StubChannel(202, "Cinema Two", "Movies", "movies2.stub", stream = "hls/master.m3u8"),
            StubChannel(301, "Late Night", "Adult", "adult1.stub", adult = true),
        )
    )
}

private val catalogs = WeakHashMap<StubBackend, StubCatalog>()

val StubBackend.catalog: StubCatalog get() = synchronized(catalogs) { catalogs.getOrPut(this) { StubCatalog() } }

fun StubBackend.installCatalog() {
    route("/playlist.m3u") { StubBackend.Response.text(playlist(), "audio/x-mpegurl; charset=utf-8") }
    route("/epg.xml") { StubBackend.Response.text(epg(System.currentTimeMillis()), "application/xml; charset=utf-8") }
}

private fun StubBackend.playlist(): String = buildString {
    append("#EXTM3U url-tvg=\"$baseUrl/epg.xml\"\n")
    catalog.channels.forEachIndexed { index, ch ->
        val stream = "$baseUrl/media/${ch.stream}"
        append("#EXTINF:-1 channel-id=\"${ch.id}\" tvg-id=\"${ch.epgId}\" tvg-chno=\"${index + 1}\"")
        append(" group-title=\"${ch.group}\"")
        if (ch.catchupDays > 0) {
            append(" catchup=\"default\" catchup-days=\"${ch.catchupDays}\" catchup-source=\"$stream?utc={utc}&lutc={lutc}\"")
        }
        if (ch.adult) append(" adult=\"1\"")
        append(",${ch.name}\n$stream\n")
    }
}

/** Six one-hour programmes per channel, from two hours before the current hour. */
private fun StubBackend.epg(nowMs: Long): String = buildString {
    val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val hour = 3_600_000L
    val first = nowMs - nowMs % hour - 2 * hour
    append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"teamplayer-stub\">\n")
    for (ch in catalog.channels) {
        append("<channel id=\"${ch.epgId}\"><display-name>${xml(ch.name)}</display-name></channel>\n")
    }
    for (ch in catalog.channels) {
        for (i in 0 until 6) {
            val start = first + i * hour
            append("<programme start=\"${format.format(Date(start))}\" stop=\"${format.format(Date(start + hour))}\" channel=\"${ch.epgId}\">")
            append("<title>${xml("${ch.name} ${i + 1}")}</title><desc>${xml("Part ${i + 1} on ${ch.name}")}</desc>")
            append("<category>${xml(ch.group)}</category></programme>\n")
        }
    }
    append("</tv>\n")
}

private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
