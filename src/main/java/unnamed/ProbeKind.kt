/*
 * Gathers network probes, view background styling, preference proto conversion, a seek-state
 * reducer and media and socket helpers in one class. The companion's probes make OkHttp calls
 * against a base URL and turn timings into a megabits-per-second figure or PingResult values.
 * Panel, basic and aurora styling build or reuse a background and pass fill colours through
 * applyAlphaLevel, stroke colours through alphaForTheme and widths through dpToPx, so one
 * alphaLevel string shifts every style the same way. writePreferences and readPreferences convert
 * between Preferences and PreferencesProto. nextPlaybackState returns either state.copy results or
 * the unchanged state.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.view.ViewParent
import com.example.teamplayer.R
import androidx.appcompat.view.menu.MenuBuilder
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.StringSet as StringSetValue
import androidx.datastore.preferences.core.Preferences.Key as PreferenceKey
import androidx.datastore.preferences.protobuf.ByteString
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import androidx.media3.common.Format
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.extractor.metadata.MetadataDecoder
import androidx.media3.extractor.metadata.icy.IcyDecoder
import androidx.media3.extractor.metadata.id3.Id3Decoder
import androidx.media3.extractor.metadata.scte35.SpliceInfoDecoder as Scte35Decoder
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request.Builder as RequestBuilder
import okhttp3.internal.platform.android.SocketAdapter
import java.io.OutputStream
import java.io.FileInputStream
import java.io.Serializable
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLSocket
import kotlin.math.sqrt
import androidx.appcompat.view.menu.MenuPresenter
import androidx.media3.extractor.metadata.dvbsi.AppInfoTableDecoder
import androidx.media3.extractor.metadata.emsg.EventMessageDecoder
import okhttp3.internal.platform.android.AndroidSocketAdapter
import okhttp3.internal.platform.android.DeferredSocketAdapter
import kotlinx.coroutines.delay

/**
 * Instances differ only in code, and only toString reads it. The socket-adapter factory, the menu
 * callback and the media helpers behave the same for every code. KIND_2 is a prebuilt instance
 * with code 2.
 */
class ProbeKind(@JvmField val code: Int) : ExtractorFactory, DeferredSocketAdapter.Factory, MenuPresenter.Callback {
    companion object {
        @JvmField
        @Volatile
        var sharedClient: HttpClient? = null

        @JvmField
        @Volatile
        var sharedStore: SharedStore? = null

        @JvmField
        var eventLogger: EventLogger? = null

        @JvmField val KIND_2 = ProbeKind(2)

        /**
         * Downloads from the five-second download endpoint on the calling thread, counts every
         * byte and returns throughput in megabits (10^6 bits) per second. Example: 6,250,000 bytes
         * in 5.0 s gives 6,250,000 × 8 / 5 = 10,000,000 bit/s, which is 10.0. The call blocks, so
         * on Android it must run off the main thread. It throws on a non-2xx status, a missing
         * body, zero bytes or zero elapsed time.
         */
        @JvmStatic
        fun measureDownloadMbps(
            client: HttpClient,
            baseUrl: String,
        ): Double {
            val request = RequestBuilder().apply {
                url("$baseUrl/v1/download?seconds=5")
                build()
            }.let { it.build() }

            // The clock starts before execute, so the figure includes connection setup and time to
            // first byte, not only the transfer.
            val start = System.nanoTime()
            val totalBytes = client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
                val body = response.body ?: throw Exception("No response body")

                // Reading through a 16 KiB buffer until read returns -1 counts the bytes without
                // holding the body in memory. use closes the response, and the stream with it,
                // after the loop.
                val inputStream = body.source().inputStream()
                val buffer = ByteArray(16384)
                var read: Int
                var total = 0L
                while (inputStream.read(buffer).also { read = it } != -1) {
                    total += read.toLong()
                }
                total
            }
            val elapsed = (System.nanoTime() - start) / 1_000_000_000.0

            // Zero elapsed time would divide by zero and zero bytes would report 0 Mbps, so both
            // count as a failed probe.
            if (totalBytes == 0L || elapsed == 0.0) throw Exception("No data received")
            return (totalBytes * 8.0 / elapsed) / 1_000_000
        }

