package com.minevo.controller.ui.radio

// Tipo de contenido por defecto de `items`: siempre null.
object RadioItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Null gives every item one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
