// Stand-in for the messaging SDK's component event.
package events

class Event
