package com.example.teamplayer.stub

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/**
 * Stand-in for the provider's media servers: small streams that ExoPlayer plays under Robolectric,
 * which has no codecs, so all audio is 16-bit PCM (8 kHz mono tones).
 *
 * -  /media/<name>.wav: a 60 s PCM WAV (every other channel's stream: long enough to stay playing while a test looks).
 * - /media/hls/master.m3u8: Cinema Two's stream, an HLS master playlist whose stream carries English audio muxed (an
 *   EXT-X-MEDIA without URI), plus two audio renditions of their own, English and German; the
 *   muxed English track is the duplicate of the English rendition that the app hides. Its media
 *   playlists are VOD lists of two 2 s fragmented-MP4 segments of PCM ('sowt'). Two subtitle
 *   renditions, English and German, are VOD lists of two 2 s WebVTT segments, one cue each.
 */
fun StubBackend.installMedia() {
    route("/media/") { request ->
        val name = request.path.removePrefix("/media/")
        when {
            name.endsWith(".wav") -> StubBackend.Response(200, "audio/wav", MediaFiles.wav)
            name.startsWith("hls/") -> MediaFiles.hls[name.removePrefix("hls/")]
            else -> null
        }
    }
    installSpeedTestMedia()
}

/** The media, generated once. */
object MediaFiles {
    const val SAMPLE_RATE = 8000
    private const val SEGMENT_SECONDS = 2

    /** seconds of a 440 Hz tone, 16-bit little-endian mono. */
    fun pcm(seconds: Int): ByteArray {
        val buffer = ByteBuffer.allocate(SAMPLE_RATE * seconds * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until SAMPLE_RATE * seconds) buffer.putShort((sin(2 * PI * 440 * i / SAMPLE_RATE) * 8000).toInt().toShort())
        return buffer.array()
    }

    val wav: ByteArray by lazy { wav(60) }

    /** A WAV of seconds of the tone. */
    fun wav(seconds: Int): ByteArray {
        val data = pcm(seconds)
        return ByteBuffer.allocate(44 + data.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE)
            .putInt(SAMPLE_RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data.size).put(data)
            .array()
    }

    private fun playlist(body: String) =
        StubBackend.Response.text("#EXTM3U\n#EXT-X-VERSION:7\n$body", "application/vnd.apple.mpegurl")

    /** A VOD list of two segments, segment(index) naming each, after the lines of head. */
    private fun mediaPlaylist(head: String, segment: (Int) -> String) = playlist(
        "#EXT-X-TARGETDURATION:$SEGMENT_SECONDS\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n" + head +
            (0..1).joinToString("") { "#EXTINF:$SEGMENT_SECONDS.0,\n${segment(it)}\n" } +
            "#EXT-X-ENDLIST\n"
    )

    private val audioPlaylist = mediaPlaylist("#EXT-X-MAP:URI=\"init.mp4\"\n") { "seg$it.m4s" }

    /** The subtitle renditions' cue texts by language. */
    private val cues = mapOf("en" to "Hello", "de" to "Hallo")

    /** A WebVTT segment with one cue over its seconds (the map puts 00:00 at the stream's start). */
    private fun vtt(index: Int, text: String): StubBackend.Response {
        fun time(seconds: Int) = "00:00:%02d.000".format(seconds)
        val start = index * SEGMENT_SECONDS
        return StubBackend.Response.text(
            "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:0,LOCAL:00:00:00.000\n\n${time(start)} --> ${time(start + SEGMENT_SECONDS)}\n$text ${index + 1}\n",
            "text/vtt; charset=utf-8"
        )
    }

    val hls: Map<String, StubBackend.Response> by lazy {
        mapOf(
            "master.m3u8" to playlist(
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,AUTOSELECT=YES\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",AUTOSELECT=YES,URI=\"audio_en.m3u8\"\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",AUTOSELECT=YES,URI=\"audio_de.m3u8\"\n" +
                    "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"English\",LANGUAGE=\"en\",AUTOSELECT=YES,URI=\"sub_en.m3u8\"\n" +
                    "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"Deutsch\",LANGUAGE=\"de\",AUTOSELECT=YES,URI=\"sub_de.m3u8\"\n" +
                    "#EXT-X-STREAM-INF:BANDWIDTH=256000,AUDIO=\"aud\",SUBTITLES=\"sub\"\nmain.m3u8\n"
            ),
            "main.m3u8" to audioPlaylist,
            "audio_en.m3u8" to audioPlaylist,
            "audio_de.m3u8" to audioPlaylist,
            "init.mp4" to StubBackend.Response(200, "audio/mp4", Mp4.init(SAMPLE_RATE)),
            "seg0.m4s" to StubBackend.Response(200, "audio/mp4", Mp4.segment(1, 0L, pcm(SEGMENT_SECONDS))),
            "seg1.m4s" to StubBackend.Response(200, "audio/mp4", Mp4.segment(2, SAMPLE_RATE * SEGMENT_SECONDS.toLong(), pcm(SEGMENT_SECONDS)))
        ) + cues.flatMap { (language, text) ->
            (0..1).map { "sub_$language$it.vtt" to vtt(it, text) } + ("sub_$language.m3u8" to mediaPlaylist("") { "sub_$language$it.vtt" })
        }
    }
}

