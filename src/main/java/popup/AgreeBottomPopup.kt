package popup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.amc.mphr1.mphrui.R
import com.melvirio.mcare.lib.telecom.agree.network.TelecomeBody
import com.melvirio.network.base.RemoteErrorHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import telecom.agree.LHErrorMagRes
import telecom.agree.TelecomeAgreeRepository

/**
 * The carrier-terms sheet of the phone ID check. It loads the carrier's terms from the terms server,
 * shows each with a checkbox and a button that opens its text (AgreeDetailActivity, whose agreement
 * comes back to the activity as result 1818 with the item's "index", then setSelectedIndex), and runs
 * onAgreed when the user confirms; confirming needs every required item checked.
 */
class AgreeBottomPopup(
  private val activity: Activity,
  private val telecomName: String,
  baseUrl: String,
  private val onAgreed: Runnable
) {
  private val repository = TelecomeAgreeRepository(activity, baseUrl)
  private val dialog = Dialog(activity)
  /**
   * Cancelled when the dialog closes, so a late terms reply never touches the closed sheet.
   */
  private val scope = MainScope()
  private val checks = ArrayList<CheckBox>()
  private var terms: List<TelecomeBody> = emptyList()
  /**
   * Set in show(). updateConfirm must not run before it.
   */
  private lateinit var confirm: Button

  fun show() {
    val view = activity.layoutInflater.inflate(R.layout.layout_agree_bottom_popup, null)
    view.findViewById<TextView>(R.id.agree_popup_title)!!.text = activity.getString(R.string.agree_popup_title, telecomName)
    confirm = view.findViewById(R.id.agree_popup_confirm_button)!!
    // Stays off until the terms load and every required item is checked.
    confirm.isEnabled = false
    confirm.setOnClickListener {
      dialog.dismiss()
      onAgreed.run()
    }
    dialog.setContentView(view)
    // Any dismiss (confirm, load error or back) stops the loading coroutine.
    dialog.setOnDismissListener { scope.cancel() }
    dialog.show()
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    dialog.window?.setGravity(Gravity.BOTTOM)

    scope.launch {
      val response = repository.fetchTelecomeAgree(telecomName, object : RemoteErrorHandler {
        override fun onError(error: LHErrorMagRes?, cause: Throwable?) {
          Toast.makeText(activity, R.string.agree_load_error, Toast.LENGTH_SHORT).show()
          // Dismissing also cancels the scope, which ends this coroutine.
          dialog.dismiss()
        }
      })
      // Sorted by order, so a position here matches checks and the index the detail screen sends
      // back. A null reply leaves the sheet empty and confirm off.
      terms = response?.body()?.body?.sortedBy { it.order } ?: return@launch
      val items = view.findViewById<LinearLayout>(R.id.agree_popup_items)!!
      // Items are added in sorted order, so checks[i] belongs to terms[i].
      terms.forEachIndexed { index, term -> items.addView(itemView(items, index, term)) }
      updateConfirm()
    }
  }

  /**
   * Checks an item, after the user agreed to it on its detail screen.
   */
  fun setSelectedIndex(index: Int) {
    // An index out of range, or one that comes before the items load, is ignored.
    checks.getOrNull(index)?.isChecked = true
  }

  private fun itemView(parent: ViewGroup, index: Int, term: TelecomeBody): View {
    val item = activity.layoutInflater.inflate(R.layout.layout_agree_item, parent, false)
    val check = item.findViewById<CheckBox>(R.id.agree_item_check)!!
    check.text = activity.getString(if (term.required) R.string.agree_required else R.string.agree_optional, term.name)
    check.setOnCheckedChangeListener { _, _ -> updateConfirm() }
    checks.add(check)
    item.findViewById<View>(R.id.agree_item_detail_button)!!.setOnClickListener {
      val intent = Intent(activity, AgreeDetailActivity::class.java)
        .putExtra("index", index.toString())
        .putExtra("title", term.name)
        .putExtra("contents", term.contents)
      // The activity matches 1818 to send the result on to setSelectedIndex.
      activity.startActivityForResult(intent, 1818)
    }
    return item
  }

  private fun updateConfirm() {
    // Example: terms [required, optional] need only checks[0]. An empty list keeps confirm off.
    confirm.isEnabled = terms.isNotEmpty() && terms.indices.all { !terms[it].required || checks[it].isChecked }
  }
}
