/*
 * Holds one drawer entry that Gson parses and Sugar ORM can store as a table row. compareTo orders
 * entries by ascending sort.
 */
package com.mivenix.colegiovasconcelos.AfterLoginModules.Pojos;

import com.orm.SugarRecord;

/** One drawer entry; stored in a Sugar table and ordered by sort. */
public class MobileSideBarDataResponsePojo extends SugarRecord implements Comparable<MobileSideBarDataResponsePojo> {
    private int sort;
    private String action;
    private String display_name;

    /**
     * Sugar ORM builds rows through this empty constructor when it loads the table.
     */
    public MobileSideBarDataResponsePojo() {
    }

    @Override
    public int compareTo(MobileSideBarDataResponsePojo other) {
        // Integer.compare gives ascending order without the overflow that sort - other.sort could
        // hit; for sort values 3 and 1 it returns positive, so the 1 comes first. Equal sort
        // values compare as 0 and keep their list order under a stable sort such as
        // Collections.sort.
        return Integer.compare(sort, other.sort);
    }

    public int getSort() {
        return sort;
    }

    public String getAction() {
        return action;
    }

    public String getDisplay_name() {
        return display_name;
    }
}
