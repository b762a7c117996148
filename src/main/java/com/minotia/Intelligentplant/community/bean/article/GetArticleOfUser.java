/*
 * Holds one shared article in six private fields, each with a plain getter and setter. Id and
 * IsHot are ints, and the rest are Strings.
 */
package com.minotia.Intelligentplant.community.bean.article;

/**
 * An article the user shared, as GET getaiticleofuser lists it (Titme is its time).
 */
public class GetArticleOfUser {
    private int Id;
    private String Title;
    private String Content;
    private String ImageUrls;
    /**
     * The field and its accessors are spelled Titme, so code that reads the time calls getTitme.
     */
    private String Titme;
    /**
     * IsHot is an int flag with no range check.
     */
    private int IsHot;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getImageUrls() {
        return ImageUrls;
    }

    public void setImageUrls(String imageUrls) {
        ImageUrls = imageUrls;
    }

    public String getTitme() {
        return Titme;
    }

    public void setTitme(String titme) {
        Titme = titme;
    }

    public int getIsHot() {
        return IsHot;
    }

    public void setIsHot(int isHot) {
        IsHot = isHot;
    }
}
