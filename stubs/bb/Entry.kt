// Stand-in for a value of the plug-in's shared entry map.
package bb

class c_2
