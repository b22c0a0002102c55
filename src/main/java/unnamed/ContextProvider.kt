package unnamed

interface ContextProvider {
    fun getContext(): ContextWrapper
}
