// Stand-in for the audio plug-in's playback service and its notification.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AudioService : Service() {
    /** Whether the notification is shown. */
    @JvmField var F = false

    fun g(): Notification = Notification.Builder(this, "audio_service")
        .setSmallIcon(android.R.drawable.ic_media_play)
        .build()

    override fun onBind(intent: Intent?): IBinder? = null
}
