package com.velrotor.reader.ui

import androidx.fragment.app.Fragment

/**
 * The standard provider's subscription screen.
 */
class BuyFragment : Fragment()
