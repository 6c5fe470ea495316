/*
 * Holds one option value of a product as four strings: two ids, a name and a quantity, each
 * readable and writable. Quantity stays as text, so it must be parsed before any arithmetic.
 */
package com.bririnor.app.shoppingpallet.projo;

public class ProductOption {

    private String product_option_value_id;
    private String option_value_id;
    private String name;
    private String quantity;

    public String getProduct_option_value_id() { return product_option_value_id; }
    public void setProduct_option_value_id(String product_option_value_id) { this.product_option_value_id = product_option_value_id; }

    public String getOption_value_id() { return option_value_id; }
    public void setOption_value_id(String option_value_id) { this.option_value_id = option_value_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
}
