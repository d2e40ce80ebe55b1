package app.touch

/**
 * Target of a drag in a list: the item at [fromPosition] is moved to [toPosition].
 */
interface ItemMoveListener {
    fun moveItem(fromPosition: Int, toPosition: Int)
}
