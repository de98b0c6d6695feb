/*
 * One game's entry, which IndexNavigator.onGameStarted receives. Its name holds only the enUS
 * field.
 */
package com.jaltavia.library.model

data class GameOptionData(
    val id: Int,
    val icon: String?,
    val sort: Int,
    val name: GameName?,
    val status: Int,
    val providerId: String?,
    val gameId: String?,
    val gameTypeId: String?,
    val mappingId: String?,
    val lang: String?,
    val returnUrl: String?,
    val updateTime: Long,
    val tag: String?
)

data class GameName(val enUS: String?)
