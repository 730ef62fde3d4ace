/*
 * Shows an assessment's web page in a WebView, either as a full-screen dialog or embedded under
 * the activity's action bar, and loads it with a bearer token header. The native date button lists
 * the view model's record sheets and tells the page to switch sheet through JavaScript, and the
 * Save button asks the page to save. The page answers through the "androidApp" bridge with JSON
 * messages, which JSObject routes to formSaved or recordVideo and from there back to the view
 * model. The view model and the sheet list are read from the coordinator once, in onCreate, and
 * every later step uses them.
 */
package taldarel.application.assessments.detail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.taldarel.ptd.R
import taldarel.App
import taldarel.coordinators.AssessmentsCoordinator
import taldarel.model.RecordSheet
import taldarel.model.WebviewAssessmentResponse
import taldarel.shared.ui.LoadingOverlay
import taldarel.store.JWTToken

class AssessmentFragment(modal: Boolean = false) : DialogFragment() {
    init {
        // Kept in the arguments, which the system hands back when it re-creates the fragment
        arguments = Bundle().apply { putBoolean(MODAL, modal) }
    }

    /**
     * Read from the arguments on each access. newInstance replaces the arguments with an empty
     * Bundle, so getBoolean falls back to false there and the fragment is not modal.
     */
    val modal: Boolean
        get() = requireArguments().getBoolean(MODAL)

    private lateinit var viewModel: AssessmentViewModel
    private lateinit var webview: WebView
    private lateinit var loadingSpinner: LoadingOverlay

    private lateinit var dateSelect: Button
    private lateinit var instructions: ImageButton
    private lateinit var attachments: ImageButton

    private lateinit var save: Button

    private var sheets: List<RecordSheet> = emptyList()
    /**
     * The setter relabels the date button, preferring dated_string, then name, then an empty
     * string. dateSelect must already be found and the index must be inside sheets, so sheets must
     * not be empty. The first assignment picks the last sheet, so with three sheets the start
     * index is 2.
     */
    private var selectedSheet = 0
        set(value) {
            field = value
            dateSelect.text = sheets[selectedSheet].dated_string ?: sheets[selectedSheet].name ?: ""
        }
    /**
     * Holds the dialog's pending choice, starting at the shown sheet, so Cancel leaves
     * selectedSheet and the page untouched; only OK copies it across.
     */
    private var selectedSheetDialogHolder = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken once: later changes to the view model's list are not seen, and only formSaved
        // replaces sheets.
        viewModel = AssessmentsCoordinator.assessmentViewModel
        sheets = viewModel.item.record_sheets

