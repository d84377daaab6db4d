/*
 * Events a player reports: a new track, completion, pause and resume.
 */
package com.valrobex.gouyu.service

import com.valrobex.gouyu.bean.AnimalBean

interface IPlayAudioCallback {
    fun onAudioPlay(animal: AnimalBean)
    fun onAudioCompletion()
    fun onAudioPause()
    fun onAudioResume()
}
