package net.pellatix.pipoidcsdk.service

/**
 * The caller's analytics, handed to PipOidc.init.
 */
interface AnalyticsDelegate
