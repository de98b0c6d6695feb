// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance): keeps
// every trace it made, for tests to read.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance {
    val traces = mutableListOf<Trace>()

    fun newTrace(name: String): Trace = Trace(name).also { traces += it }
}
