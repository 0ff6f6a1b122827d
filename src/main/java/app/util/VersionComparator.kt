package app.util

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VersionComparator {

  /** Compares dotted version numbers part by part; a missing part counts as 0. */
  fun compare(version: String, other: String): Int {
    val a = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
    val b = other.split(".").map { it.trim().toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
      val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
      if (diff != 0) return diff
    }
    return 0
  }

  /** Makes a new, empty image file in the given folder for the camera to write. */
  fun createImageFile(directory: File?): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(Date())
    return File.createTempFile("JPEG_${timeStamp}_", ".jpg", directory)
  }
}
