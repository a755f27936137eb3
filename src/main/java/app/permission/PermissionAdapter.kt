/*
 * Shows an array of PermissionList rows in a RecyclerView, with two row layouts picked by each
 * item's viewType. getItemViewType hands that value to onCreateViewHolder, which inflates a title
 * row for 1 and a permission row for any other value; onBindViewHolder then fills only permission
 * rows with icon, title and message, leaving title rows as inflated.
 */
package app.permission

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.amc.mphr1.mphrui.R

class PermissionAdapter(private val permissionLists: Array<PermissionList>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int) = permissionLists[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val permission = permissionLists[position]
        when (holder) {
            is PermissionViewHolder -> {
                holder.icon.setImageResource(permission.image)
                holder.titleView.text = permission.title
                holder.messageView.text = permission.msg
            }
            is TitleViewHolder -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any other viewType, for example 0 or 2, gets the permission-list layout.
        return if (viewType == 1) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.inflate_permission_title, parent, false)
            TitleViewHolder(view)

        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.inflate_permission_list, parent, false)
            PermissionViewHolder(view)
        }

    }

    override fun getItemCount(): Int {
        return permissionLists.size
    }
}