        /**
         * Rates segment delivery. It makes one untimed playlist request, then five timed segment
         * fetches, and reduces them to a 0–100 score and a 1.0–5.0 star rating. The score goes
         * into PingResult.latencyMs and the stars into jitterMs. Example: a 1000 ms mean gives
         * bufferScore 2.0 and the full 60 points. A 100 ms spread adds (100 − 10) / 100 × 40 = 36.
         * The score of 96.0 then maps to 4.5 + 6 / 20 = 4.8 stars.
         */
        @JvmStatic
        fun measureStreamQuality(client: HttpClient, baseUrl: String): PingResult {
            val initRequest = RequestBuilder().apply {
                url("$baseUrl/hls/master.m3u8?br=3000")
                build()
            }.let { it.build() }
            // This request runs before the loop and is closed unread, so its cost stays out of
            // segs. An I/O failure here throws, but an HTTP error status does not.
            client.newCall(initRequest).execute().close()

            val segs = mutableListOf<Double>()
            // Each iteration times one whole call, including consume on the body when there is
            // one. Nothing here catches, so any failure aborts the method.
            repeat(5) {
                val start = System.nanoTime()
                (
                    RequestBuilder().apply {
                        url("$baseUrl/hls/segment?bytes=188000&jitter=10")
                        build()
                    }.build()
                )
                    .let {
                        client.newCall(it).execute().use { r -> r.body?.consume() }
                    }
                val durationMs = (System.nanoTime() - start) / 1_000_000.0
                segs.add(durationMs)
            }

            val avgTime = segs.average()
            // p95 holds the population standard deviation of the five timings: the square root of
            // the mean squared distance from avgTime.
            val p95 = segs.map { (it - avgTime) * (it - avgTime) }.average().let { sqrt(it) }
            // bufferScore is 2000 ms divided by the mean segment time. A value of 2.0 or more
            // earns the full 60 points. Between 1.0 and 2.0 the points scale linearly, so 1.5
            // gives 30, and below 1.0 it gives 0.
            val bufferScore = 2000.0 / avgTime
            // Consistency adds up to 40 points. The spread as a percentage of the mean is
            // subtracted from 100 and clamped, so a spread equal to or above the mean earns
            // nothing.
            var baseScore =
                (if (bufferScore >= 2.0) 60.0 else if (bufferScore >= 1.0) (bufferScore - 1.0) * 60.0 else 0.0) + (
                    (100.0 - (p95 / avgTime) * 100.0).coerceIn(0.0, 100.0) / 100.0
                    ) * 40.0
            // The two parts are already bounded, 0–60 and 0–40. The clamp keeps the star mapping's
            // input within 0–100 regardless.
            baseScore = baseScore.coerceIn(0.0, 100.0)

            // The mapping is piecewise linear and continuous at each boundary: 0 → 1.0, 20 → 2.0,
            // 40 → 3.0, 60 → 3.5, 75 → 4.0, 90 → 4.5 and 100 → 5.0.
            val stars = when {
                baseScore >= 90 -> 4.5 + (baseScore - 90) / 20.0
                baseScore >= 75 -> 4.0 + (baseScore - 75) / 30.0
                baseScore >= 60 -> 3.5 + (baseScore - 60) / 30.0
                baseScore >= 40 -> 3.0 + (baseScore - 40) / 40.0
                baseScore >= 20 -> 2.0 + (baseScore - 20) / 20.0
                else -> 1.0 + baseScore / 20.0
            }

            // The score is rounded to one decimal and the stars to two, so 96.04 becomes 96.0 and
            // 4.802 becomes 4.8.
            return PingResult(
                latencyMs = Math.round(baseScore * 10.0) / 10.0,
                jitterMs = Math.round(stars * 100.0) / 100.0,
            )
        }

        /**
         * Hashes which statistics entries refer to a known material. The descriptor has one line
         * per GroupStatistics, in stats order: "42:true" when a Material with id 42 exists,
         * "7:false" otherwise. Reordering stats or flipping membership changes the hash, but
         * reordering materials does not. Entries of other types in either collection are skipped.
         */
        @JvmStatic
        fun buildFingerprint(groups: FingerprintSource): String {
            // A set gives fast membership tests. Duplicate material ids collapse to one entry
            // without changing the result.
            val materialIds = groups.materials.asSequence()
                .filterIsInstance<Material>()
                .mapTo(LinkedHashSet()) { it.id }
            val descriptor = groups.stats.asSequence()
                .filterIsInstance<GroupStatistics>()
                .joinToString("\n") { s -> "${s.materialId}:${s.materialId in materialIds}" }
            return descriptor.sha256Hex()
        }

