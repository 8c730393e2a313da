/*
 * Groups helpers used across the app: choosing a status background from epoch times and dates,
 * counting days and formatting timestamps and durations, copying picked content into the cache,
 * finding files through MediaStore, and queuing downloads with DownloadManager. The download
 * helpers enqueue a request and then register a receiver for ACTION_DOWNLOAD_COMPLETE bound to
 * that download id. shareFile chains onto downloadImage through its completion Runnable to build a
 * share intent. Locale-dependent text comes from string resources when the stored locale is en_GB
 * and otherwise from Translator, with the translated value written inside a TranslationCallback.
 */
package app.media

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.format.DateFormat
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import app.api.PrefsStore
import app.translation.TranslationCallback
import app.translation.Translator
import io.mytag.mytagio.broadCastService.receiver.OnDownloadComplete
import io.mytag.mytagio.broadCastService.receiver.OnImageDownloadComplete
import io.mytag.mytagio.dev.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object MediaUtils {
    /**
     * Single worker thread, so tasks submitted here run one at a time in submission order.
     */
    val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Posts work onto the main thread's looper.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // Picks the status background: red when overdue, amber inside the tolerance window, otherwise green.
    @JvmStatic
    fun statusDrawableId(
        context: Context,
        currentDate: Date,
        nextRunDate: Date,
        toleranceDate: Date,
        json_epochTime: Long,
        json_epochOffset: Long
    ): Int {
        val res = context.resources
        val epochTime = AppHelper.getEpochSecondsBoxed()

        // Seconds until json_epochTime, split into hours, minutes and seconds by Int division,
        // which truncates toward zero so the parts carry the sign of the gap. Example: 90 gives 0
        // h, 1 min, 30 s; -30 gives 0 h, 0 min, -30 s.
        var difference: Int = (json_epochTime - epochTime).toInt()
        var hours: Int = difference / 3600
        difference -= (hours * 3600)
        var minutes: Int = difference / 60
        var seconds: Int = difference - (minutes * 60)

        val txtStatus: String

        // With no offset the remaining time decides: a negative minute part, or zero minutes with
        // negative seconds, gives red; otherwise the date window picks amber or green. Example:
        // 3630 s gives 1 h, 0 min, 30 s and goes to the date check.
        if(json_epochOffset == 0L) {
            if (minutes >= 0) {
                if(minutes != 0) {
                    // && binds tighter than ||, so amber means currentDate equals toleranceDate,
                    // or lies strictly after it and strictly before nextRunDate.
                    txtStatus = if(currentDate == toleranceDate || currentDate.after(toleranceDate) && currentDate.before(nextRunDate)) {
                     "amber_bg"
                    }
                    else {
                        "green_bg"
                    }
                }
                else {
                    if(seconds >= 0) {
                        txtStatus = if(currentDate == toleranceDate || currentDate.after(toleranceDate) && currentDate.before(nextRunDate)) {
                            "amber_bg"
                        }
                        else {
                            "green_bg"
                        }
                    }
                    else {
                        txtStatus = "red_bg"
                    }
                }
            }
            else {
                txtStatus = "red_bg"
            }
        }
        else if(json_epochOffset >= 0) {
            if(json_epochOffset > 0) {
                txtStatus = if (currentDate == toleranceDate || currentDate.after(toleranceDate) && currentDate.before(nextRunDate)) {
                    "amber_bg"
                }
                else {
                    "green_bg"
                }
            }
            else {
                txtStatus = "green_bg"
            }
        }
        else {
            txtStatus = "red_bg"
        }
        // getIdentifier looks the drawable up by name in this package and returns 0 if none
        // exists.
        return res.getIdentifier(txtStatus,  "drawable", context.getPackageName());
    }

    // Whole days from the date of actual_epoch to the date of ts_epoch, both taken in IST.
    fun daysBetween(actual_epoch: Long, ts_epoch: Long, timezone: String): Int {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("IST")

        val d2 = Date(actual_epoch * 1000)
        // Each epoch is formatted to a yyyy-MM-dd string and parsed back, which drops the time of
        // day before subtracting.
        val d1 = simpleDateFormat.format(d2)

        val difference = (actual_epoch - ts_epoch).toInt()

        val days = (difference / 3600) / 24
        val month = days / 30
        val day = days % 30

        month.toString()
        days.toString()
        day.toString()

        val millionSeconds = ts_epoch * 1000
        val c2 = simpleDateFormat.format(Date(millionSeconds))

        // The result is the date of ts_epoch minus the date of actual_epoch, so it is negative
        // when ts_epoch is earlier. Example: 23:00 on one day and 01:00 the next are two hours
        // apart yet give 1.
        return TimeUnit.MILLISECONDS.toDays(simpleDateFormat.parse(c2)!!.time - simpleDateFormat.parse(d1)!!.time).toInt()
    }

    fun copyUriToCache(context: Context, uri: Uri?): String? {
        val contentResolver = context.contentResolver
        var destinationPath: String? = null
        var fileName: String? = null
        // A null uri, or a descriptor that cannot be opened, returns null instead of a path.
        if (uri == null) return null

        // Retrieve the file descriptor and input stream
        val pfd = contentResolver.openFileDescriptor(uri, "r")
        pfd?.let {
            val fileDescriptor = pfd.fileDescriptor
            val inputStream = FileInputStream(fileDescriptor)

            // Determine the cache directory
            val cacheDir = context.cacheDir

            // Try to get the display name
            if (uri.scheme == "content") {
                // For content URIs the display name comes from the first row of the provider's
                // query; other schemes and empty results use the fallback below.
                val cursor: Cursor? = contentResolver.query(uri, null, null, null, null)
                cursor?.use {
                    if (it.moveToFirst()) {
                        fileName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                }
            }

            if (fileName == null) {
                // The fallback keeps the text after the last slash of the URI path, or the literal
                // unknown when there is no path; e.g. /storage/x/report.pdf gives report.pdf.
                fileName = (uri.path ?: "unknown").let {
                    val cut = it.lastIndexOf('/')
                    if (cut != -1) it.substring(cut + 1) else it
                }
            }

            // Keep only the last path segment so the name cannot point outside the cache directory
            val file = File(cacheDir, File(fileName).name)

            // FileOutputStream truncates any cached file with the same name, so two sources with
            // equal names leave only the later copy.
            val outputStream = FileOutputStream(file)
            val buf = ByteArray(8192)
            var len: Int
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while (inputStream.read(buf).also { len = it } >= 0) {
                outputStream.write(buf, 0, len)
            }

            // Close the streams
            pfd.close()
            inputStream.close()
            outputStream.close()

            destinationPath = file.absolutePath
        }

        return destinationPath
    }

    /**
     * Builds a label from separate counts: zero hours gives only minutes, whole hours give only
     * hours, anything else gives both. The parameter order is minutes then hours: (45, 0) gives 45
     * Minutes, (0, 2) gives 2 Hours, (30, 1) gives 1 Hours, 30 Minutes, and (0, 0) gives 0
     * Minutes.
     */
    @JvmStatic
    fun formatDuration(context: Context, minutes: Int, hours: Int): String {
        var durationActivate = ""
        if(PrefsStore.getLocale(context) == "en_GB") {
            if (hours == 0) {
                durationActivate = "$minutes Minutes"
            }
            else if (hours != 0 && minutes == 0) {
                durationActivate = "$hours Hours"
            }
            else {
                durationActivate = "$hours Hours, $minutes Minutes"
            }
        }
        else {
            // Other locales apply the same three cases with unit words from the audit translation
            // set, assigning the string inside onLoaded.
            Translator.getInstance()!!.load("audit", context, object : TranslationCallback {
                override fun onLoaded(messages: HashMap<String, String>) {
                    val translator = Translator.getInstance()!!
                    if (hours == 0) {
                        durationActivate = "$minutes " + translator.translate("audit_time_minutes", context)
                    }
                    else if (hours != 0 && minutes == 0) {
                        durationActivate = "$hours " + translator.translate("audit_hours", context)
                    }
                    else {
                        durationActivate = "$hours " + translator.translate("audit_hours", context) +
                                    ", $minutes " + translator.translate("audit_time_minutes", context)
                    }
                }
            })
        }
        return durationActivate
    }

    /**
     * True while the current epoch second is at or before epochTime, so an equal time still
     * counts.
     */
    fun isDue(epochTime: Long): Boolean {
        return (AppHelper.getEpochSecondsBoxed() <= epochTime)
    }

    /**
     * Queues a download into the public Downloads directory under fileName, over mobile or Wi-Fi
     * including metered and roaming, with a notification that stays after completion.
     */
    fun enqueueDownload(url: String, context: Context, fileName: String) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val imageUri = Uri.parse(url)
        val request = DownloadManager.Request(imageUri)
        request.setDescription(fileName)
        request.setTitle(fileName)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.setAllowedOverMetered(true)
        request.setAllowedOverRoaming(true)
        // This second setTitle replaces the fileName title set above, so the notification shows
        // the URL.
        request.setTitle("Myapp - Downloading $url")
        request.setVisibleInDownloadsUi(true)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        val downloadId = downloadManager.enqueue(request)
        // Each call registers its own completion receiver, which unregisters itself when this
        // download completes.
        context.registerReceiver(OnDownloadComplete(downloadId), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * onDownloaded, when given, runs on the main thread once the download has completed.
     */
    @JvmOverloads
    fun downloadImage(url: String?, context: Context?, filePath: String?, onDownloaded: Runnable? = null): String? {
        var path: String? = ""
        var prev: String? = ""
        val directory: File
        directory = File(Environment.DIRECTORY_PICTURES)
        if(!directory.exists()) {
            directory.mkdirs()
        }
        // context must be non-null: otherwise downloadManager is null and the !! on enqueue
        // throws.
        val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)

        // The URL-based title and empty description set here are replaced just below by filePath;
        // the file goes to the public Pictures directory under the name filePath.
        url?.let {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setTitle(it.substring(it.lastIndexOf("/") + 1))
                .setDescription("")
                .setDestinationInExternalPublicDir(directory.toString(), filePath)
        }

        request.setDescription(filePath)
        request.setTitle(filePath)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        // Enqueue a new download and same the referenceId
        val downloadId = downloadManager!!.enqueue(request)
        val query = DownloadManager.Query().setFilterById(downloadId)
        // Polls this download's status on a separate thread. path is set before polling starts,
        // built from the last URL segment under directory.
        path = url?.let {
            // The returned path is built from the URL, not filePath: for .../img/cat.png it is
            // directory's absolute path plus cat.png, and a null url returns null.
            directory.getAbsolutePath() + File.separator + it.substring(it.lastIndexOf("/") + 1)
        }
        val runnable = Runnable {
            var downloading = true
            // The loop ends when the query finds no row for this id or the status reaches
            // successful or failed; each pass opens and closes its own cursor.
            while (downloading) {
                val cursor: Cursor = downloadManager!!.query(query)
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    break
                }
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)).let { it == DownloadManager.STATUS_SUCCESSFUL || it == DownloadManager.STATUS_FAILED }) {
                    downloading = false
                }
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val polledPath = url?.let {
                    directory.getAbsolutePath() + File.separator + it.substring(it.lastIndexOf("/") + 1)
                }
                if (polledPath != prev) {
                    prev = polledPath ?: ""
                }
                cursor.close()
            }
        }
        Thread(runnable).start()
        // Completion handling, including running onDownloaded, is left to the receiver registered
        // for this download id.
        context?.registerReceiver(OnImageDownloadComplete(downloadId, onDownloaded), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        return path
    }

    fun getFileExtension(url: String?): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            // Get MIME type
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            return extension
        }
        return extension
    }

    fun findFilePathByName(context: Context, fileName: String): String? {
        val uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        // Matches DISPLAY_NAME exactly through a bound argument; among duplicates, DATE_ADDED DESC
        // makes the most recently added file win.
        val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(fileName)
        val sortOrder = "${MediaStore.MediaColumns.DATE_ADDED} DESC"

        context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                return cursor.getString(columnIndex)
            }
        }
        // Null when no row matches or the query returns no cursor.
        return null
    }

    /**
     * Formats a Unix epoch timestamp (seconds) into a human-readable date/time string.
     *
     * @param epochSeconds  Unix time in seconds (UTC).
     * @param context       Context used for string-resource look-ups and locale detection.
     * @return Formatted date string, prefixed with the today/yesterday label when it applies.
     */
    fun formatTimestamp(epochSeconds: Long, context: Context): String {
        val today = Calendar.getInstance()
        val postDate = Calendar.getInstance()
        // The label slots start empty; for other locales DayLabelCallback fills this same array,
        // so labels appear only if it has run before they are read below.
        val dateLabel = arrayOf("", "")
        if (PrefsStore.getLocale(context) == "en_GB") {
            dateLabel[0] = context.resources.getString(R.string.broadcast_today) + " "
            dateLabel[1] = context.resources.getString(R.string.broadcast_yesterday) + " "
        } else {
            Translator.getInstance()!!.load("broadcast", context, DayLabelCallback(dateLabel, context))
        }
        postDate.timeInMillis = epochSeconds * 1_000L
        // Fields are compared in the device's default time zone. Example: posted on the 15th and
        // viewed on the 16th of the same month gives the yesterday label plus HH:mm:ss; posted on
        // the 31st and viewed on the 1st uses the full format. Other years use a zero-padded day
        // (dd).
        val format = if (postDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (postDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                if (today.get(Calendar.DAY_OF_MONTH) == postDate.get(Calendar.DAY_OF_MONTH)) {
                    return StringBuilder()
                        .append(dateLabel[0])
                        .append(DateFormat.format("HH:mm:ss", postDate))
                        .toString()
                } else if (today.get(Calendar.DAY_OF_MONTH) - postDate.get(Calendar.DAY_OF_MONTH) == 1) {
                    return StringBuilder()
                        .append(dateLabel[1])
                        .append(DateFormat.format("HH:mm:ss", postDate))
                        .toString()
                } else {
                    "MMMM d yyyy, HH:mm:ss"
                }
            } else {
                "MMMM d yyyy, HH:mm:ss"
            }
        } else {
            "MMMM dd yyyy, HH:mm:ss"
        }
        return DateFormat.format(format, postDate).toString()
    }

    /**
     * Writes the translated today and yesterday labels, each followed by a space, into the array
     * it was given, which the caller reads.
     */
    private class DayLabelCallback(
        private val labels: Array<String>,
        private val ctx: Context
    ) : TranslationCallback {
        override fun onLoaded(messages: HashMap<String, String>) {
            labels[0] = Translator.getInstance()!!.translate("broadcast_today", ctx) + " "
            labels[1] = Translator.getInstance()!!.translate("broadcast_yesterday", ctx) + " "
        }
    }

    // Function to get the actual file path from the URI
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun getPathFromUri(context: Context, uri: Uri): String? {
        var resultPath: String? = null
        try {
            val docId = DocumentsContract.getDocumentId(uri)
            // Document ids have the form type:id, e.g. image:42 gives 42, matched against _ID of
            // external MediaStore files; an id without a colon throws inside the try.
            val split = docId.split(":")
            val id = split[1]
            val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
            val selection = MediaStore.Files.FileColumns._ID + "=?"
            val selectionArgs = arrayOf(id)
            val usb_list = context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                selectionArgs,
                null,
            )

            usb_list?.use {
                if (it.moveToFirst()) {
                    val columnIndex = it.getColumnIndex(projection[0])
                    resultPath = it.getString(columnIndex)
                }
                usb_list.close()
            }
        } catch (ex: Exception) {
            // Any failure is logged and the method returns null.
            ex.printStackTrace()
        }
        return resultPath
    }

    fun shareFile(url: String, fileName: String, ctx: Context) {
        val extension = this.getFileExtension(url = url)
        // The share intent is built once the download has completed.
        this.downloadImage(url, ctx, "$fileName.$extension") {
            val storage = Environment.getExternalStorageDirectory()
            val savedPath: String = storage.getPath() + File(Environment.DIRECTORY_PICTURES).absolutePath
            val file: File = File(savedPath + "${File.separator}${fileName}.$extension")
            val intent: Intent = Intent(Intent.ACTION_SEND)
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(ctx, "io.mytag.mytagio.dev.provider", file)
            val mime = getFileExtension(url = url)?.let {
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    it
                )
            }
            intent.setType(mime)
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI; the MIME
            // type comes from the URL extension and is null when the extension is unknown.
            intent.putExtra(Intent.EXTRA_STREAM, uri).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            ctx.startActivity(intent)

        }
    }
}
