/*
 * Shows one file full screen: a PDF gets a fixed icon, and any other file is loaded with Glide
 * from the path in the intent. The "filename" and "file" extras fill the public fields, and the
 * share and download listeners are given this activity. Swiping back through SwipeBackLayout and
 * tapping close both end in finish. Translations are loaded for non-English locales, and getLoader
 * builds a localised LoaderDialog on demand.
 */
package io.mytag.mytagio.broadCastService.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.api.PrefsStore
import app.media.MediaUtils
import app.join.ImageDownloadListener
import app.join.ImageShareListener
import app.join.NoOpSwipeBackListener
import app.translation.TranslationCallback
import app.translation.TranslationHost
import app.translation.Translator
import app.audit.ui.LoaderDialog
import io.mytag.mytagio.broadCastService.swipebacklib.SwipeBackLayout
import io.mytag.mytagio.dev.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Enlarged image view activity
 *
 */

class EnlargeImageActivity : Activity(), SwipeBackLayout.OnFinishListener, TranslationHost {
    lateinit var imageView: ImageView
    /**
     * Both fields start as empty strings but are overwritten in onCreate by getStringExtra, which
     * yields null when the extra is absent.
     */
    @JvmField var fileName: String? = ""
    @JvmField var filePath: String? = ""
    @JvmField val fileHelper = MediaUtils
    @JvmField var loader: LoaderDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set theme based on the preference
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.LightTheme)
        }

        setContentView(R.layout.activity_enlarge_image)
        if(PrefsStore.getLocale(this) == "")
            PrefsStore.setLocale(this, "en_GB")
        fileName = intent.getStringExtra("filename")
        filePath = intent.getStringExtra("file")
        val swipeBackLayout = findViewById<View>(R.id.swipe_layout) as SwipeBackLayout
        imageView = findViewById<ImageView>(R.id.image)!!;
        val shareImage = findViewById<ImageView>(R.id.imageView2)!!
        val downloadImage = findViewById<ImageView>(R.id.imageView)!!
        val closeImage = findViewById<ImageView>(R.id.imageView3)!!

        // Check if the file is a PDF
        if (fileHelper.getFileExtension(filePath)?.contains("pdf") == true) {
            // Set a default PDF thumbnail or icon
            imageView.setImageResource(R.drawable.ic_file_earmark_lock2)
        } else {
            // Use Glide to load and display the image
            val options = RequestOptions()
                .transform(RoundedCorners(5))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(imageView.width, imageView.height)

            // The default options (corner radius 5, full disk caching, sized to the view's current
            // width and height) apply to requests from this manager, including the load below.
            val requestManager = Glide.with(this)
            synchronized(requestManager) {
                requestManager.setDefaultRequestOptions(options)
            }
            // thumbnail(0.25f) first shows a quarter-size version of the same image while the full
            // image arrives.
            requestManager.load(filePath).thumbnail(0.25f).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)

        }


        // The activity is its own finish listener, so a completed swipe calls onFinish and closes
        // it; fling-to-close is turned off and pull events go to NoOpSwipeBackListener.
        swipeBackLayout.setOnFinishListener(this)
        swipeBackLayout.setEnableFlingBack(false)
        swipeBackLayout.setOnPullToBackListener(NoOpSwipeBackListener())

        shareImage.setOnClickListener(ImageShareListener(this)) // share image
        downloadImage.setOnClickListener(ImageDownloadListener(this))
        closeImage.setOnClickListener(CloseClickListener())

        if(PrefsStore.getLocale(this) != "en_GB")
            getTranslator().load("broadcast", this, object : TranslationCallback {
                override fun onLoaded(translations: HashMap<String, String>) {
                    updateTexts()
                }

            })
    }
    fun getTranslator() : Translator {
        return Translator.getInstance();
    }

    /**
     * Caches the dialog. For en_GB it is built at once; otherwise the common bundle is loaded and
     * this returns null until the callback builds the dialog, which nothing here shows
     * automatically.
     */
    fun getLoader(context: Context): LoaderDialog? {
        if(loader == null) {
            if(PrefsStore.getLocale(context).equals("en_GB"))
                loader = LoaderDialog(context, context.resources!!.getString(R.string.loader), context.resources!!.getString(R.string.loader_message))
            else {
                getTranslator().load("common", context, object: TranslationCallback {
                    override fun onLoaded(translations: HashMap<String, String>) {
                        val translator = getTranslator();
                        loader = LoaderDialog(context, translator.translate("loader", context), translator?.translate("loader_message", context));
                    }
                })
            }
        }
        return loader;
    }

    override fun showLoading() {

    }

    open fun updateTexts() {
        val translator = getTranslator();
    }

    override fun onTranslationsReady(translations: HashMap<String, String>) {
        updateTexts()
    }

    override fun onError(error: String) {

    }

    /**
     * swipe back to close the image
     */
    override fun onFinish() {
        finish();
    }

    inner class CloseClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            finish()
        }
    }
}
