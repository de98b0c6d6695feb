package com.jaltavia.library.model

// An account as a sign-in provider answered it, with the mode it signed in with.
class LoginResultBean(val mode: String) : AccountBean()
