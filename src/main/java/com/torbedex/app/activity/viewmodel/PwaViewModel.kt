package com.torbedex.app.activity.viewmodel

import androidx.lifecycle.MutableLiveData
import com.just.agentweb.AgentWeb
import com.torbedex.app.base.BaseViewModel

class PwaViewModel : BaseViewModel() {
    val isPwaVisible = MutableLiveData<Boolean>()
    val isLoggedIn = MutableLiveData<Boolean>()
    val isLandscape = MutableLiveData<Boolean>()
    // The first page load is under way until the page finishes or progress reaches 100.
    val isLoading = MutableLiveData(true)
    val loadingUrl = MutableLiveData<String>()
    val loadProgress = MutableLiveData<Int>()

    fun destroyAgentWeb(agentWeb: AgentWeb?) {
        agentWeb?.webLifeCycle?.onDestroy()
    }
}
