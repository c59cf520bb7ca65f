package com.velrotor.areader

/**
 * The base class that Hilt's processor would generate for ApplicationGenericWrapper. The processor
 * does not run in this build and nothing reads the @Inject fields, so it injects nothing.
 */
abstract class Hilt_ApplicationGenericWrapper : com.velrotor.reader.Application()
