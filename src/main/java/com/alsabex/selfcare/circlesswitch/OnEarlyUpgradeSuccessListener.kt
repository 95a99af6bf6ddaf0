package com.alsabex.selfcare.circlesswitch

import com.alsabex.selfcare.data.model.PortInStatusModel

/**
 * Implemented by the host of the Circles Switch early upgrade screen, which casts its context to
 * this type: told once the early upgrade request has succeeded, with the port-in status the
 * screen showed.
 */
interface OnEarlyUpgradeSuccessListener {

    fun onPortInStatus(portInStatus: PortInStatusModel)
}
