package unnamed

import java.util.Locale

/** One #EXT-X-MEDIA TYPE=AUDIO line of an HLS master playlist. */
data class AudioRendition(
    val id: String?,
    val groupId: String?,
    val name: String?,
    val language: String?,
    val uri: String?
) {
    companion object {
        private val attribute = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")

        fun parse(line: String): AudioRendition? {
            val attributes = attribute.findAll(line.substringAfter(':'))
                .associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") }
            if (attributes["TYPE"] != "AUDIO") return null
            return AudioRendition(
                attributes["STABLE-RENDITION-ID"], attributes["GROUP-ID"], attributes["NAME"],
                attributes["LANGUAGE"], attributes["URI"]
            )
        }
    }
}

/** The audio renditions of an HLS master playlist. */
class AudioManifest(val renditions: List<AudioRendition>) {
    /** Renditions with a URI of their own are separate streams; without, they describe muxed audio. */
    val mode: RenditionMode = when {
        renditions.isEmpty() -> RenditionMode.Empty
        renditions.any { it.uri != null } -> RenditionMode.SeparateRenditions
        else -> RenditionMode.DescriptorOnly
    }

    companion object {
        val EMPTY = AudioManifest(emptyList())
    }
}

/** One audio track of the player, with the HLS rendition it was matched to. */
data class AudioTrack(
    val groupIndex: Int,
    val trackIndex: Int,
    val language: String?,
    val displayName: String?,
    val label: String?,
    val codec: String?,
    val layout: String?,
    val channelCount: Int,
    val selected: Boolean,
    val formatId: String?,
    val groupId: String?,
    val renditionName: String?,
    val renditionGroupId: String?
)

enum class SuppressionReason { DuplicateOfSeparateRendition }

data class AudioTracksState(
    val tracks: List<AudioTrack>,
    val duplicates: List<SuppressedAudioTrack>,
    val mode: RenditionMode
)

object AudioTrackOrder {
    /** The player's order: by track group, then by track. */
    val DEFAULT: Comparator<AudioTrack> = compareBy({ it.groupIndex }, { it.trackIndex })
}

object TrackKeys {
    /** Trimmed and lower-cased; blank gives null. */
    fun normalize(value: String?): String? = value?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
}

object TrackMatchKeys {
    /** normalize without a region or profile suffix ("en-US" is "en"); "und" is unknown. */
    fun canonical(value: String?): String? =
        TrackKeys.normalize(value)?.substringBefore('-')?.substringBefore('_')?.takeIf { it.isNotEmpty() && it != "und" }
}
