package com.minevo.controller.ui.radio

// Aplica la lambda de tipo de contenido de `items` al elemento de la lista en el índice dado.
class RadioItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or get throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
