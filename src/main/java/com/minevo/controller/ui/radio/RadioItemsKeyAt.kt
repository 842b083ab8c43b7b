package com.minevo.controller.ui.radio

// Aplica la lambda de key de `items` al elemento de la lista en el índice dado.
class RadioItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
