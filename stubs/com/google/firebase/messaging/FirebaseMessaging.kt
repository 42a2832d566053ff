// Stand-in for the messaging SDK's entry point; a token sync needs the messaging server, so it
// is only counted here.
package com.google.firebase.messaging

class FirebaseMessaging {
    @JvmField var tokenSyncs = 0

    /** Starts a token sync. */
    fun l() {
        tokenSyncs++
    }
}
