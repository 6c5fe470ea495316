/*
 * Holds one zone as strings. zone_id and name can be read back, while country_id and code only
 * have setters.
 */
package com.bririnor.app.shoppingpallet.projo;

public class Zone {

    private String zone_id;
    private String country_id;
    private String name;
    private String code;

    public String getZone_id() { return zone_id; }
    public void setZone_id(String zone_id) { this.zone_id = zone_id; }

    public void setCountry_id(String country_id) { this.country_id = country_id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setCode(String code) { this.code = code; }
}
