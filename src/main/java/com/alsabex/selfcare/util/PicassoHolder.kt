/*
 * Holds one Picasso instance and a shared circle-crop transformation. The instance is built on
 * first access to the object from the application context, with an OkHttp-backed downloader.
 * AmApplication must already provide its context by then.
 */
package com.alsabex.selfcare.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.alsabex.selfcare.AmApplication
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import okhttp3.OkHttpClient

object PicassoHolder {

    private val httpClient = OkHttpClient()
    /**
     * The application context is used so the long-lived instance holds no reference to a
     * shorter-lived context.
     */
    private val picasso: Picasso = Picasso.Builder(AmApplication.getAppContext().applicationContext)
            .downloader(OkHttp3Downloader(httpClient))
            .build()

    // Crops the image to a centred square and draws it as a circle.
    @JvmStatic
    val circleTransformation: Transformation = object : Transformation {

        // These offsets are read by key and are not written per image, so the key is the same for
        // every image.
        private var offsetX: Int = 0
        private var offsetY: Int = 0

        override fun transform(source: Bitmap): Bitmap {
            // The crop takes a centred square. For example, a 300×200 source gives size 200,
            // offsetX 50 and offsetY 0.
            val size: Int = Math.min(source.width, source.height)
            val offsetX = (source.width - size) / 2
            val offsetY = (source.height - size) / 2

            val squaredBitmap: Bitmap = Bitmap.createBitmap(source, offsetX, offsetY, size, size);
            // createBitmap may return the source itself when no crop is needed. Only a separate
            // copy allows the source to be recycled here.
            if (squaredBitmap != source) {
                source.recycle();
            }

            val bitmap: Bitmap = Bitmap.createBitmap(size, size, source.config);

            val canvas = Canvas(bitmap);
            val paint = Paint();
            val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.shader = shader;
            paint.isAntiAlias = true;

            val radius: Float = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            // The circle is already drawn into the new bitmap, so the intermediate square is no
            // longer needed.
            squaredBitmap.recycle()
            return bitmap
        }

        override fun key(): String = "circle(x=$offsetX,y=$offsetY)"
    }

    @JvmStatic
    fun getPicasso(): Picasso = picasso
}
