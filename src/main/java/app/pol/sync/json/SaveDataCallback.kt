/*
 * Parses every region into four in-memory lists before anything is written, so a missing
 * "associated_tags", "location" or "manager" array makes getJSONArray throw and ends in failure
 * with nothing stored. Tags are then saved in one saveAll call. Locations, managers and office
 * settings are written one by one, each after a lookup by id decides the first argument to its
 * save method.
 */
package app.pol.sync.json

import android.content.Context
import app.audit.ui.ResultCallback
import app.media.AppHelper
import app.sync.model.LocationRecord
import app.sync.model.ManagerRecord
import app.sync.model.OfficeSettings
import app.sync.model.TagRecord
import database.TagDatabase
import org.json.JSONObject

/**
 * Parses the pol_details regions into tags, locations, managers and office settings, then stores
 * them. The callback gets true on full success. On an exception or a failed result it gets
 * false.
 */
class SaveDataCallback(private val context: Context, private val callback: ResultCallback) : ResultCallback {

    /**
     * Unlike the other callbacks in this package, a failed result is passed on unchanged rather
     * than reduced to its "message" text.
     */
    override fun onResult(success: Boolean, result: Any?) {
        if (success) {
            try {
                result as JSONObject
                val debugText = "TESSSSSSTTTINGGG$result"

                // This empty record is used only as the receiver for saveAll.
                val tagDao = TagRecord()
                val tags = ArrayList<TagRecord>()
                val locations = ArrayList<LocationRecord>()
                val managers = ArrayList<ManagerRecord>()
                val offices = ArrayList<OfficeSettings>()

                val regions = AppHelper.getJsonArraySafe(result, "pol_details")
                for (i in 0 until regions.length()) {
                    val region = regions.getJSONObject(i)

                    val tagList = region.getJSONArray("associated_tags")
                    for (j in 0 until tagList.length()) {
                        val tagItem = tagList.getJSONObject(j)
                        tags.add(
                            TagRecord(
                                AppHelper.getStringOrEmpty(tagItem, "tag_id"),
                                AppHelper.getStringOrEmpty(tagItem, "stag_id"),
                                AppHelper.getStringOrEmpty(tagItem, "tag_note"),
                                AppHelper.getStringOrEmpty(tagItem, "property_name"),
                                AppHelper.getStringOrEmpty(tagItem, "shift_status"),
                                AppHelper.getStringOrEmpty(tagItem, "tag_url")
                            )
                        )
                        tags.size.toString()
                    }

                    val locationEntries = region.getJSONArray("location")
                    for (k in 0 until locationEntries.length()) {
                        val locItem = locationEntries.getJSONObject(k)
                        locations.add(
                            LocationRecord(
                                AppHelper.getIntOrZero(locItem, "location_id"),
                                AppHelper.getStringOrEmpty(locItem, "location_name")
                            )
                        )
                        locations.size.toString()
                    }

                    val managerEntries = region.getJSONArray("manager")
                    for (m in 0 until managerEntries.length()) {
                        val mgrItem = managerEntries.getJSONObject(m)
                        managers.add(
                            ManagerRecord(
                                AppHelper.getIntOrZero(mgrItem, "manager_id"),
                                AppHelper.getStringOrEmpty(mgrItem, "manager_name")
                            )
                        )
                        managers.size.toString()
                    }

                    // Exactly one OfficeSettings is added per region, so the office list is as
                    // long as the region list.
                    offices.add(
                        OfficeSettings(
                            AppHelper.getStringOrEmpty(region, "is_sms_enabled"),
                            AppHelper.getStringOrEmpty(region, "minutes"),
                            AppHelper.getIntOrZero(region, "office_id")
                        )
                    )
                }

                // Tags are written before the other tables. If a later step throws, the tags stay
                // stored even though the callback reports false.
                tagDao.saveAll(tags, context)

                val db1 = TagDatabase(context)
                if (locations.size > 0) {
                    locations.size
                    for (index in 0 until locations.size) {
                        val locId = locations[index].locationId
                        locId.toString()
                        // The row count for this location_id sets the flag: no row passes true,
                        // one or more passes false. If two regions list location 7 and the table
                        // has no row for it, the first save gets true. The second sees that row
                        // and gets false.
                        val cursor = db1.database.rawQuery(
                            "SELECT * FROM pol_location_table  WHERE location_id=? ",
                            arrayOf(locId.toString()),
                            null
                        )
                        val count = cursor.count
                        // The cursor is closed before saving, so no cursor stays open across the
                        // write.
                        cursor.close()
                        if (count <= 0) {
                            db1.savePolLocation(true, locations[index], false)
                        } else {
                            db1.savePolLocation(false, locations[index], false)
                        }
                    }
                }

                val db2 = TagDatabase(context)
                if (managers.size > 0) {
                    managers.size
                    for (index in 0 until managers.size) {
                        val mgrId = managers[index].managerId
                        mgrId.toString()
                        // Managers follow the same rule as locations, keyed by manager_id in
                        // pol_manager_table.
                        val cursor = db2.database.rawQuery(
                            "SELECT * FROM pol_manager_table  WHERE manager_id=? ",
                            arrayOf(mgrId.toString()),
                            null
                        )
                        val count = cursor.count
                        cursor.close()
                        if (count <= 0) {
                            db2.savePolManager(true, managers[index], false)
                        } else {
                            db2.savePolManager(false, managers[index], false)
                        }
                    }
                }

                val db3 = TagDatabase(context)
                if (offices.size > 0) {
                    offices.size
                    for (index in 0 until offices.size) {
                        val officeId = offices[index].officeId
                        officeId.toString()
                        // Office settings follow the same rule, keyed by office_id in pol_table.
                        val cursor = db3.database.rawQuery(
                            "SELECT * FROM pol_table  WHERE office_id=? ",
                            arrayOf(officeId.toString()),
                            null
                        )
                        val count = cursor.count
                        cursor.close()
                        if (count <= 0) {
                            db3.savePol(true, offices[index], false)
                        } else {
                            db3.savePol(false, offices[index], false)
                        }
                    }
                }

                // This is reached only after every list has been written.
                callback.onResult(true, "complete")
            } catch (e: Exception) {
                e.message
                // e.message can be null, so the wrapped callback may receive false with a null
                // result.
                callback.onResult(false, e.message)
            }
        } else {
            callback.onResult(false, result)
        }
    }
}
