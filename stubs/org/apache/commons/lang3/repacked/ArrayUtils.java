// Stand-in for the repackaged commons-lang3 ArrayUtils (not served by any registry): hands on to org.apache.commons:commons-lang3.
package org.apache.commons.lang3.repacked;

public class ArrayUtils {

    @SafeVarargs
    public static <T> T[] addAll(T[] array1, T... array2) {
        return org.apache.commons.lang3.ArrayUtils.addAll(array1, array2);
    }
}
