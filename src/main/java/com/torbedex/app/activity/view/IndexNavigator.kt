/*
 * The actions the index screen takes for its pages and dialogs. ErrorDialog's retry calls
 * showPwa(true).
 */
package com.torbedex.app.activity.view

import com.jaltavia.library.model.GameOptionData

interface IndexNavigator {
    fun onGameStarted(gameData: GameOptionData)
    fun showError(code: Int)
    fun showPwa(fromError: Boolean = false)
    fun returnToPwa()
}
