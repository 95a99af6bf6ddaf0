/*
 * Opens a dialog for posting a promo location, built anew on every click. The fields start with
 * the activity's current latitude and longitude and a radius of 1000.0. Pressing OK parses the
 * three numbers and sends them, with the entered location id, to the account controller's
 * trackGeoValues.
 */
package com.alsabex.selfcare.geofence

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication

internal class PromoLocationDialogListener constructor(private val activity: MapsActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val builder = AlertDialog.Builder(activity)
        // Inflated with a null parent because the view only gets a container when the dialog
        // attaches it through setView.
        val postPromoLocation = LayoutInflater.from(activity).inflate(R.layout.dialog_promolocations_post, null)
        builder.setView(postPromoLocation)
        val locationId = postPromoLocation.findViewById<EditText>(R.id.dialog_promolocations_post_locationid)
        val lat = postPromoLocation.findViewById<EditText>(R.id.dialog_promolocations_post_lat)
        // With a null currentLatLng the field shows the text "null", and nothing is posted when OK
        // is pressed unless the coordinates are numeric.
        lat.setText(activity.currentLatLng?.latitude.toString())
        val lng = postPromoLocation.findViewById<EditText>(R.id.dialog_promolocations_post_lng)
        lng.setText(activity.currentLatLng?.longitude.toString())
        val radius = postPromoLocation.findViewById<EditText>(R.id.dialog_promolocations_post_radius)
        radius.setText("1000.0")
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
            val latValue = lat.text.toString().toDoubleOrNull()
            val lngValue = lng.text.toString().toDoubleOrNull()
            val radiusValue = radius.text.toString().toDoubleOrNull()
            // A field that is blank or not a number ends the handler without posting, and the
            // dialog still closes. For example, 12.5 parses but 12,5 does not.
            if (latValue == null || lngValue == null || radiusValue == null) return@OnClickListener
            AmApplication.getInstance().applicationController.controllers.accountController.trackGeoValues(locationId.text.toString(), latValue, lngValue, radiusValue)
        })
        builder.create().show()
    }
}
