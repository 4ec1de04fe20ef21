/*
 * Holds a display title paired with an int image value.
 */
package com.dalvonex.tbox.contact.entity;

public class GradeItem {

    public String title;
    public int image;

    public GradeItem(String title, int image){
        this.title = title;
        this.image = image;
    }

}
