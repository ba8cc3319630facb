package cz.jalmevel.et_kutils.cameraPicker

/**
 * Where the saved photos go. CUSTOM takes the folder from [PhotoProperties.customPath].
 */
enum class Location {
    CACHE,
    INTERNAL,
    EXTERNAL,
    /**
     * Without customPath, ImageOptions falls back to the app files folder.
     */
    CUSTOM
}
