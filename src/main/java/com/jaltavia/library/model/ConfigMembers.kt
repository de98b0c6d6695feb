package com.jaltavia.library.model

// Parts of the site config that ConfigBean holds; only the members the app reads are declared.
class Cs

data class LoginMethods(val zalo: ZaloLogin?, val facebook: FacebookLogin?)

data class ZaloLogin(val appId: String?)

data class FacebookLogin(val clientID: String?)

class PaymentMethods

class SmsProviders

class Urls

data class Version(val android: String?)
