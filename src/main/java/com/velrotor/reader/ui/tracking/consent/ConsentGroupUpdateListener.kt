/*
 * Callback that receives a consent group item, possibly null.
 */
package com.velrotor.reader.ui.tracking.consent

interface ConsentGroupUpdateListener {
    fun updateConsentGroup(newConsentGroupItem: ConsentGroupItem?)
}
