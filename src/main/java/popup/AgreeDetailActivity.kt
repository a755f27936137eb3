package popup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.amc.mphr1.mphrui.R

/**
 * The text of one carrier term. Agreeing returns the item's "index" (as a string) to the caller,
 * which hands it to AgreeBottomPopup.setSelectedIndex.
 */
class AgreeDetailActivity : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.layout_agree_detail)
    findViewById<TextView>(R.id.agree_detail_title)!!.text = intent.getStringExtra("title")
    findViewById<TextView>(R.id.agree_detail_contents)!!.text =
      HtmlCompat.fromHtml(intent.getStringExtra("contents").orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    findViewById<TextView>(R.id.agree_detail_agree_button)!!.setOnClickListener {
      // The index goes back as the same string it came in as; the caller must parse it.
      setResult(RESULT_OK, Intent().putExtra("index", intent.getStringExtra("index")))
      finish()
    }
  }
}
