/*
 * Stream-to-file copy helpers: each copies every byte, then closes both the input stream and the
 * file's output stream, even on error.
 */
package cz.jalmevel.et_importer.util

import java.io.File
import java.io.InputStream

fun InputStream.toFile(file: File) {
    use { input ->
        file.outputStream().use { output ->
            input.copyTo(output)
        }
    }
}

fun File.copyInputStreamToFile(inputStream: InputStream) {
    return inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
            return
        }
    }
}
