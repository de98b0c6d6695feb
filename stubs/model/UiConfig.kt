// Stand-in for the update dialog library's UI config (model.UiConfig): the fields UpdateApp sets.
package model

class UiConfig {
    var uiType: String = ""
    var updateLogoImgRes: Int? = null
    var updateBtnBgRes: Int? = null
    var updateBtnText: String = ""
    var titleTextColor: Int? = null
    var titleTextSize: Float? = null
    var contentTextColor: Int? = null
    var downloadingToastText: String = ""
    var downloadingBtnText: String = ""
    var downloadFailText: String = ""
}
