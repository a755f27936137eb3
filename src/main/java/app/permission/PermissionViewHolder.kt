/*
 * Looks up the icon, title and message views once per inflated permission row, so
 * PermissionAdapter can bind each item without repeated findViewById calls.
 */
package app.permission

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amc.mphr1.mphrui.R

class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivPermission)
    val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    val messageView: TextView = itemView.findViewById(R.id.tvMessage)
}
