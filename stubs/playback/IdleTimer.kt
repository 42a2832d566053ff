// Stand-in for the audio plug-in's idle timer and the player state it flags.
package playback

class PlayerState {
    @JvmField var idleTimeoutReached = false
}

class PlayerHost(@JvmField val state: Any)

class IdleTimer(@JvmField val host: PlayerHost) {
    @JvmField var idleMillis = 0L
}
