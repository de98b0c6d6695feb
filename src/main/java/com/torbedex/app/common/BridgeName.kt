package com.torbedex.app.common

// The handler names the page calls through the bridge.
@Suppress("EnumEntryName")
enum class BridgeName {
    getAuth,
    saveAuth,
    resetAuth,
    lockPortrait,
    clearCache,
    openUrl,
    pushEvents,
    sentTags,
    uidSite,
    badgeNumber,
    updateAppStorage
}
