// Stand-in for the services library's remote call interface.
package c7

interface i_2 {
    fun accept(client: Any?, completion: Any?)
}
