/*
 * Callback contract with a single no-argument method for dashboard refresh requests.
 */
package com.alsabex.selfcare.circleszero.ui.dashboard

interface DashboardRefreshListener {

    fun onRefresh()

}
