package com.velrotor.areader

import net.pellatix.pipoidcsdk.service.AnalyticsDelegate

/**
 * The app's analytics for the PIP login SDK.
 */
class DpgAnalyticsDelegate : AnalyticsDelegate