        if (this.modal) {
            // Must run here, before the dialog is built, for the full-screen theme to apply.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_assessment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (this.modal) {
            // The modal layout shows its own toolbar. Navigation closes the dialog, and the menu
            // listener takes every item without acting on it.
            val appBar = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            appBar.visibility = View.VISIBLE
            requireView().findViewById<Toolbar>(R.id.toolbar).title = viewModel.item.name
            requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
            requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
                true
            }
        } else {
            // Set title bar
            (activity as AppCompatActivity).supportActionBar?.title = viewModel.item.name
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
            (activity as AppCompatActivity).supportActionBar?.show()
            // Needed so the Up arrow reaches onOptionsItemSelected.
            setHasOptionsMenu(true)

            val appBar = requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            appBar.visibility = View.GONE
        }


        loadingSpinner = requireView().findViewById<LoadingOverlay>(R.id.loadingOverlay)

        // Register button callbacks
        dateSelect = requireView().findViewById<Button>(R.id.assessment_date_select)
        instructions = requireView().findViewById<ImageButton>(R.id.assessment_instructions)
        attachments = requireView().findViewById<ImageButton>(R.id.assessment_attachments)

        dateSelect.setOnClickListener {
            displayDateSelect()
        }
        instructions.setOnClickListener {
            viewModel.didSelectInstructions()
        }
        attachments.setOnClickListener {
            viewModel.didSelectAttachments()
        }

        // Save button
        save = requireView().findViewById<Button>(R.id.form_save)
        // Hidden until onPageFinished, so the page's save API cannot be called before the page
        // exists.
        save.visibility = View.GONE
        save.setOnClickListener {
            // The button stays disabled and the spinner stays up until formSaved runs. The
            // evaluateJavascript callback only logs the return value, and the real outcome arrives
            // later through postMessage.
            save.isEnabled = false
            loadingSpinner.visibility = View.VISIBLE
            webview.evaluateJavascript("PTD.appAPI.saveRecordSheet()", { s ->
                Log.i("Assessment", s)
            })
        }

        // Set initial sheet
        selectedSheet = sheets.size - 1

        // Create WebView javascript bridge
        val js = JSObject(this)

        // Load webpage
        val url = viewModel.item.url

        webview = requireView().findViewById<WebView>(R.id.assessment_webview)
        webview.webViewClient = object : WebViewClient() {
            // Only when a load finishes does the page become visible, the spinner hide and Save
            // appear.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.visibility = View.VISIBLE
                loadingSpinner.visibility = View.INVISIBLE
                save.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Log.e("PTD error", error.toString())
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.e("PTD http error", errorResponse!!.reasonPhrase)
            }
        }
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        // Exposes JSObject to page scripts as window.androidApp. Only its @JavascriptInterface
        // methods can be called.
        webview.addJavascriptInterface(js, "androidApp")
        webview.visibility = View.INVISIBLE

        loadingSpinner.visibility = View.VISIBLE


        // The token is read when the page loads, so a token that changes later is not sent again
        // here.
        val header = "Bearer ${JWTToken(App.appContext).token}"
        // Load webpage with auth header
        val myHeaders: HashMap<String, String> = HashMap<String, String>().apply {
            put("Authorization", header)
        }
        // The extra header is applied to this load request.
        webview.loadUrl(url, myHeaders)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up behaves like the back button.
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun displayDateSelect() {
        val builder = AlertDialog.Builder(requireContext())
        // The list prefers name over dated_string, the reverse of the button label's order.
        val items = sheets.map { s -> s.name ?: s.dated_string }.toTypedArray()
        // Resets the pending choice to the shown sheet each time the dialog opens.
        selectedSheetDialogHolder = selectedSheet

        builder.setSingleChoiceItems(
            items,
            selectedSheet
        ) { _, which ->
            // Selected option
            selectedSheetDialogHolder = which
        }

        // OK commits the pending index, which relabels the button, and then moves the page to that
        // sheet.
        builder.setPositiveButton("OK") { _, _ ->
            // Set View
            selectedSheet = selectedSheetDialogHolder
            // Change record sheet in web view
            updateRecordSheet()
        }

        builder.setNegativeButton("Cancel", null)

        val dialog = builder.create()
        dialog.show()
    }

    private fun updateRecordSheet() {
        val sheet = sheets[selectedSheet]
        // The id goes straight into the script, so a sheet with id 42 runs
        // PTD.appAPI.changeRecordSheet(42).
        val js = "PTD.appAPI.changeRecordSheet(${sheet.id})"
        webview.evaluateJavascript(js, { _ -> })
    }

    fun formSaved(saved: Boolean, sheets: List<RecordSheet>) {
        // Perform on UI thread
        activity?.runOnUiThread(Runnable {
            save.isEnabled = true
            loadingSpinner.visibility = View.INVISIBLE
            if (!saved) {
                Toast.makeText(requireContext(), "The record sheet could not be saved", Toast.LENGTH_LONG).show()
            }

            // A reply without sheets keeps the ones shown. Index 0 is the first entry of the list
            // the page sent back, unlike the initial choice, which is the last sheet.
            if (sheets.isEmpty()) return@Runnable
            this.sheets = sheets
            this.selectedSheet = 0
        })
    }

    /**
     * A message is acted on only when it has both sheetId and testId. Otherwise it is dropped
     * without feedback.
     */
    fun recordVideo(data: WebviewAssessmentResponse) {

        val sheetId = data.sheetId ?: return
        if (data.testId != null) {
            // Record test
            viewModel.didSelectVideo(data.testId, sheetId)
        }
    }

    companion object {
        private const val MODAL = "modal"

        @JvmStatic
        fun newInstance() =
            AssessmentFragment().apply {
                // Overwrites the Bundle set in init, so modal reads false.
                arguments = Bundle()
            }
    }

    @Suppress("UNUSED_PARAMETER")
    // Note, this JS bridge exist on a background thread.
    class JSObject(val parent: AssessmentFragment) {
        /**
         * Each message is JSON parsed into WebviewAssessmentResponse. Only the "sheetSaved" and
         * "recordVideo" events are handled, and any other event is ignored. A saved value of null
         * counts as a failure. Missing sheets become an empty list, which formSaved treats as
         * keeping the current ones.
         */
        @JavascriptInterface
        fun postMessage(message: String) {
            Log.i("Assessment", message)
            val gson = Gson()
            val response = gson.fromJson(message, WebviewAssessmentResponse::class.java)

            if (response.event == "sheetSaved") {
                if (response.saved == true) {
                    parent.formSaved(true, response.sheets ?: emptyList())
                } else {
                    // Display error
                    parent.formSaved(false, response.sheets ?: emptyList())
                }
            } else if (response.event == "recordVideo") {
                parent.recordVideo(response)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (this.modal) {
            // Done in onStart, because the dialog window exists by then, so the modal fills the
            // screen and uses the slide animation.
            dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
        }
    }
}
