package com.welsazo.spansetau.helpers;

import com.welsazo.spansetau.models.view.JobEquip;

/**
 * Row actions of JobEquipAdapter. Code 1 is copy, code 2 is inspect.
 */
public interface OnJobEquipClickListener {
    void itemClick(JobEquip equipment, int code);
}
