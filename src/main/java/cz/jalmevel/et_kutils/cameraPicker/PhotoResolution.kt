package cz.jalmevel.et_kutils.cameraPicker

/**
 * Largest size of the saved photo (landscape width x height, portrait photos get it swapped);
 * null = keep the captured size. CUSTOM takes maxWidth/maxHeight from [PhotoProperties].
 */
enum class PhotoResolution(val width: Int?, val height: Int?) {
    VGA(640, 480),
    HD(1280, 720),
    FULL_HD(1920, 1080),
    /**
     * ORIGINAL and CUSTOM share null sizes, so only the constant itself tells them apart.
     */
    ORIGINAL(null, null),
    CUSTOM(null, null)
}
