package com.velrotor.reader.base.modules.factory

/**
 * Creates the app's news modules; injected into the Application.
 */
interface VLModuleFactory
