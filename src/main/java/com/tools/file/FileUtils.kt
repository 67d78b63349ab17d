package com.tools.file

import java.io.File

object FileUtils {

    /**
     * True when the file exists and is not empty.
     */
    fun checkFile(file: File): Boolean = file.isFile && file.length() > 0
}
