// Stand-in for the belnozo scanner SDK's PropertyGetter (not served): reads scanner properties by ID.
package com.belnozo.device.configuration;

public interface PropertyGetter {
    int getPropertyAvailability(int[] propertyIDs, boolean[] areAvailable);

    int getPropertyInts(int[] propertyIDs, int[] values);

    int getPropertyRanges(int[] propertyIDs, int[][] ranges);

    int getPropertyStrings(int[] propertyIDs, String[] values);
}
