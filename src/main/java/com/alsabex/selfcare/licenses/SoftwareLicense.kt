/*
 * Builds the text shown for one library's license. It joins the library name and the link, each
 * followed by a blank line, then appends the license body read from the raw resource that the
 * License entry names.
 */
package com.alsabex.selfcare.licenses

import android.content.Context

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Value object holding details for the module software licenses.
 */
data class SoftwareLicense(private val license: License,
                           private val libraryName: String,
                           private val libraryLink: String) {

    fun loadFullText(context: Context): String {
        val stringBuilder = StringBuilder()

        stringBuilder.append(libraryName)
        stringBuilder.append('\n').append('\n')
        stringBuilder.append(libraryLink)
        stringBuilder.append('\n').append('\n')

        val inputStream = context.resources.openRawResource(license.licenseResId)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        // readLine strips line endings, so each line gets a '\n' added back and the result always
        // ends with a newline, even when the resource does not.
        var line = bufferedReader.readLine()
        while (line != null) {
            stringBuilder.append(line)
            stringBuilder.append('\n')
            line = bufferedReader.readLine()
        }
        bufferedReader.close()
        return stringBuilder.toString()
    }
}
