// Stand-in for ImagePicker (com.github.dhaval2404): starts the system gallery (ACTION_GET_CONTENT
// with the mime types) or camera (ACTION_IMAGE_CAPTURE writing into saveDir through the app's
// FileProvider); the result goes to the caller's onActivityResult with its request code.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

class ImagePicker {
    companion object {
        fun with(activity: Activity) = Builder(activity)
    }

    class Builder(private val activity: Activity) {
        private var camera = false
        private var mimeTypes = emptyArray<String>()
        private var saveDir: File? = null

        // Cropping and resizing have no counterpart in the system intents: the image comes back
        // as the gallery or camera gives it.
        fun crop() = this

        fun maxResultSize(width: Int, height: Int) = this

        fun galleryOnly() = apply { camera = false }

        fun cameraOnly() = apply { camera = true }

        fun galleryMimeTypes(mimeTypes: Array<String>) = apply { this.mimeTypes = mimeTypes }

        fun saveDir(file: File) = apply { saveDir = file }

        fun start(requestCode: Int) {
            val intent = if (camera) {
                val dir = (saveDir ?: activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!).apply { mkdirs() }
                val photo = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photo))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } else {
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
