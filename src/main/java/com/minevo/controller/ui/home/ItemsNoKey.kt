package com.minevo.controller.ui.home

/** Restituisce sempre null per ogni elemento. */
object ItemsNoKey : (Any?) -> Any? {
    /**
     * As a Compose items key, null falls back to position-based identity.
     */
    override fun invoke(item: Any?): Any? = null
}
