/*
 * Names a unit of work that can belong to at most one TaskQueue; execute returns a Long and
 * executeAt starts at -1.
 */
package unnamed

abstract class QueuedTask(
    val name: String,
    val daemon: Boolean = true
) {
    abstract fun execute(): Long

    var queue: TaskQueue? = null
        private set

    var executeAt = -1L

    /**
     * Assigning the same queue again does nothing; a different queue after the first throws
     * IllegalStateException.
     */
    fun assignQueue(queue: TaskQueue) {
        if (this.queue === queue) return
        check(this.queue == null) { "task is in multiple queues" }
        this.queue = queue
    }

    override fun toString(): String = name
}
