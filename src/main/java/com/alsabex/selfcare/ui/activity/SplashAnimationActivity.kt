/*
 * Shows a fullscreen intro carousel and then hands off to registration. onCreate sets up the
 * window, then puts in a slower overshooting scroller, then builds one IntroPage for each title in
 * the resource arrays and links the dot controller to the pager. The image id and title of each
 * page travel in a Bundle under IntroPage's keys and are read back when the page builds its view.
 * Tapping the button starts RegistrationActivity and finishes this one.
 */
package com.alsabex.selfcare.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Scroller
import android.widget.TextView

import com.alsabex.discover.R
import com.alsabex.discover.R.id as ViewIds
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.HorizontalPager
import com.alsabex.selfcare.ui.widget.PageView
import com.alsabex.selfcare.ui.widget.PagerController

class SplashAnimationActivity : BaseActivity() {
    private val tag: String = SplashAnimationActivity::class.java.simpleName
    /**
     * About 1.618. It sets both the overshoot tension and the scroll duration multiplier.
     */
    private val goldenRatio: Double = (1 + Math.sqrt(5.0)) / 2

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        // The AppCompat request, as the app's action bar is AppCompat's.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // Also a window setting, so it too comes before any content is set.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_animation)

        //Init the page scroller
        try {
            // Reads ViewPager's private fields by reflection. If either lookup or access fails,
            // the exception is dropped and the pager keeps its own scroller.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolator.isAccessible = true

            val scroller = SlowScroller(this, OvershootInterpolator(goldenRatio.toFloat()))
            // This swaps in the slower scroller on the pager found by the lazy property.
            mScroller.set(mHorizontalViewPager, scroller)
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }

        //Load page imageId and title array
        val introImageTypedArray = resources.obtainTypedArray(R.array.getstarted_images)
        val introTitleStringArray = resources.getStringArray(R.array.getstarted_titles)

        //Set the images and title per page
        introTitleStringArray.forEachIndexed { index, title ->
            mHorizontalViewPager.addPage(IntroPage(this, Bundle().apply {
                // This returns -1 when the image array has no resource at this index. The titles
                // array alone sets the page count.
                putInt(IntroPage.imageIdKey, introImageTypedArray.getResourceId(index, -1))
                putString(IntroPage.titleTextKey, title)
            }))
        }

        //Set up pager controller dots
        mHorizontalViewPager.pagerController = mHorizontalPagerController.apply {
            // Links the controller back to the pager, so each side refers to the other.
            pager = mHorizontalViewPager
            selectedDotColor = ContextCompat.getColor(this@SplashAnimationActivity, R.color.blue_dark)
            unSelectedDotColor = ContextCompat.getColor(this@SplashAnimationActivity, R.color.blue_translucent)
            dotRadius = 4
            dotSpacing = 10
        }

        // Selects the first page once all pages exist.
        mHorizontalViewPager.currentItem = 0

        //Set button listener
        btnGetStarted.setOnClickListener(GetStartedClickListener())
    }

    /**
     * These lazy lookups are first read in onCreate after setContentView. A lookup made before the
     * layout exists would be cached.
     */
    private val mHorizontalViewPager: HorizontalPager by lazy {
        findViewById<HorizontalPager>(ViewIds.horizontal_viewpager)
    }

    private val mHorizontalPagerController: PagerController by lazy {
        findViewById<PagerController>(ViewIds.horizontal_pager_controller)
    }

    private val btnGetStarted: TextView by lazy {
        findViewById<CustomTextView>(ViewIds.get_started_layout_button)
    }

    companion object {
        fun launchRegistration(activity: SplashAnimationActivity) {
            activity.startActivity(Intent(activity, RegistrationActivity::class.java))
            // Finishing means Back from registration will not return to the splash.
            activity.finish()
        }
    }

    private inner class GetStartedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            launchRegistration(this@SplashAnimationActivity)
        }
    }

    /**
     * Inner, so it can read the activity's goldenRatio.
     */
    inner class SlowScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Stretch the scroll duration by the golden ratio
            var _duration = duration
            // For example, 250 ms becomes 404 ms, because 404.5 is truncated.
            _duration = (_duration * goldenRatio).toInt()
            super.startScroll(startX, startY, dx, dy, _duration)
        }
    }

    class IntroPage(parent: Activity, bundle: Bundle) : PageView(parent, bundle) {
        override fun onCreateView(): ViewGroup? {
            // This needs an inflater already set on the PageView.
            val view = inflater!!.inflate(R.layout.fragment_splash_animation, null) as ViewGroup
            val introImageView = view.findViewById<ImageView>(ViewIds.intro_getstarted_image)
            val introTitleView = view.findViewById<CustomTextView>(ViewIds.intro_title_text)

            // This reads back the values stored under the keys set in onCreate.
            introImageView.setImageResource(bundle.getInt(imageIdKey))
            introTitleView.text = bundle.getString(titleTextKey)
            return view
        }

        companion object {
            val imageIdKey = "intro_image_id"
            val titleTextKey = "intro_title_text"
        }
    }
}
