// Stand-in for the media player's track group.
package s1

class p0_2
