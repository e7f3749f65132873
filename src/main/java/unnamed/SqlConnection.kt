package unnamed

import android.database.Cursor
import android.database.DatabaseUtils
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A SQLite connection in the form Room's newer generated code uses (androidx.sqlite's
 * SQLiteConnection), on the SupportSQLiteDatabase that Room 2.6 opens.
 */
class SqlConnection(private val db: SupportSQLiteDatabase) {
    fun prepare(sql: String) = Statement(db, sql)
    fun query(sql: String) = Statement(db, sql)
}

/** A prepared statement: bind, then step through the rows (a write runs on its first step). */
class Statement(private val db: SupportSQLiteDatabase, private val sql: String) : AutoCloseable {
    private val args = ArrayList<Any?>()
    private var cursor: Cursor? = null

    fun bindLong(index: Int, value: Long) {
        while (args.size < index) args.add(null)
        args[index - 1] = value
    }

    fun step(): Boolean {
        if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
            db.compileStatement(sql).use { statement ->
                args.forEachIndexed { i, v -> if (v == null) statement.bindNull(i + 1) else statement.bindLong(i + 1, v as Long) }
                statement.execute()
            }
            return false
        }
        val rows = cursor ?: db.query(SimpleSQLiteQuery(sql, args.toTypedArray())).also { cursor = it }
        return rows.moveToNext()
    }

    fun getLong(index: Int): Long = cursor!!.getLong(index)

    override fun close() {
        cursor?.close()
    }
}
