// Stand-in for the Firebase KTX entry point (com.google.firebase.ktx.Firebase), the receiver of
// Firebase.performance.
package com.google.firebase.ktx

object Firebase
