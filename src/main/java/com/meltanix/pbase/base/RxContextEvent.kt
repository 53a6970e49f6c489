/*
 * Lifecycle stages, in callback order, that both base classes emit.
 */
package com.meltanix.pbase.base

enum class RxContextEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
