package event

import java.io.Serializable

/** Progress or result of a data update, or a message to show ([messageId] a string resource). */
class UpdateEvent @JvmOverloads constructor(
    @JvmField val state: Int = 1,
    @JvmField val messageId: Int = 0,
    @JvmField val showMessage: Boolean = true,
    @JvmField val isUpdated: Boolean = false
) : Serializable
