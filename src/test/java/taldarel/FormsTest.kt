/*
 * A Robolectric test that opens the forms list from the menu and checks that its three titles come
 * in the order Goals, Health questionnaire, Waiver. It then taps the second form. The form
 * dialog's toolbar shows that title, and its WebView loads the server's page for form 1 with the
 * token sent as a Bearer header.
 */
package taldarel

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormsTest : AppTest() {

    @Test fun listOrdersUnsignedFirstAndTapOpensFormWithBearer() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(MainActivity.MENU_FORMS)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.forms_list_view)
        // The list loads asynchronously, so the test waits until all three rows are there.
        idleUntil { list.adapter?.itemCount == 3 }
        assertEquals(listOf("Goals", "Health questionnaire", "Waiver"),
            (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = (activity.supportFragmentManager.findFragmentByTag("form") as DialogFragment).requireView()
        assertEquals("Health questionnaire", form.findViewById<Toolbar>(R.id.toolbar).title)
        val webView = shadowOf(form.findViewById<WebView>(R.id.form_webview))
        assertEquals(server.url("pages/forms/1"), webView.lastLoadedUrl)
        assertEquals("Bearer token-2", webView.lastAdditionalHttpHeaders["Authorization"])
    }
}
