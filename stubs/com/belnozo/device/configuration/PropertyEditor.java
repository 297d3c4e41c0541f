// Stand-in for the belnozo scanner SDK's PropertyEditor (not served): writes scanner properties by ID.
package com.belnozo.device.configuration;

public interface PropertyEditor extends PropertyGetter {
    int setPropertyInts(int[] propertyIDs, int[] values);

    int setPropertyStrings(int[] propertyIDs, String[] values);

    int commitProperties();
}
