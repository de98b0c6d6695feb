// Stand-in for the update dialog library's update config (model.UpdateConfig): the fields UpdateApp sets.
package model

class UpdateConfig {
    var force: Boolean = false
    var showNotification: Boolean = false
}
