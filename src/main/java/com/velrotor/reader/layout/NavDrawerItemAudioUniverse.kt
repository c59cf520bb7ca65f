/*
 * A navigation drawer entry whose action calls openAudioUniverse on the assigned navigator, and
 * does nothing while no navigator is set.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.navigator.Navigator

class NavDrawerItemAudioUniverse(
        context: Context,
        attrs: AttributeSet
): NavDrawerItemLayout(context, attrs) {

    var navigator: Navigator? = null

    override fun performAction() {
        navigator?.openAudioUniverse()
    }

}
