/*
 * Holds the titel, link and image strings for one entry, each with a getter and setter.
 */
package com.bririnor.app.shoppingpallet.projo;

public class Home {

    private String titel;
    private String link;
    private String image;

    public String getTitel() { return titel; }
    public void setTitel(String titel) { this.titel = titel; }

    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