/**
 * Fragmented MP4 (ISO BMFF) with one English track of 16-bit little-endian mono PCM, its timescale the
 * sample rate.
 */
private object Mp4 {
    private const val FRAMES_PER_SAMPLE = 800

    private fun bytes(size: Int, fill: ByteBuffer.() -> Unit): ByteArray = ByteBuffer.allocate(size).apply(fill).array()

    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val size = 8 + parts.sumOf { it.size }
        return bytes(size) { putInt(size); put(type.toByteArray()); parts.forEach { put(it) } }
    }

    private fun full(type: String, version: Int, flags: Int, vararg parts: ByteArray) =
        box(type, bytes(4) { putInt((version shl 24) or flags) }, *parts)

    private fun ints(vararg values: Int) = bytes(4 * values.size) { values.forEach { putInt(it) } }

    private val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)

    fun init(rate: Int): ByteArray {
        val sampleEntry = box(
            "sowt",
            bytes(28) {
                put(ByteArray(6)); putShort(1) // reserved, data reference index
                put(ByteArray(8)) // sound description version 0, revision, vendor
                putShort(1); putShort(16); putShort(0); putShort(0) // channels, bits, compression, packet size
                putInt(rate shl 16)
            }
        )
        val stbl = box(
            "stbl",
            full("stsd", 0, 0, ints(1), sampleEntry),
            full("stts", 0, 0, ints(0)), full("stsc", 0, 0, ints(0)),
            full("stsz", 0, 0, ints(0, 0)), full("stco", 0, 0, ints(0))
        )
        val minf = box(
            "minf",
            full("smhd", 0, 0, ints(0)),
            box("dinf", full("dref", 0, 0, ints(1), full("url ", 0, 1))),
            stbl
        )
        val mdia = box(
            "mdia",
            full("mdhd", 0, 0, ints(0, 0, rate, 0), bytes(4) { putShort(0x15C7); putShort(0) }), // language "eng"
            full("hdlr", 0, 0, ints(0), "soun".toByteArray(), ints(0, 0, 0), byteArrayOf(0)),
            minf
        )
        val trak = box(
            "trak",
            full("tkhd", 0, 3, ints(0, 0, 1, 0, 0, 0, 0, 0), bytes(4) { putShort(0x0100); putShort(0) }, matrix, ints(0, 0)),
            mdia
        )
        val mvhd = full(
            "mvhd", 0, 0, ints(0, 0, rate, 0, 0x10000), bytes(12) { putShort(0x0100) }, matrix, ByteArray(24), ints(2)
        )
        val mvex = box("mvex", full("trex", 0, 0, ints(1, 1, 0, 0, 0)))
        return box("ftyp", "iso6".toByteArray(), ints(0), "iso6".toByteArray(), "cmfc".toByteArray()) +
            box("moov", mvhd, trak, mvex)
    }

    fun segment(sequence: Int, startFrame: Long, pcm: ByteArray): ByteArray {
        val sampleBytes = FRAMES_PER_SAMPLE * 2
        val samples = pcm.size / sampleBytes
        fun moof(dataOffset: Int) = box(
            "moof",
            full("mfhd", 0, 0, ints(sequence)),
            box(
                "traf",
                full("tfhd", 0, 0x020000, ints(1)),
                full("tfdt", 1, 0, bytes(8) { putLong(startFrame) }),
                full("trun", 0, 0x000301, ints(samples, dataOffset), ints(*IntArray(samples * 2) { if (it % 2 == 0) FRAMES_PER_SAMPLE else sampleBytes }))
            )
        )
        val moofSize = moof(0).size
        return moof(moofSize + 8) + box("mdat", pcm)
    }
}

/** Takes the stream at path (as /media/<id>.wav) off the air: 503 while off() holds, served again after. */
fun StubBackend.outage(path: String, off: () -> Boolean) =
    route(path) { if (off()) StubBackend.Response.text("unavailable", status = 503) else null }

/** The speed test's stream (ProbeKind.measureStreamQuality): the HLS master and segments of the stub's own PCM, each segment sent after up to jitter ms. */
fun StubBackend.installSpeedTestMedia() {
    route("/hls/") { request ->
        when (request.path) {
            "/hls/master.m3u8" -> MediaFiles.hls["master.m3u8"]
            "/hls/segment" -> {
                Thread.sleep((0..(request.query["jitter"]?.toIntOrNull() ?: 0)).random().toLong())
                val bytes = request.query["bytes"]?.toIntOrNull() ?: 0
                StubBackend.Response(200, "video/mp2t", ByteArray(bytes) { MediaFiles.wav[it % MediaFiles.wav.size] })
            }
            else -> null
        }
    }
}
