/*
 * Holds one product row of a search result as strings, each with a getter and setter: ids, thumb,
 * name, description, price, special, tax, rating, reviews, href and productoption. No field is
 * parsed or checked.
 */
package com.bririnor.app.shoppingpallet.projo;

public class Search {

    private String product_id;
    private String thumb;
    private String name;
    private String description;
    /**
     * price, special, tax and rating are stored as given, so any comparison or sum needs parsing
     * first.
     */
    private String price;
    private String special;
    private String tax;
    private String rating;
    private String reviews;
    private String href;
    /**
     * The accessors for this field are getproductoption and setproductoption. Bean-style tools
     * that look for the getProductoption form will not match them.
     */
    private String productoption;

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }

    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }

    public String getSpecial() { return special; }
    public void setSpecial(String special) { this.special = special; }

    public String getTax() { return tax; }
    public void setTax(String tax) { this.tax = tax; }

    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }

    public String getReviews() { return reviews; }
    public void setReviews(String reviews) { this.reviews = reviews; }

    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }

    public String getproductoption() { return productoption; }
    public void setproductoption(String productoption) { this.productoption = productoption; }
}
