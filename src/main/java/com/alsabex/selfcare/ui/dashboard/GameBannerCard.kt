/*
 * Full-width dashboard card showing a tappable game banner image, stretched to screen width while
 * keeping its aspect ratio. bindView first tries a previously downloaded file recorded in user
 * preferences and shows it at once. Otherwise it starts a download of the image URL into a hidden
 * temp folder on external storage. The download callback stores the new path, clears the changed
 * flag and later loads the bitmap with an expand animation. A failed download is passed on to the
 * listener given at construction.
 */
package com.alsabex.selfcare.ui.dashboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.alsabex.api.model.account.GameBannerModel
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator2
import com.alsabex.selfcare.util.ImageDownloadTask
import com.alsabex.selfcare.util.ViewUtils
import java.io.File

class GameBannerCard(
    private val context: Context, private val gameBanner: GameBannerModel?,
    private val imageListener: SpecialEventCard.OnImageFailedListener
) : DashboardCard(context) {

    private lateinit var deeplinkContainer: DeeplinkNavigator.NavigationHost;
    private lateinit var cardView: View

    override fun bindView(view: View) {
        cardView = view
        // A resource id of 0 removes the holder's card background, so only the banner image fills
        // the card.
        cardHolder.cardView.setBackgroundResource(0)

        // deeplinkContainer stays uninitialised when the context is not a NavigationHost, and a
        // click then opens only links outside the app.
        if (context is DeeplinkNavigator.NavigationHost) {
            deeplinkContainer = context as DeeplinkNavigator.NavigationHost
        }

        val imageUrl = gameBanner?.imageUrl
        val deeplink = gameBanner?.deeplink

        // The click listener is attached before any image loads, so a tap works even while a
        // download is still pending; a null deeplink is handed to the navigator as is.
        cardView.findViewById<ImageView>(R.id.game_banner)?.setOnClickListener(DeeplinkClickListener(deeplink))

        val userPreferences = UserPreferences.getInstance()
        val imagePath = userPreferences.gameBannerImageUrl
        val isGameImageChanged = userPreferences.isGameBannerImageChanged

        var uri: Uri? = null
        // The cached file is reused only when a path is stored, the changed flag is clear and the
        // file still exists. If any check fails, uri stays null and a download is attempted.
        if (!TextUtils.isEmpty(imagePath) && !isGameImageChanged) {
            val imageFile = File(imagePath);
            if (imageFile.exists()) {
                uri = Uri.fromFile(imageFile);
            }
        }
        if (uri == null) {
            // If we don't have the image we download from URL
            if (imageUrl != null) {
                val dir: File
                // Every download targets the same fixed file name in this folder.
                dir = File(Environment.getExternalStorageDirectory(), "/Circles/Images/.temp")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val outFile = File(dir, "event_game_banner_image.jpg")
                val dl = ImageDownloadTask(imageUrl, outFile, context, ImageCallback(userPreferences))
                dl.execute()
            }
        } else {
            // An image from the cache is shown without the expand animation, unlike an image that
            // has just been downloaded.
            loadBitmap(imagePath, false);
        }
    }

    private fun loadBitmap(imagePath: String?, animate: Boolean) {
        if (imagePath == null) {
            return
        }

        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        // A file that cannot be decoded yields null, and the image view is left untouched.
        val bitmap = BitmapFactory.decodeFile(imagePath, options) ?: return
        val width = ViewUtils.getScreenWidth(context)
        // The height keeps the bitmap's aspect ratio at full screen width. For example, a 1080 px
        // screen and a 1200 x 600 bitmap give a ratio of 2.0 and a height of 540.
        val screenHeight = (width / (bitmap.width / bitmap.height.toFloat())).toInt();

        val layoutParams = cardView.findViewById<ImageView>(R.id.game_banner).layoutParams
        layoutParams.height = screenHeight
        cardView.findViewById<ImageView>(R.id.game_banner).layoutParams = layoutParams
        cardView.findViewById<ImageView>(R.id.game_banner).setImageBitmap(bitmap)

        if (animate) {
            expandView(cardView, cardView)
        }
    }

    override fun bindData(model: BaseDataModel?) {
    }

    override fun isFullWidth(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.game_banner_cardview_layout
    }

    override fun getTitle(): String {
        return ""
    }

    override fun isEditable(): Boolean {
        return false
    }

    internal inner class DeeplinkClickListener(private val deeplink: String?) : View.OnClickListener {

        override fun onClick(view: View) {
            // The isInitialized check avoids reading the lateinit field when bindView found no
            // NavigationHost; null is passed as the host instead.
            val host = if (this@GameBannerCard::deeplinkContainer.isInitialized) deeplinkContainer else null
            DeeplinkNavigator2.open(context, host, deeplink)
        }
    }

    internal inner class ImageCallback(private val userPreferences: UserPreferences) :
        ImageDownloadTask.DownloadListener {

        override fun onDownloaded(imageUri: Uri) {
            val filePath = imageUri.path
            // Without a usable path nothing is stored or shown, and the failure listener is not
            // called either.
            if (TextUtils.isEmpty(filePath)) {
                return
            }

            // So the path is correct, store it in the preference
            userPreferences.gameBannerImageUrl = filePath
            userPreferences.clearGameBannerImageChanged()
            // The reload is posted 1300 ms later through the card view, so loadBitmap runs on the
            // view's UI thread rather than inside the callback.
            cardView?.postDelayed(ReloadRunnable(filePath), 1300)
        }

        override fun onFailed() {
            imageListener.onImageFailed()
        }

        /**
         * Loads the downloaded bitmap once the delay has passed.
         */
        internal inner class ReloadRunnable(private val path: String?) : Runnable {

            override fun run() {
                loadBitmap(path, true)
            }
        }
    }
}
