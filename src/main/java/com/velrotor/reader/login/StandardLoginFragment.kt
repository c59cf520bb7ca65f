package com.velrotor.reader.login

import androidx.fragment.app.Fragment

/**
 * The standard provider's login screen.
 */
class StandardLoginFragment : Fragment()
