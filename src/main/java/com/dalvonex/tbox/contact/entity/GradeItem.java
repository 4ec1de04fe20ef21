package com.dalvonex.tbox.contact.entity;

/**
 * Plain holder pairing a display title with an int image value.
 */
public class GradeItem {

    public String title;
    public int image;

    public GradeItem(String titile, int image){
        this.title = titile;
        this.image = image;
    }

}
