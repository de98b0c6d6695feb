// Stand-in for a Firebase Performance trace (com.google.firebase.perf.metrics.Trace): keeps its state
// and attributes.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    var started = false
        private set
    var stopped = false
        private set
    val attributes = mutableMapOf<String, String>()

    fun start() {
        started = true
    }

    fun stop() {
        stopped = true
    }

    fun putAttribute(attribute: String, value: String) {
        attributes[attribute] = value
    }
}
