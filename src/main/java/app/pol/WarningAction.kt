package app.pol

import app.translation.TranslationCallback
import app.translation.Translator
import io.mytag.mytagio.polModule.POLEndActivity

/**
 * Shows one of the end-shift warnings once the "pol" translations are loaded: 0 is
 * pol_network_warning, 1 pol_warning and any other value pol_error_warning.
 */
class WarningAction(private val index: Int, private val activity: POLEndActivity) : TranslationCallback {

    override fun onLoaded(translations: HashMap<String, String>?) {
        val key = when (index) {
            0 -> "pol_network_warning"
            1 -> "pol_warning"
            else -> "pol_error_warning"
        }
        activity.showSnackbar(Translator.getInstance().translate(key, activity.applicationContext))
    }
}
