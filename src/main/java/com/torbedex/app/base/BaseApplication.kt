/*
 * Holds process-wide handles. onCreate sets the companion's instance and context first, so later
 * code can reach them. addActivity remembers the index screen for the error dialogs. The companion
 * keeps the last AgentWeb so that its web view can be destroyed later.
 */
package com.torbedex.app.base

import android.app.Activity
import android.app.Application
import android.content.Context
import com.just.agentweb.AgentWeb
import com.torbedex.app.activity.view.IndexActivity
import com.torbedex.app.common.utils.UpdateApp
import com.torbedex.app.utils.DataReportUtils
import com.torbedex.app.utils.PerformanceType
import timber.log.Timber

class BaseApplication : Application() {

    var indexActivity: IndexActivity? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        // The tree is planted only when none is planted yet, so log lines are not doubled.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        DataReportUtils.init(this)
        // Runs until the first page finishes loading.
        DataReportUtils.startTrace(PerformanceType.open_app)
        UpdateApp.initUpdate(this)
    }

    fun addActivity(activity: Activity) {
        // Other activities are ignored, and a later IndexActivity replaces the earlier one.
        if (activity is IndexActivity) {
            indexActivity = activity
        }
    }

    companion object {
        lateinit var instance: BaseApplication
        lateinit var context: Context
        private var agentWeb: AgentWeb? = null

        fun saveAgentWeb(agent: AgentWeb?) {
            // This only records the reference. releaseAgentWeb is what destroys it.
            agentWeb = agent
        }

        // Destroys the web view of the page that was shown before, if any.
        fun releaseAgentWeb() {
            agentWeb?.webLifeCycle?.onDestroy()
            agentWeb = null
        }
    }
}
