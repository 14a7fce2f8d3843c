// Stand-in for the repackaged commons-lang3 time.DateUtils (not served by any registry): hands on to org.apache.commons:commons-lang3.
package org.apache.commons.lang3.repacked.time;

import java.util.Date;

public class DateUtils {

    public static boolean isSameDay(Date date1, Date date2) {
        return org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
    }
}
