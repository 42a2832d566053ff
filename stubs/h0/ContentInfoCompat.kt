// Stand-in for the compat library's ContentInfo wrapper interface.
package h0

import android.content.ClipData
import android.view.ContentInfo

interface e_2 {
    fun getWrapped(): ContentInfo
    fun getFlags(): Int
    fun getClip(): ClipData
    fun getSource(): Int
}
