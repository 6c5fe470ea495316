/*
 * Holds one country as strings. Only country_id and name can be read back; the two iso codes and
 * status have setters only.
 */
package com.bririnor.app.shoppingpallet.projo;

public class Country {

    /**
     * The id stays as text, so it is compared as a string.
     */
    private String country_id;
    private String name;
    private String iso_code_2;
    private String iso_code_3;
    private String status;

    public String getCountry_id() { return country_id; }
    public void setCountry_id(String country_id) { this.country_id = country_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setIso_code_2(String iso_code_2) { this.iso_code_2 = iso_code_2; }

    public void setIso_code_3(String iso_code_3) { this.iso_code_3 = iso_code_3; }

    public void setStatus(String status) { this.status = status; }
}
