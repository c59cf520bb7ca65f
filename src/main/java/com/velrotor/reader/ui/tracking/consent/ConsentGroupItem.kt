package com.velrotor.reader.ui.tracking.consent

/**
 * One consent group of the consent screen, with its help text.
 */
data class ConsentGroupItem(
    val groupHelptitle: String,
    val groupDescription: String,
)
