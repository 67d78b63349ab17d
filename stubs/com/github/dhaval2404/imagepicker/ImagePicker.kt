// Stand-in for ImagePicker (com.github.dhaval2404): its picker activity asks the system gallery
// (ACTION_GET_CONTENT with the mime types) or camera (ACTION_IMAGE_CAPTURE writing into saveDir
// through the app's FileProvider) for an image, and answers the caller's request code with a file
// Uri of that image.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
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
            activity.startActivityForResult(Intent(activity, ImagePickerActivity::class.java)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes).putExtra(EXTRA_CAMERA, camera)
                .putExtra(EXTRA_SAVE_DIR, saveDir?.absolutePath), requestCode)
        }
    }
}

private const val EXTRA_CAMERA = "camera"
private const val EXTRA_SAVE_DIR = "saveDir"

class ImagePickerActivity : Activity() {
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = if (intent.getBooleanExtra(EXTRA_CAMERA, false)) {
            val dir = File(intent.getStringExtra(EXTRA_SAVE_DIR) ?: getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.path).apply { mkdirs() }
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg").also { photo = it }
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        }
        startActivityForResult(request, 1)
    }

    // The camera writes the photo itself; a gallery image is copied into the cache first.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val image = if (resultCode != RESULT_OK) null else photo?.takeIf { it.length() > 0 } ?: data?.data?.let { uri ->
            File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg").also { file ->
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }
        }
        if (image == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent().setData(Uri.fromFile(image)))
        finish()
    }
}
