/*
 * One page of prison entries; getRecords returns null while the list was never filled.
 */
package com.obrito.sipapp.bean;

import java.util.List;

/**
 * 监狱列表（一页）
 *
 */

public class PrisonList {
    private List<PrisonBean> records;

    public List<PrisonBean> getRecords() {
        return records;
    }
}
