package com.velrotor.reader.base.modules.factory

/**
 * Creates the app's tab bar items; injected into the Application.
 */
interface TabBarItemFactory
