// Stand-in for androidx.camera.core.UseCase (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
package androidx.camera.core

abstract class UseCase
