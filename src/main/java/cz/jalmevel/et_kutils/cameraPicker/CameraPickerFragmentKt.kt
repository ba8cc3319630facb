/*
 * Bundle key strings that are private, so only this file can use them.
 */
package cz.jalmevel.et_kutils.cameraPicker

private const val IMAGES = "images"
private const val INDEX = "index"
private const val GALLERY_STATE = "inGallery"
