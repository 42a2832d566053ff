// Stand-in for the UI engine's text input interface.
package io.flutter.plugin.editing

interface a_2
