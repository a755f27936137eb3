/*
 * Holds one row's view type, icon resource, title and changeable message.
 */
package app.permission

data class PermissionList(val viewType: Int, val image: Int, val title: String, var msg: String) {

}
