package com.jaltavia.library.constants

// Stored by name in file_model.provider (see FileDao_Impl): keep names and order in step with its mapping.
enum class GameProvider {
    NONE, PWA, IMAGES, KP, AMB, CQ9, FC, HABA, JDB, JDB_SPRIBE, JDB_GTF, MG, UPG, PG, RT, SLOTXO, JILI, SG,
    ICG, RSG, KA, EPICWIN, GPS, AMBSLOT, PP, KALAMBA, SEXY_RT, SEXY_SEXYBCRT, SEXY_VENUS, SEXY_KINGMAKER, RICH88,
    PS, MP, V8, I8, T9, AVATARUX, YGG_RELAX, YGG_YG, YGG_EVO, YGG_NLC, YGG_PNG, SKYWIND, YB, DS88, BONG, EVO,
    AMBGAMING, TGG, T1GAMES, HS, YGR, SPINIX, HG5, HRG, BTI, BETBY, THREESING, WE, DBG, TITO, BNG_BNG,
    LUCKYSPORT, NINEWICKET, BIGPOT, VD_ASTAR, VD_SEXY, VD_MOTIVATION, VD_MGPG, VD_SKYWIND, VD_FC, VD_ONLY_PLAY,
    VD_BTI, VD_JDB, VD_DBC, VD_HRG, SBO_SBO;

    // Key of the provider in the page's data; PWA's id is set to the pool version in use.
    var id: String = name

    companion object {
        fun fromId(id: String?): GameProvider = values().find { it.id == id } ?: NONE
    }
}
