package com.cytedex.fmod.bean

/** One bundled sound pack, as its JSON asset holds it. */
class SoundBean {
    var sounds: List<SoundsBean> = listOf()

    class SoundsBean {
        var name: String = ""
    }
}
