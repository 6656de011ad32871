/*
 * Checked failure type that tasks may throw and the worker logs.
 */
package net.dramezo.installer.service.task

class TaskException(message: String): Exception(message)
