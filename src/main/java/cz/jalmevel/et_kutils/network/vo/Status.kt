package cz.jalmevel.et_kutils.network.vo

/**
 * Status of a resource that is provided to the UI.
 *
 * These are usually created by the Repository classes where they return
 * `LiveData<Resource<T>>` to pass back the latest data to the UI with its fetch status.
 */
enum class Status {
    SUCCESS,
    ERROR,
    /**
     * Authorization and connection failures are kept apart from ERROR so the UI can handle them
     * differently.
     */
    ERROR_AUTHORIZATION,
    ERROR_CONNECTION,
    LOADING
}
