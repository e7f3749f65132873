package unnamed

import android.app.Application
import android.util.Xml
import androidx.room.withTransaction
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.data.local.dao.EpgDao
import com.example.teamplayer.data.local.entity.EpgEntity
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/** Downloads the EPG (XMLTV) from the EPG address set in the settings and stores its programmes. */
class EpgLoader(private val epgDao: EpgDao, private val httpFetcher: HttpFetcher, application: Application) {
    private val settings by lazy { SettingsRepository(application) }
    private val database by lazy { AppDatabase.getInstance(application) }
    private val loadedAt by lazy { MutableStateFlow(settings.prefs.getLong(LOADED_AT, 0L).takeIf { it > 0L }) }

    /** When programmes were last stored (kept across starts); null before the first load. */
    val lastLoaded: StateFlow<Long?> get() = loadedAt

    /**
     * The number of programmes stored, or why none could be: no address, download or XML error.
     * url is the address the caller read (the setting's when null); onProgress gets 50 once the
     * document is read and 100 once it is stored.
     */
    suspend fun load(url: String? = null, onProgress: (Int) -> Unit = {}): Result<Int> = try {
        val address = url ?: settings.epgSettings.epgUrl.first()
        require(!address.isNullOrBlank()) { "no EPG address set" }
        // Parsed off the caller's thread: an XMLTV document runs to many megabytes.
        val programs = withContext(Dispatchers.IO) { parseXmltv(httpFetcher.fetchText(address)) }
        onProgress(50)
        database.withTransaction {
            epgDao.deleteAll()
            epgDao.insertAll(programs)
        }
        val now = System.currentTimeMillis()
        settings.prefs.edit().putLong(LOADED_AT, now).apply()
        loadedAt.value = now
        onProgress(100)
        Result.success(programs.size)
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (error: Exception) {
        Result.failure(error)
    }

    /** Whether any programme is stored. */
    suspend fun hasStored(): Boolean = withContext(Dispatchers.IO) { epgDao.count() > 0 }

    /** The stored programmes of these epgIds that overlap fromMs..toMs, by epgId (an empty list for one without any). */
    suspend fun programs(epgIds: Collection<String>, fromMs: Long, toMs: Long): Map<String, List<EpgProgram>> =
        withContext(Dispatchers.IO) {
            // In chunks: SQLite limits the number of bound values in one statement.
            val found = epgIds.chunked(500).flatMap { epgDao.programsOf(it, fromMs, toMs) }
                .groupBy({ it.epgId }) { EpgProgram(it.epgId, it.title, it.description, it.category, it.startMs, it.endMs) }
            epgIds.associateWith { found[it].orEmpty() }
        }

    private companion object {
        const val LOADED_AT = "epg_loaded_at"
    }
}

/** The programmes of an XMLTV document; a programme without channel, title or times is skipped. */
fun parseXmltv(xml: String): List<EpgEntity> {
    val parser = Xml.newPullParser()
    parser.setInput(StringReader(xml))
    val time = XmltvTime()
    val programs = ArrayList<EpgEntity>()
    var current: EpgEntity? = null
    var field: String? = null
    while (parser.next() != XmlPullParser.END_DOCUMENT) {
        when (parser.eventType) {
            XmlPullParser.START_TAG -> when (parser.name) {
                "programme" -> current = EpgEntity().apply {
                    epgId = parser.getAttributeValue(null, "channel").orEmpty()
                    startMs = time.millis(parser.getAttributeValue(null, "start"))
                    endMs = time.millis(parser.getAttributeValue(null, "stop"))
                }
                "title", "desc", "category" -> field = parser.name
            }
            XmlPullParser.TEXT -> current?.let { program ->
                when (field) {
                    "title" -> program.title += parser.text
                    "desc" -> program.description = program.description.orEmpty() + parser.text
                    "category" -> program.category = program.category.orEmpty() + parser.text
                }
            }
            XmlPullParser.END_TAG -> when (parser.name) {
                "programme" -> {
                    current?.takeIf { it.epgId.isNotEmpty() && it.title.isNotBlank() && it.endMs > it.startMs && it.startMs > 0 }
                        ?.let { programs += it }
                    current = null
                }
                else -> field = null
            }
        }
    }
    return programs
}

/**
 * XMLTV time: `20240101120000 +0100`, the offset optional (UTC then); 0 when unreadable. One per
 * document: its two formats serve every programme (a SimpleDateFormat is costly to make and not
 * thread-safe).
 */
private class XmltvTime {
    private val withZone = utcFormat("yyyyMMddHHmmss Z")
    private val withoutZone = utcFormat("yyyyMMddHHmmss")

    fun millis(value: String?): Long {
        val text = value?.trim().orEmpty()
        val format = if (text.length > 14) withZone else withoutZone
        return runCatching { format.parse(text)!!.time }.getOrDefault(0L)
    }

    private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
