/*
 * Shows a native ad inside a FrameLayout that stays hidden until an ad has loaded. The constructor
 * reads the ad size, the ad id and an optional load-at-start flag from XML attributes. loadAds
 * creates an AdmobNativeAd with this view as its listener. onAdLoaded swaps in the ad's view and
 * shows the layout. onAdLoadError posts loadTask to try again 40 seconds later.
 */
package com.telritra.core.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.telritra.core.R

/**
 * A view that loads a native ad and shows it once it has loaded.
 */
class FbAdsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnAdListener {

    private var myNativeAd: MyNativeAd? = null
    /**
     * Retry runnable posted by onAdLoadError; it reloads only while isAdShowing is true.
     */
    private val loadTask = object : Runnable {
        override fun run() {
            if (isAdShowing) {
                loadAds()
            }
        }
    }

    private var isAdShowing = true

    private var admobSize = 0
    private var admobAdId: String? = null

    init {
        val initLoadAds: Boolean
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FbAdsView)

            if (typedArray.hasValue(R.styleable.FbAdsView_admob_ad_size)) {
                admobSize = typedArray.getInt(R.styleable.FbAdsView_admob_ad_size, 0)
            }

            if (typedArray.hasValue(R.styleable.FbAdsView_admob_ad_id)) {
                admobAdId = typedArray.getString(R.styleable.FbAdsView_admob_ad_id)
            }

            initLoadAds = if (typedArray.hasValue(R.styleable.FbAdsView_initLoadAds)) {
                typedArray.getBoolean(R.styleable.FbAdsView_initLoadAds, false)
            } else {
                false
            }
            typedArray.recycle()
        } else {
            initLoadAds = false
        }

        // Starts hidden so that no empty space shows before onAdLoaded runs.
        visibility = View.GONE
        if (initLoadAds) {
            loadAds()
        }
    }

    override fun onAdLoaded() {
        visibility = View.VISIBLE
        // Clears any earlier ad view so repeated loads replace the content rather than stacking
        // views.
        removeAllViews()
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(myNativeAd?.createView(context, this), params)
    }

    override fun onAdLoadError(errorMsg: String) {
        // retry loading after a delay
        postDelayed(loadTask, 40000)
    }

    /**
     * load ads with selected size
     */
    fun loadAds() {
        // Detaches the previous ad from this listener, so late callbacks from the replaced ad
        // cannot change this view.
        myNativeAd?.setAdListener(null)

        //admob
        val admobAdId = this.admobAdId
        // Without an admob_ad_id attribute nothing is loaded, and the view stays gone.
        if (admobAdId != null) {
            myNativeAd = AdmobNativeAd(admobSize, admobAdId, context)
            myNativeAd?.setAdListener(this)
            myNativeAd?.load(context)
        }
    }
}
