/*
 * Shows a form's page full-screen. The toolbar carries the form's name and a close button, and a
 * WebView loads the form's url with a bearer token in the Authorization header. The token is read
 * from JWTToken through App.appContext, which App sets in onCreate. The window is stretched and
 * animated in onStart, as in the trainer profile dialog.
 */
package taldarel.application.forms.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.taldarel.ptd.R
import taldarel.App
import taldarel.store.JWTToken

/**
 * Full-screen dialog loading the form's page.
 */
class FormFragment(private val viewModel: FormViewModel) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = viewModel.item.name
            setNavigationOnClickListener { dismiss() }
        }
        view.findViewById<WebView>(R.id.form_webview).apply {
            // With a plain WebViewClient, links the page opens load inside this WebView instead of
            // leaving the app.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Extra headers go only with this first request, so later navigations and subresources
            // are sent without the Authorization header.
            loadUrl(viewModel.item.url, mapOf("Authorization" to "Bearer ${JWTToken(App.appContext).token}"))
        }
    }

    override fun onStart() {
        super.onStart()
        // Sized here because the dialog window exists only from onStart on.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
    }
}
