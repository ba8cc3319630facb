/*
 * Keys for the launch extras, saved state and returned image list that the camera activity reads
 * and writes.
 */
package cz.jalmevel.et_kutils.cameraPicker

const val IMAGES_KEY = "returnedList"
const val FINISHED_CODE = 9962
const val PHOTO_PROPERTIES = "photoProperties"
const val PHOTO_PROPERTIES_STATE = "photoPropertiesS"
const val SETTINGS = "setting"
const val CAMERA_SETTINGS_STATE = "cameraSettingsS"
const val CRASH = "crash"
