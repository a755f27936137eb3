/*
 * Wraps a title row's view; it exposes nothing for binding.
 */
package app.permission

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
