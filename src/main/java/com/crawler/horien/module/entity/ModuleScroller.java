package com.crawler.horien.module.entity;

/**
 * Scroller item with image and displayorder; event type and target come from
 * BaseModuleEventEntity.
 */
public class ModuleScroller extends BaseModuleEventEntity {

    private static final long serialVersionUID = 1L;

    private String image;// 图片url
    /**
     * Nullable; no ordering is applied in this class.
     */
    private Integer displayorder;

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return the displayorder
     */
    public Integer getDisplayorder() {
        return displayorder;
    }

    /**
     * @param displayorder the displayorder to set
     */
    public void setDisplayorder(Integer displayorder) {
        this.displayorder = displayorder;
    }

}
