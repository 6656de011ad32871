/*
 * Defines the unit of work the store service's worker thread runs in order.
 */
package net.dramezo.installer.service.task

interface ServiceTask {
    @Throws(TaskException::class)
    fun execute()
}
