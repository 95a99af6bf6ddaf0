package com.alsabex.selfcare.ui.signature

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.alsabex.discover.R

import java.io.File
import java.io.FileOutputStream

/**
 * Full-screen signature pad. Save writes the signature as a PNG file in the app's cache and
 * returns its uri as the result data; clear empties the pad; back leaves without a result.
 */
class SignatureActivity : AppCompatActivity() {

    internal lateinit var signatureView: SignatureView
    internal lateinit var saveButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        signatureView = findViewById(R.id.signature_pad)
        saveButton = findViewById(R.id.signature_save)
        findViewById<View>(R.id.signature_back).setOnClickListener(BackClickListener(this))
        findViewById<View>(R.id.signature_clear).setOnClickListener(ClearClickListener(this))
        saveButton.setOnClickListener(SaveClickListener(this))
        // Nothing to save until something is drawn.
        saveButton.isEnabled = false
        signatureView.setDrawListener(object : SignatureView.DrawListener {
            override fun onDrawn() {
                saveButton.isEnabled = true
            }
        })
    }

    companion object {

        @JvmStatic
        fun clearSignature(activity: SignatureActivity) {
            activity.signatureView.clear()
            activity.saveButton.isEnabled = false
        }

        @JvmStatic
        fun saveSignature(activity: SignatureActivity) {
            val bitmap = activity.signatureView.getBitmap()
            val file = File(activity.cacheDir, "signature_" + System.currentTimeMillis() + ".png")
            FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            activity.setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            activity.finish()
        }
    }
}
