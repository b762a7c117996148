package com.minotia.Intelligentplant.community.set.bean;

/**
 * Written for the missing class the profile page imports: one entry row, an icon and a label.
 */
public class SetItem {
    private int imageSrc;
    private String text;

    public int getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    public String getText() {
        return text;
    }
}
