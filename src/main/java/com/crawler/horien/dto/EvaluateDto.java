/*
 * Bundles a list of Evaluate items with the Long indentId they belong to; the list is stored and
 * returned by reference, not copied.
 */
package com.crawler.horien.dto;

import com.crawler.horien.model.Evaluate;

import java.util.List;

public class EvaluateDto {
    private Long indentId;
    private List<Evaluate> items;

    public Long getIndentId() {
        return indentId;
    }

    public void setIndentId(Long indentId) {
        this.indentId = indentId;
    }

    public List<Evaluate> getItems() {
        return items;
    }

    public void setItems(List<Evaluate> items) {
        this.items = items;
    }
}
