/*
 * Contract for handing a Runnable to the implementer to run later.
 */
package com.raltalin.gotune.domain.executor

interface MainThread {
    fun post(runnable: Runnable)
}
