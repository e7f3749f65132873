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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

/** Downloads the EPG (XMLTV) from the EPG address set in the settings and stores its programmes. */
class EpgLoader(private val epgDao: EpgDao, private val httpFetcher: HttpFetcher, application: Application) {
    private val settings by lazy { SettingsRepository(application) }
    private val database by lazy { AppDatabase.getInstance(application) }

    /** The number of programmes stored, or why none could be: no address, download or XML error. */
    suspend fun load(): Result<Int> = try {
        val url = settings.epgSettings.epgUrl.first()
        require(!url.isNullOrBlank()) { "no EPG address set" }
        // Parsed off the caller's thread: an XMLTV document runs to many megabytes.
        val programs = withContext(Dispatchers.IO) { parseXmltv(httpFetcher.fetchText(url)) }
        database.withTransaction {
            epgDao.deleteAll()
            epgDao.insertAll(programs)
        }
        Result.success(programs.size)
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (error: Exception) {
        Result.failure(error)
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
