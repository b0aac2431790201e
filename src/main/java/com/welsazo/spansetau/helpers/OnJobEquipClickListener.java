package com.welsazo.spansetau.helpers;

import com.welsazo.spansetau.models.view.JobEquip;

/**
 * Row actions of JobEquipAdapter. Code 1 is copy, code 2 is inspect, code 3 is a
 * toggled not-presented mark.
 */
public interface OnJobEquipClickListener {
    void itemClick(JobEquip equipment, int code);
}