        /**
         * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters long. %02x
         * prints each signed byte as two unsigned hex digits, so -1 becomes ff.
         */
        @JvmStatic
        fun String.sha256Hex(): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(this.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * Styles a panel view from styleName and alphaLevel. A unified-column tag on the view or
         * on any ancestor View overrides every style and leaves the view with no background.
         * "aurora" delegates to applyAuroraBackground. "card", "broadcast" and "outline" get fixed
         * colours, a corner radius and a 1 dp stroke. Any other name gets fallbackColor, square
         * corners and no stroke.
         */
        @JvmStatic
        fun applyPanelStyle(
            view: View,
            styleName: String,
            alphaLevel: String,
            fallbackColor: Int,
        ) {
            // The comparison with == true means a missing (null) or non-Boolean tag counts as not
            // unified.
            var isUnified = view.getTag(R.id.tag_unified_panel_column) == true

            if (!isUnified) {
                // A unified column further up the hierarchy already draws the panel.
                var parent: ViewParent? = view.parent
                // The walk stops at the first parent that is not a View, which ends it at the top
                // of the view hierarchy.
                while (parent is View) {
                    if (parent.getTag(R.id.tag_unified_panel_column) == true) {
                        isUnified = true
                        break
                    }
                    parent = parent.parent
                }
            }

            // Alpha is reset to 1 on this path too, as on every other path here, so no earlier
            // alpha survives.
            if (isUnified) {
                view.background = null
                view.alpha = 1f
                return
            }

            if (styleName == "aurora") {
                applyAuroraBackground(view, alphaLevel)
                return
            }

            // An existing GradientDrawable background is changed in place and keeps any settings
            // not overwritten below. A LayerDrawable left by the aurora style is not a
            // GradientDrawable, so switching away from aurora builds a fresh drawable.
            val drawable = view.background as? GradientDrawable ?: GradientDrawable()
            val isCard = styleName == "card"
            val isBroadcast = styleName == "broadcast"
            val isOutline = styleName == "outline"

            drawable.shape = GradientDrawable.RECTANGLE
            // Card uses the panel radius, broadcast and outline use the card radius, and the
            // fallback uses 0, so its corners are square.
            val radiusPx =
                when {
                    isCard -> view.resources.getDimension(R.dimen.corner_radius_panel)
                    isBroadcast || isOutline -> view.resources.getDimension(R.dimen.corner_radius_card)
                    else -> 0f
                }
            drawable.cornerRadius = radiusPx

            val bgColor =
                when {
                    isCard -> 0xE610141C.toInt()
                    isBroadcast -> 0xF20D1118.toInt()
                    isOutline -> 0xE80B0F15.toInt()
                    else -> fallbackColor
                }
            // The fill passes through applyAlphaLevel, so alphaLevel overrides the built-in alpha
            // byte. With "transparent", every style's fill gets alpha 0x88, unless the colour is
            // exactly 0.
            drawable.setColor(applyAlphaLevel(bgColor, alphaLevel))

            // Stroke colours go through alphaForTheme, so their alpha is 0x33 for opaque and 0x14
            // for transparent. setStroke(0, 0) removes any stroke a reused drawable still carries.
            when {
                isCard -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x1F7EB6FF, alphaLevel))
                isBroadcast -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x337EB6FF, alphaLevel))
                isOutline -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x4C7EB6FF, alphaLevel))
                else -> drawable.setStroke(0, 0)
            }

            view.background = drawable
            view.alpha = 1f
        }

        /**
         * Uses the same colours and strokes as applyPanelStyle. It skips the unified-column check
         * and uses the panel corner radius for every style, including the fallback.
         */
        @JvmStatic
        fun applyBasicStyle(
            view: View,
            styleName: String,
            alphaLevel: String,
            fallbackColor: Int,
        ) {
            if (styleName == "aurora") {
                applyAuroraBackground(view, alphaLevel)
                return
            }

            val drawable = view.background as? GradientDrawable ?: GradientDrawable()
            val isCard = styleName == "card"
            val isBroadcast = styleName == "broadcast"
            val isOutline = styleName == "outline"

            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadius = view.resources.getDimension(R.dimen.corner_radius_panel)

            val bgColor =
                when {
                    isCard -> 0xE610141C.toInt()
                    isBroadcast -> 0xF20D1118.toInt()
                    isOutline -> 0xE80B0F15.toInt()
                    else -> fallbackColor
                }
            drawable.setColor(applyAlphaLevel(bgColor, alphaLevel))

            when {
                isCard -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x1F7EB6FF, alphaLevel))
                isBroadcast -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x337EB6FF, alphaLevel))
                isOutline -> drawable.setStroke(dpToPx(view, 1f), alphaForTheme(0x4C7EB6FF, alphaLevel))
                else -> drawable.setStroke(0, 0)
            }

            view.background = drawable
            view.alpha = 1f
        }

        /**
         * Builds a two-layer background. The base is rounded and stroked, with a fill that follows
         * alphaLevel. Over it sits a top-to-bottom gradient that ends at alpha 0. Both layers use
         * the panel radius, so their rounded outlines coincide.
         */
        @JvmStatic
        fun applyAuroraBackground(view: View, alphaLevel: String) {
            val radiusPx = view.resources.getDimension(R.dimen.corner_radius_panel)

            val baseLayer = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radiusPx
                setColor(applyAlphaLevel(0xFA0E1118.toInt(), alphaLevel))
                setStroke(dpToPx(view, 1f), alphaForTheme(0x1FFFFFFF, alphaLevel))
            }

            val highlightLayer = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0x1A5090FF, 0x00000000)
            ).apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = radiusPx
            }

            // Always installs a new LayerDrawable. A later applyPanelStyle or applyBasicStyle call
            // on this view therefore starts from a new GradientDrawable.
            view.background = LayerDrawable(arrayOf<Drawable>(baseLayer, highlightLayer))
            view.alpha = 1f
        }

        /**
         * Replaces the alpha byte of an ARGB colour according to alphaLevel and keeps the RGB
         * bits. Example: with a level other than "transparent" or "opaque", 0xFF123456 becomes
         * 0xF8123456, while 0x80123456 stays unchanged.
         */
        @JvmStatic
        fun applyAlphaLevel(
            rgba: Int,
            alphaLevel: String,
        ): Int {
            // A colour of exactly 0 comes back as 0 for every level, so a zero fallbackColor is
            // not given alpha.
            if (rgba == 0) return 0
            val rgb = rgba and 0x00FFFFFF
            // shr is arithmetic, so the 0xFF mask stops a colour with alpha 0x80 or above from
            // producing a negative alpha.
            val currentAlpha = (rgba shr 24) and 0xFF

            val alpha =
                when (alphaLevel) {
                    "transparent" -> 0x88
                    "opaque" -> 0xFF
                    else -> if (currentAlpha == 0xFF) 0xF8 else currentAlpha
                }
            return (alpha shl 24) or rgb
        }

        /**
         * Sets stroke alpha: "opaque" gives 0x33 and "transparent" gives 0x14. Any other level
         * keeps baseAlpha's own alpha byte, and the RGB bits always pass through. Example:
         * 0x1F7EB6FF with "opaque" becomes 0x337EB6FF.
         */
        @JvmStatic
        fun alphaForTheme(
            baseAlpha: Int,
            alphaLevel: String,
        ): Int {
            val currentAlpha = (baseAlpha shr 24) and 0xFF
            val alpha =
                when (alphaLevel) {
                    "opaque" -> 0x33
                    "transparent" -> 0x14
                    else -> currentAlpha
                }
            return (alpha shl 24) or (baseAlpha and 0x00FFFFFF)
        }

        /**
         * Truncates toward zero and never returns less than 1. For example, 1 dp at density 2.75
         * gives 2 px, and 0.3 dp at density 1 gives 1 px, so a requested stroke is never
         * zero-width.
         */
        @JvmStatic
        fun dpToPx(view: View, dp: Float): Int {
            return (view.resources.displayMetrics.density * dp).toInt().coerceAtLeast(1)
        }

        /**
         * Styles one item's drawable and view from the style name, selection, focus and passing
         * flags, and sets scale, alpha and translationZ. Cases are checked in this order: passing
         * and selected, passing, selected, then idle (focused or not). The first match decides
         * stroke, fill and elevation. The drawable is changed in place and set as the background,
         * so any other view holding the same instance sees the change.
         */
        @JvmStatic
        fun applyItemStyle(
            view: View,
            drawable: GradientDrawable,
            styleName: String,
            isSelected: Boolean,
            isFocused: Boolean,
            isPassing: Boolean,
            position: Float,
            defaultBg: Int,
            defaultStroke: Int,
            defaultsMask: Int,
        ) {
            // Each set bit of defaultsMask replaces one of the optional arguments with its built-in value.
            val focused = if ((defaultsMask and 0x10) != 0) false else isFocused
            val passing = if ((defaultsMask and 0x20) != 0) false else isPassing
            // Mask bit 0x40 replaces position with the item corner-radius resource. Otherwise
            // position is the radius, but only for styles other than broadcast, outline and
            // aurora.
            val baseRadius =
                if ((defaultsMask and 0x40) != 0) view.resources.getDimension(R.dimen.corner_radius_item) else position
            var idleBg = if ((defaultsMask and 0x80) != 0) 0 else defaultBg
            // bgColor starts from defaultStroke. With bit 0x200 it starts instead from the accent
            // at 40% alpha in dark mode, 20% otherwise. This starting value survives only in the
            // selected case, and only for card in dark mode or for unrecognised styles.
            var bgColor =
                if ((defaultsMask and 0x200) != 0) {
                    ResultUtils.withAlpha(AppColors.ACCENT, if (ChannelTextUtil.darkMode) 0.4f else 0.2f)
                } else {
                    defaultStroke
                }
            var selectedScale = if ((defaultsMask and 0x400) != 0) 1.02f else 1f
            // Mask example: 0x1410 sets bits 0x1000, 0x400 and 0x10. That gives selectedStroke 0,
            // selectedScale 1.02 and focused false, while the other arguments are used as passed.
            var selectedStroke = if ((defaultsMask and 0x1000) != 0) 0 else 0xFF5090FF.toInt()

            val isCard = styleName == "card"
            val isBroadcast = styleName == "broadcast"
            val isOutline = styleName == "outline"
            val isAurora = styleName == "aurora"

            val dark = ChannelTextUtil.darkMode

            when {
                isCard && !dark -> bgColor = 0x244778D4
                isBroadcast && dark -> bgColor = 0x1A16263A
                isBroadcast -> bgColor = 0x12141A22
                isOutline && dark -> bgColor = 0x121B2B42
                isOutline -> bgColor = 0x0E162032
                isAurora && dark -> bgColor = 0x4A5090FF
                isAurora -> bgColor = 0x335090FF
            }

            drawable.shape = GradientDrawable.RECTANGLE

            val cornerRadius =
                when {
                    isBroadcast || isOutline || isAurora -> view.resources.getDimension(R.dimen.corner_radius_card)
                    else -> baseRadius
                }
            drawable.cornerRadius = cornerRadius

            // strokeColor keeps this initial value only in the two passing cases. The selected and
            // idle cases assign their own.
            var strokeColor = 0xCCF59E0B.toInt()
            val strokeWidth: Int
            var scale = 1f
            val targetAlpha: Float
            var elevation = 0f

            // Exactly one branch runs. Every branch assigns strokeWidth and targetAlpha, which
            // Kotlin requires for the vals declared above.
            when {
                passing && isSelected -> {
                    strokeWidth = dpToPx(view, 2f)
                    // Named styles are forced to scale 1.0, so the 1.02 from mask bit 0x400
                    // enlarges only items with an unrecognised style name.
                    if (isCard || isOutline || isBroadcast || isAurora) {
                        selectedScale = 1.0f
                    }
                    if (isCard || isAurora) {
                        elevation = (view.resources.displayMetrics.density * 6f)
                    }
                    targetAlpha = 1f
                    bgColor = 0x33F59E0B
                    scale = selectedScale
                }

                // Passing alone keeps scale at 1 and the initial strokeColor. Its stroke is 1 dp,
                // thinner than the 2 dp of the passing-and-selected case.
                passing -> {
                    strokeWidth = dpToPx(view, 1f)
                    targetAlpha = 1f
                    bgColor = 0x33F59E0B
                    elevation = 0f
                }

                // For an unrecognised style, strokeWidth is 0. No stroke is drawn, so
                // selectedStroke has no visible effect there.
                isSelected -> {
                    strokeWidth =
                        when {
                            isCard -> dpToPx(view, 1f)
                            isBroadcast && dark -> dpToPx(view, 3f)
                            isBroadcast -> dpToPx(view, 2f)
                            isOutline && dark -> dpToPx(view, 3f)
                            isOutline -> dpToPx(view, 2f)
                            isAurora && dark -> dpToPx(view, 2f)
                            isAurora -> dpToPx(view, 1f)
                            else -> 0
                        }

                    selectedStroke =
                        when {
                            isCard -> 0xFF7EB6FF.toInt()
                            isBroadcast && dark -> 0xFFEAF3FF.toInt()
                            isBroadcast -> 0xFF5090FF.toInt()
                            isOutline && dark -> 0xFFFFFFFF.toInt()
                            isOutline -> 0xFFB7D5FF.toInt()
                            isAurora && dark -> 0xFFEAF3FF.toInt()
                            isAurora -> 0xFF7EB6FF.toInt()
                            else -> selectedStroke
                        }

                    if (isCard || isOutline || isBroadcast || isAurora) {
                        selectedScale = 1.0f
                    }
                    if (isCard || isAurora) {
                        elevation = (view.resources.displayMetrics.density * 6f)
                    }
                    targetAlpha = 1f
                    strokeColor = selectedStroke
                    scale = selectedScale
                }

                else -> {
                    // Focused items get a style-specific fill. Unfocused items use idleBg, which
                    // the named styles overwrite, so defaultBg and mask bit 0x80 only matter for
                    // unrecognised styles.
                    if (focused) {
                        bgColor =
                            when {
                                isCard -> 0x12233A57
                                isBroadcast -> 0x1216202C
                                isOutline -> 0x0D132033
                                isAurora -> 0x1F2A4A78
                                else -> 0x1A34D399
                            }
                        targetAlpha = 1f
                    } else {
                        idleBg =
                            when {
                                isCard -> 0x100B0F16
                                isBroadcast -> 0x080C1018
                                isOutline -> 0x04000000
                                isAurora -> 0x080F1320
                                else -> idleBg
                            }
                        // Unfocused card and aurora items are drawn at 0.98 alpha. This is the
                        // only case with an alpha below 1.
                        targetAlpha = if (isCard || isAurora) 0.98f else 1f
                        bgColor = idleBg
                    }
                    // The idle stroke is 1 dp for every named style and absent for any other name,
                    // whether or not the item is focused.
                    strokeWidth =
                        when {
                            isCard -> dpToPx(view, 1f)
                            isBroadcast -> dpToPx(view, 1f)
                            isOutline -> dpToPx(view, 1f)
                            isAurora -> dpToPx(view, 1f)
                            else -> 0
                        }
                    strokeColor =
                        when {
                            isCard -> 0x14FFFFFF
                            isBroadcast -> 0x204A6D96
                            isOutline -> 0x407EB6FF
                            isAurora -> 0x1F7EB6FF
                            else -> 0
                        }
                    elevation = 0f
                }
            }

            drawable.setColor(bgColor)
            // A width of 0 only comes from the unrecognised-style branches, because dpToPx never
            // returns less than 1. setStroke(0, 0) then clears any stroke left on the drawable.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor)
            } else {
                drawable.setStroke(0, 0)
            }

            view.background = drawable

            // Scale, alpha and elevation are set on every call. A view leaving the selected state
            // therefore returns to scale 1, its idle alpha and zero translationZ.
            view.scaleX = scale
            view.scaleY = scale
            view.alpha = targetAlpha
            view.translationZ = elevation
        }

        /**
         * Serialises a Preferences object into a PreferencesProto message and writes it to st.
         * Each entry is mapped by its runtime type: Sets become string sets and byte arrays are
         * copied into a ByteString. The first value of any other type logs a warning and returns
         * before the message is built, so nothing from the map reaches the stream.
         */
        @JvmStatic
        fun writePreferences(preferences: Any, st: OutputStream) {
            val allPreferences =
                (preferences as Preferences).asMap()

            val prefBuilder =
                PreferencesProto
                    .newBuilder()

            for ((key, value) in allPreferences) {
                // Only the key's name is stored. The reader rebuilds each key from the name and
                // the stored value case.
                val prefKey = (key as PreferenceKey<Any?>).name
                when (val propertyValue = value) {
                    is Boolean -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setBoolean(propertyValue).build(),
                        )
                    }

                    is Float -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setFloat(propertyValue).build(),
                        )
                    }

                    is Double -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setDouble(propertyValue).build(),
                        )
                    }

                    is Int -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setInt(propertyValue).build(),
                        )
                    }

                    is Long -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setLong(propertyValue).build(),
                        )
                    }

                    is String -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue.newBuilder().setString(propertyValue).build(),
                        )
                    }

                    is Set<*> -> {
                        val prefValueBuilder = StringSetValue.newBuilder()
                        // The cast is unchecked: the set's elements are handed over as Strings
                        // without any per-element check.
                        @Suppress("UNCHECKED_CAST")
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue
                                .newBuilder()
                                .setStringSet(
                                    prefValueBuilder
                                        .addAllStrings(propertyValue as Set<String>)
                                        .build(),
                                ).build(),
                        )
                    }

                    is ByteArray -> {
                        prefBuilder.putPreferences(
                            prefKey,
                            PrefValue
                                .newBuilder()
                                .setBytes(ByteString.copyFrom(propertyValue, 0, propertyValue.size))
                                .build(),
                        )
                    }

                    else -> {
                        AppLog.warn("PreferencesSerializer does not support type: ${propertyValue.javaClass.name}")
                        return
                    }
                }
            }
            val vs = prefBuilder.build()

            // The buffer size is the serialized size capped at 4096. A 300-byte message gets a
            // 300-byte buffer, and a 10,000-byte message gets 4096.
            val bufferSize = vs.getSerializedSize(null).coerceAtMost(4096)
            val encoder = StreamEncoder(st, bufferSize)
            vs.writeTo(encoder)
            if (encoder.position > 0) {
                encoder.flushBuffer()
            }
        }

        /**
         * Parses a PreferencesProto from the stream and rebuilds a Preferences map keyed by name.
         * A malformed message, or any entry with no value, raises CorruptionException, so one bad
         * entry fails the whole read.
         */
        @JvmStatic
        fun readPreferences(inStream: FileInputStream): Preferences {
            val proto =
                try {
                    PreferencesProto.parseFrom(inStream)
                } catch (e: InvalidProtocolBufferException) {
                    throw CorruptionException("Unable to parse preferences proto.", e)
                }
            val mutablePreferences = Preferences(false)
            mutablePreferences.seal()
            val propertyMap = proto.preferencesMap
            propertyMap.forEach { (name, value) ->
                when (value.valueCase) {
                    ValueCase.BOOLEAN -> mutablePreferences.put(PreferenceKey(name), value.boolean)
                    ValueCase.FLOAT -> mutablePreferences.put(PreferenceKey(name), value.float)
                    ValueCase.DOUBLE -> mutablePreferences.put(PreferenceKey(name), value.double)
                    ValueCase.INTEGER -> mutablePreferences.put(PreferenceKey(name), value.int)
                    ValueCase.LONG -> mutablePreferences.put(PreferenceKey(name), value.long)
                    ValueCase.STRING -> mutablePreferences.put(PreferenceKey(name), value.string)
                    // The repeated string list becomes a Set, so duplicate strings collapse into
                    // one.
                    ValueCase.STRING_SET ->
                        mutablePreferences.put(PreferenceKey(name), value.stringSet.stringsList.toSet())
                    // toByteArray copies the bytes out of the ByteString, so the returned array
                    // does not share storage with the parsed proto.
                    ValueCase.BYTES ->
                        mutablePreferences.put(PreferenceKey(name), value.bytes.toByteArray())
                    ValueCase.VALUE_NOT_SET -> throw CorruptionException("Value not set.", null)
                    null -> throw CorruptionException("Value case is null.", null)
                }
            }
            return Preferences(mutablePreferences.asMap().toMutableMap(), true)
        }

        /**
         * Moves the seek state forward by elapsedMs, but only when enabled, ready and position is
         * positive. With a target awaiting confirmation, the seek counts as reached once the new
         * position is within 1500 ms of the target. A Preview with a target keeps showing the
         * target. Every other case returns to Idle, with the preview following the position.
         */
        @JvmStatic
        fun nextPlaybackState(state: SeekPhaseState, enabled: Boolean, ready: Boolean, elapsedMs: Long): StateResult {
            val phase = state.phase
            if (enabled && ready) {
                val position = state.position
                if (position > 0L) {
                    // A negative elapsedMs counts as 0, so the position never moves backwards.
                    // Example: position 10,000 and elapsedMs 500 give 10,500.
                    val currentPos = position + (if (elapsedMs >= 0L) elapsedMs else 0L)
                    val target = state.targetPosition
                    if (target != null && phase == PlaybackPhase.AwaitingConfirmation) {
                        // Continuing the example: a target of 11,000 is 500 away, within 1500, so
                        // the target is cleared and the phase returns to Idle. A target of 13,000
                        // is 2,500 away, falls to the return below and stays AwaitingConfirmation.
                        if (kotlin.math.abs(currentPos - target) <= 1500L) {
                            return StateResult(
                                state.copy(
                                    position = currentPos,
                                    previewPosition = currentPos,
                                    targetPosition = null,
                                    phase = PlaybackPhase.Idle,
                                ),
                            )
                        }
                        // The target is not yet reached. The position advances, the preview stays
                        // on the target, and copy keeps the phase and targetPosition.
                        return StateResult(
                            state.copy(
                                position = currentPos,
                                previewPosition = target,
                            ),
                        )
                    }
                    if (target != null && phase == PlaybackPhase.Preview) {
                        return StateResult(
                            state.copy(
                                position = currentPos,
                                previewPosition = target,
                                targetPosition = target,
                                phase = PlaybackPhase.Preview,
                            ),
                        )
                    }
                    // Used when there is no target, or when the phase is neither
                    // AwaitingConfirmation nor Preview. Any leftover target is dropped and the
                    // phase resets to Idle.
                    return StateResult(
                        state.copy(
                            position = currentPos,
                            previewPosition = currentPos,
                            targetPosition = null,
                            phase = PlaybackPhase.Idle,
                        ),
                    )
                }
            }
            // When disabled, not ready, or at position 0 or below, the state is returned as is,
            // even if elapsedMs is positive.
            return StateResult(state)
        }

        @JvmStatic
        fun logicalAnd(first: Boolean, second: Boolean): Boolean = first && second

        /** The side panel host's backdrop: the basic style (panel-radius corners for every style, its colours). */
        @JvmStatic
        fun applyBackground(view: View, styleName: String, alphaLevel: String, fallbackColor: Int) =
            applyBasicStyle(view, styleName, alphaLevel, fallbackColor)
    }

    /**
     * Codes 15 and 16 print fixed names. Every other code, including KIND_2's 2, falls back to the
     * default identity string.
     */
    override fun toString(): String {
        return when (this.code) {
            15 -> "NoDeclaredBrand"
            16 -> "coil.request.NullRequestData"
            else -> super.toString()
        }
    }

    /**
     * Checks for an exact, case-sensitive match against the five MIME types that createDecoder
     * handles. The literals are on the left, so a null sampleMimeType returns false.
     */
    fun isMetadataMimeType(format: Format): Boolean {
        val type = format.sampleMimeType
        return "application/id3" == type || "application/x-emsg" == type || "application/x-scte35" == type || "application/x-icy" == type || "application/vnd.dvb.ait" == type
    }

    override fun onCloseMenu(sample: MenuBuilder, isLogical: Boolean) {}

    /**
     * Returning false tells the menu presenter that this callback did not handle the submenu.
     */
    override fun onOpenSubMenu(sample: MenuBuilder): Boolean = false

    fun reset() {}

    fun release() {}

    /**
     * Matches on the class-name prefix only, case-sensitively, without loading or inspecting any
     * class.
     */
    override fun matchesSocket(socket: SSLSocket): Boolean {
        return socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.", false)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(NoSuchMethodException::class)
    override fun create(socket: SSLSocket): SocketAdapter {
        val socketClass = socket.javaClass
        var superclass: Class<*> = socketClass
        while (superclass.simpleName != "OpenSSLSocketImpl") {
            superclass = superclass.superclass
                ?: throw AssertionError(
                    "No OpenSSLSocketImpl superclass of socket of type " + socketClass,
                )
        }
        return AndroidSocketAdapter(superclass as Class<in SSLSocket>)
    }

    fun attachLooper(looper: Looper?, listener: PlayerId?) {}

    /**
     * Measures round trips to the ping endpoint. It sends one untimed request, then up to depth
     * timed requests 100 ms apart, and returns the median latency and mean jitter in a PingResult.
     * Failed samples are dropped, not retried, so fewer than depth values may count. If no sample
     * succeeds, including when depth is 0 or below, it throws.
     */
    suspend fun measurePingLatency(
        client: HttpClient,
        baseUrl: String,
        depth: Int,
    ): Serializable {
        val samples = mutableListOf<Double>()

        // Untimed request before the measured samples
        try {
            // The response is discarded and any exception is ignored, so a failure here never
            // stops the probe.
            RequestBuilder().apply { url("$baseUrl/v1/ping"); build() }.let { client.newCall(it.build()).execute().close() }
        } catch (_: Exception) {}

        repeat(depth) {
            try {
                val start = System.nanoTime()
                client.newCall(RequestBuilder().apply {
                    url("$baseUrl/v1/ping")
                    build()
                }.build()).execute().close()
                val elapsed = (System.nanoTime() - start) / 1_000_000.0
                samples.add(elapsed)
                // The pause follows each successful sample, including the last one. A failed
                // request skips it, so the next attempt starts at once.
                delay(100)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {}
        }

        if (samples.isEmpty()) throw Exception("Ping failed")

        val sorted = samples.sorted()
        // With an even count, the median averages the two middle values. Samples 30, 10, 20, 40
        // sort to 10, 20, 30, 40, giving (20 + 30) / 2 = 25.
        val median = if (sorted.size % 2 == 0) {
            (sorted[sorted.size / 2] + sorted[sorted.size / 2 - 1]) / 2
        } else {
            sorted[sorted.size / 2]
        }
        val jitter = if (samples.size > 1) {
            // Jitter uses arrival order, not the sorted list. For 30, 10, 20, 40 the gaps are 20,
            // 10 and 20, with a mean of 16.67 that rounds to 16.7. A single sample gives 0.
            samples.zipWithNext { a, b -> Math.abs(b - a) }.average()
        } else 0.0

        return PingResult(
            latencyMs = Math.round(median * 10.0) / 10.0,
            jitterMs = Math.round(jitter * 10.0) / 10.0
        )
    }

    /**
     * Returns 1 for any format with DRM init data and 0 otherwise. The MIME type plays no part.
     */
    fun supports(format: Format): Int {
        return if (format.drmInitData != null) 1 else 0
    }

    /**
     * Each call returns a new decoder. The accepted types are the same five that
     * isMetadataMimeType checks, so a format that passes that check never gets null here.
     */
    fun createDecoder(format: Format): MetadataDecoder? {
        // emsg uses media3's EventMessageDecoder and dvb.ait its AppInfoTableDecoder.
        // Other types log an error and yield null.
        return when (val mimeType = format.sampleMimeType) {
            "application/id3" -> Id3Decoder(null)
            "application/x-emsg" -> EventMessageDecoder()
            "application/x-scte35" -> Scte35Decoder()
            "application/x-icy" -> IcyDecoder()
            "application/vnd.dvb.ait" -> AppInfoTableDecoder()
            else -> {
                AppLog.error("Attempted to create decoder for unsupported MIME type: $mimeType")
                null
            }
        }
    }
}
