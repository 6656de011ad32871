/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package net.dramezo.installer.store

class AppApiExternalSyntheticBackport0
