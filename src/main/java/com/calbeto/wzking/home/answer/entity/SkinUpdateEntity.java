package com.calbeto.wzking.home.answer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Body of blind/blind_update from the rare box: {ids, type}.
 */
public class SkinUpdateEntity implements Serializable {

    private List<String> ids;
    private String type;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setType(String type) {
        this.type = type;
    }
}
