/*
 * Orders job records by creation time, not start time. If either record is null, the two compare
 * as equal.
 */
package com.BrasaLin.Job;

import java.util.Comparator;
import java.util.Date;

public class JobStartTimeComparator implements Comparator<JobRecord> {

    @Override
    public int compare(JobRecord record1, JobRecord record2) {
    	if (record1 == null || record2 == null) return 0;
        Date d1 = record1.getCreatedTime();
        Date d2 = record2.getCreatedTime();
        return d1.compareTo(d2);
    }

}
