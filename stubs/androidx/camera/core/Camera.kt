// Stand-in for androidx.camera.core.Camera (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
package androidx.camera.core

/**
 * This Camera has no members, unlike CameraX's, which gives camera control and info.
 */
interface Camera
