// Stand-in for the Firebase Performance KTX extension (com.google.firebase.perf.ktx.performance).
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

private val instance = FirebasePerformance()

val Firebase.performance: FirebasePerformance
    get() = instance
