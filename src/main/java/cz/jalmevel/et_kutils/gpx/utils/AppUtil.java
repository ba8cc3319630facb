/*
 * Converts a list of integer elevations to a comma-separated string and back, so an elevation
 * profile can be kept as one text value; deserializeElevations reads what serializeElevations
 * writes.
 */
package cz.jalmevel.et_kutils.gpx.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@Deprecated
public class AppUtil {

    /**
     * A null or empty list gives ""; [100, 250] gives "100,250", with commas only between items.
     */
    public static String serializeElevations(List<Integer> elevations) {
        final StringBuilder sb = new StringBuilder();
        if (EmptinessChecker.isNotEmpty(elevations)) {
            for(Integer elevation : elevations) {
                if (sb.length() > 0) sb.append(",");
                sb.append(elevation);
            }
        }
        return sb.toString();
    }

    public static List<Integer> deserializeElevations(String elevationsString) {
        final List<Integer> result = new ArrayList<>();
        if (StringUtils.isNotEmpty(elevationsString)) {
            final Scanner scanner = new Scanner(elevationsString);
            scanner.useDelimiter(",");
            while (scanner.hasNextInt())  result.add(scanner.nextInt());
            scanner.close();
        }
        return result;
    }
}
