/*
 * Binder that hands bound clients the running PlayAudioService instance for direct calls.
 */
package com.valrobex.gouyu.service

import android.os.Binder

class PlayAudioBinder(val service: PlayAudioService) : Binder()
