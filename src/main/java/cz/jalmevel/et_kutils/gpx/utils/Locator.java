/*
 * Location helpers on android.location: a current position held in two static coordinates,
 * builders for Location objects, straight-line distances from the current position, and distance
 * formatting in metres or kilometres. getCurrentLocation yields null until both coordinates are
 * set, and the distance helpers that start from it then return null instead of a number.
 */
package cz.jalmevel.et_kutils.gpx.utils;

import android.location.Criteria;
import android.location.Location;

@Deprecated
public class Locator {

    /**
     * Shared by all callers; both must be non-null for getCurrentLocation to build a result.
     */
    private static Double latitude;
    private static Double longitude;
    private static Object requirer;

    public static Double getCurrentLatitude() {
        return latitude;
    }

    public static Double getCurrentLongitude() {
        return longitude;
    }

    /**
     * Asks only for a coarse, low-accuracy horizontal fix, with no power limit and no bearing,
     * altitude or speed.
     */
    public static Criteria createCriteria() {
        final Criteria result = new Criteria();
        result.setAccuracy(Criteria.ACCURACY_COARSE);
        result.setPowerRequirement(Criteria.NO_REQUIREMENT);
        result.setBearingRequired(false);
        result.setAltitudeRequired(false);
        result.setSpeedRequired(false);
        result.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        result.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
        result.setBearingAccuracy(Criteria.NO_REQUIREMENT);
        result.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
        return result;
    }

    public static Location getCurrentLocation() {
        final Location result;
        final Double longitude = getCurrentLongitude();
        final Double latitude = getCurrentLatitude();
        if (longitude == null || latitude == null) {
            result = null;
        } else {
            result = location(longitude, latitude);
        }
        return result;
    }

    public static String formatGEO(double value) {
        return String.valueOf(value).replace(",", ".");
    }

    /**
     * precision must lie between 0 and 13, the length of the zero string, or substring throws
     * StringIndexOutOfBoundsException; precision 4 gives the pattern "###0.0000", so 14.42 becomes
     * "14.4200". A comma used as the locale's decimal separator is turned into a dot.
     */
    public static String formatGEO(double value, int precision) {
        String headFormat = "###0";
        String inconditionalFraction = "0000000000000".substring(0,precision);
        String format = headFormat +"." +inconditionalFraction;
        return StringUtils.fmtNumber(value, format).replace(",", ".");
    }

    public static String fmtDistance(Float value) {
        return fmtDistance(value, StringUtils.FMT_NUMBER_INT);
    }

    /**
     * Values under 1000 are formatted in metres and others converted to kilometres, so with the
     * integer pattern 850.4 gives "850 m" and 1534 gives "2 km"; null gives "".
     */
    public static String fmtDistance(Float value, String numberFormat) {
        final String result;
        if (value == null) {
            result = "";
        } else if (value < 1000) {
            result = fmtDistanceM(value, numberFormat);
        } else {
            result = fmtDistanceKM(value, numberFormat);
        }
        return result;
    }

    public static String fmtDistanceKM(Float value) {
        return fmtDistanceKM(value, StringUtils.FMT_NUMBER_INT);
    }

    public static String fmtDistanceKM(Float value, String numberFormat) {
        final String result;
        if (value == null) {
            result = "";
        } else {
            // The pattern applies to the converted value, so FMT_NUMBER_FLOAT turns 1534 m into
            // "1.53 km", with the default locale's decimal separator.
            result = StringUtils.fmtNumber(m2km(value), numberFormat) + " km";
        }
        return result;
    }

    public static String fmtDistanceM(Float value) {
        return fmtDistanceM(value, StringUtils.FMT_NUMBER_INT);
    }

    public static String fmtDistanceM(Float value, String numberFormat) {
        final String result;
        if (value == null) {
            result = "";
        } else {
            result = StringUtils.fmtNumber(value, numberFormat) + " m";
        }
        return result;
    }

    /**
     * Arguments are longitude first, then latitude; the provider name of the new Location is
     * empty.
     */
    public static Location location(Double longitude, Double latitude) {
        if (longitude == null || latitude == null) {
            throw new IllegalArgumentException("longitude and latitude must be both defined ["+longitude+","+latitude+"]");
        }
        final Location result = new Location("");
        result.setLatitude(latitude);
        result.setLongitude(longitude);
        return result;
    }

    public static Location location(Float longitude, Float latitude) {
        if (longitude == null || latitude == null) {
            throw new IllegalArgumentException("longitude and latitude must be both defined ["+longitude+","+latitude+"]");
        }
        // Widens to double and boxes into the Double overload; the null check above means the
        // unboxing cannot throw.
        return location(longitude.doubleValue(), latitude.doubleValue());
    }

    public static float distance(Location from, Location to) {
        return from.distanceTo(to);
    }

    public static Float distance(Location location) {
        final Float result;
        final Location currentLocation = getCurrentLocation();
        if (currentLocation == null) {
            result = null;
        } else {
            result = distance(currentLocation, location);
        }
        return result;
    }

    public static Float distance(Double longitude, Double latitude) {
        final Float result;
        // Null coordinates give null here instead of reaching location(), which would throw
        // IllegalArgumentException.
        if (longitude == null || latitude == null) {
            result = null;
        } else {
            result = distance(location(longitude, latitude));
        }
        return result;
    }

    public static Float distance(Float longitude, Float latitude) {
        final Float result;
        if (longitude == null || latitude == null) {
            result = null;
        } else {
            result = distance(location(longitude.doubleValue(), latitude.doubleValue()));
        }
        return result;
    }

    public static Float m2km(Float meters) {
        final Float result;
        if (meters == null) {
            result = null;
        } else {
            // Float division, so 1500 becomes 1.5 rather than being truncated.
            result = meters / 1000;
        }
        return result;
    }

    public static Float km2m(Float kilometers) {
        final Float result;
        if (kilometers == null) {
            result = null;
        } else {
            result = kilometers * 1000;
        }
        return result;
    }
}
