/*
 * Downloads an APK over HTTP into memory and reports whole-percent progress while reading. When
 * the download ends it hands the complete bytes to apkBinaryData, and any failure is reported to
 * that same callback as an empty array.
 */
package net.dramezo.installer.service.task

import android.util.Log

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadAppTask(
    val packageName: String,
    val apkUrl: String,
    val progress: Int.() -> Unit,
    val apkBinaryData: ByteArray.() -> Unit
    ): ServiceTask {

    /**
     * Last reported percent; it starts at 0, so progress is first invoked when the percent rises
     * above 0.
     */
    private var progressPercent: Int = 0;

    override fun execute() {
        try {
            Log.i(TAG, "Downloading app: $apkUrl")
            val apkDownloadClient = OkHttpClient()
            val request = Request.Builder().url(apkUrl)
                .header("Vimu-Installer", "apk-download")
                .get()
                .build()
            val response = apkDownloadClient.newCall(request).execute()
            if (response.code == 200) {
                val fileLength = response.body!!.contentLength()
                Log.i(TAG, "File length: $fileLength")
                // The whole body is collected in memory, since the result is handed over as one
                // byte array.
                val input: InputStream = BufferedInputStream(response.body!!.byteStream())
                val outputStream = ByteArrayOutputStream()
                val data = ByteArray(0x19000)
                var total: Long = 0
                while (true) {
                    val count = input.read(data)
                    if (count == -1) {
                        break
                    }
                    total += count.toLong()
                    outputStream.write(data, 0, count)
                    // Integer percent of the bytes read so far; for example, 512 of 2048 bytes
                    // gives 25. The callback fires only when this value changes, not on every
                    // read.
                    val percent = (total * 100 / fileLength).toInt()
                    if (percent != progressPercent) {
                        progressPercent = percent
                        progress.invoke(percent)
                    }
                }
                val result = outputStream.toByteArray()
                Log.i(TAG, "Downloaded ${result.size} bytes")
                apkBinaryData.invoke(result)
            } else {
                // A non-200 status is not thrown; it is reported like any other failure, with an
                // empty array.
                Log.e(TAG, "Error downloading app: ${response.code}")
                apkBinaryData.invoke(ByteArray(0))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error downloading app", e)
            apkBinaryData.invoke(ByteArray(0))
        }
    }

    companion object {
        const val TAG = "DownloadAppTask"
    }
}
