/*
 * Receives a port-in status model when one is delivered.
 */
package com.alsabex.selfcare.callbacks

import com.alsabex.selfcare.data.model.PortInStatusModel

interface PortInStatusListener {
    fun onPortInStatus(status: PortInStatusModel)
}
