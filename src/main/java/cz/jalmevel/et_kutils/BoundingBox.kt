package cz.jalmevel.et_kutils

/**
 * GPS bounding box of a map tile, see [GpsUtils.getTileBoundingBox]
 */
class BoundingBox {
    /**
     * Every side defaults to 0.0, so an unset box is a point at 0,0.
     */
    var north: Double = 0.0
    var south: Double = 0.0
    var east: Double = 0.0
    var west: Double = 0.0
}
