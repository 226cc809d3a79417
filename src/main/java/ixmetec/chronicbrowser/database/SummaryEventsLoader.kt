package ixmetec.chronicbrowser.database

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.Process
import android.util.Log

import ixmetec.chronicbrowser.AppProperties
import ixmetec.chronicbrowser.LoadProgressDialog
import ixmetec.chronicbrowser.historydate.HistoryDate
import ixmetec.chronicbrowser.model.SummaryEvent
import ixmetec.chronicbrowser.version.VersionService

/**
 * Loads the summary events whose category belongs to the app language.
 */
class SummaryEventsLoader(var context: Context, var appprop:AppProperties) {

    /**
     * Creates the SQL statement
     *
     * @return SQL statement
     */
    private fun createSQL(): String {

        val summaryEventsCategories = SummaryEventsCategories()
        val appLanguage = appprop.appLanguage
        // quoted, comma separated list of the categories for the app language
        val calendarSQL = "where category in (" +
                summaryEventsCategories.getCategories(appLanguage).joinToString(",") { "'" + it + "'" } + ")"

        // rowid is given an explicit alias so that getColumnIndex("rowid") finds it. With
        // categories A and B the statement ends in "where category in ('A','B')".
        val statement = ("select year, month, day, wikiId, exact,text, category" +
                ", rowid rowid from summaryevents " + calendarSQL)
        Log.v("createSQL ", statement)
        return statement
    }

    /**
     * Loads data
     *
     * @param progressDialog for progress
     * @return Event list
     */
    fun getSummaryEventsfromDB(progressDialog: LoadProgressDialog): List<SummaryEvent> {


        // If the table is missing, the result is an empty list rather than a failed query.
        return if (!DatabaseFunctions.tableexists("summaryevents", DatabaseService.getConnectionRead())) {
            emptyList()
        } else {
            val statement = createSQL()

            getSummaryEventsFromSql(statement, progressDialog)
        }
    }


    /**
     * Fills list with summary events from DB
     *
     * @param sql statement
     * @param progressDialog for progress
     * @return Event list
     */
    private fun getSummaryEventsFromSql(sql: String, progressDialog: LoadProgressDialog): List<SummaryEvent> {
        val readData = mutableListOf<SummaryEvent>()


        val cursor = DatabaseService.getConnectionRead().rawQuery(sql, null)
        // On an empty result the cursor is already after the last row, so the loop body never
        // runs.
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {

            readData.add(createSummaryEventFromCursor(cursor))

            // This is checked after every row. Once the dialog stops, the activity is finished and
            // the process is killed, so the rows read so far are never returned. The context must
            // be an Activity for this cast.
            if (!progressDialog.isBtransef) {
                // Progress dialog no longer active, finish application
                (context as Activity).finish()
                Process.killProcess(Process.myPid())
            }
            cursor.moveToNext()
        }

        cursor.close()
        return readData
    }


    /**
     * Fills list with summary events from DB
     *
     * @param sql statement
     * @return Event list
     */
    private fun getSummaryEventsFromSql(sql: String): List<SummaryEvent> {
        val readData = mutableListOf<SummaryEvent>()


        val cursor = DatabaseService.getConnectionRead().rawQuery(sql, null)
        cursor.moveToFirst()

        while (!cursor.isAfterLast) {

            readData.add(createSummaryEventFromCursor(cursor))

            cursor.moveToNext()
        }

        cursor.close()
        return readData
    }


    /**
     * Create Event Object from current cursor position
     *
     * @param c cursor
     * @return Event
     */
    private fun createSummaryEventFromCursor(c: Cursor): SummaryEvent {
        val summaryEvent = SummaryEvent()
        val year = getInt(c, "year")
        summaryEvent.date = HistoryDate(year, getInt(c, "month"), getInt(c, "day"))

        summaryEvent.wikiId = getString(c, "wikiid")
        val exact = getInt(c, "exact")
        // Only the stored value 1 marks an event as exact; any other number means not exact.
        summaryEvent.exact = exact == 1

        val loLong = c.getLong(c.getColumnIndex("rowid"))

        if (loLong == 250220L) {

            println("aff")
        }

        summaryEvent.rowId = loLong
        summaryEvent.category = getString(c, "category")

        summaryEvent.text = getString(c, "text")

        if (summaryEvent.text.contains("zum ersten Mal seit Ende des Kalten Krieges keine"))
            println("aff")


        // Always clickable in the full version. In the demo version, only years inside the demo
        // range are clickable.
        summaryEvent.isClickable = !(VersionService.isDemoVersion && !VersionService.isYearInDemoRange(year))


        return summaryEvent
    }

    /**
     * Gets Integer value of "fieldValue" from cursor (reference to DB)
     *
     * @param c          cursor
     * @param fieldValue value column name
     * @return Integer value
     */
    private fun getInt(c: Cursor, fieldValue: String): Int {
        return c.getInt(c.getColumnIndex(fieldValue))
    }

    /**
     * Gets string value from cursor
     *
     * @param c         cursor
     * @param fieldName column name
     * @return string value
     */
    private fun getString(c: Cursor, fieldName: String): String {
        return c.getString(c.getColumnIndex(fieldName))
    }


}
