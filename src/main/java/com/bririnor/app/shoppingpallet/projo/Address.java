/*
 * A plain holder for one address. Every value, ids and postcode included, is kept as a string
 * under the server-style key names, and nothing is parsed or checked.
 */
package com.bririnor.app.shoppingpallet.projo;

public class Address {

    private String address_id;
    private String firstname;
    private String lastname;
    /**
     * company, company_id, tax_id, address_2, zone_id, zone_code, country_id, both iso codes and
     * address_format have only setters. They can be filled here but not read back through this
     * class.
     */
    private String company;
    private String company_id;
    private String tax_id;
    private String address_1;
    private String address_2;
    private String postcode;
    private String city;
    private String zone_id;
    private String zone_code;
    private String country_id;
    private String country;
    private String iso_code_2;
    private String iso_code_3;
    private String address_format;

    /**
     * Readable fields are address_id, firstname, lastname, address_1, postcode, city and country.
     */
    public String getAddress_id() { return address_id; }
    public void setAddress_id(String address_id) { this.address_id = address_id; }

    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }

    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }

    public void setCompany(String company) { this.company = company; }

    public void setCompany_id(String company_id) { this.company_id = company_id; }

    public void setTax_id(String tax_id) { this.tax_id = tax_id; }

    public String getAddress_1() { return address_1; }
    public void setAddress_1(String address_1) { this.address_1 = address_1; }

    public void setAddress_2(String address_2) { this.address_2 = address_2; }

    public String getPostcode() { return postcode; }
    public void setPostcode(String postcode) { this.postcode = postcode; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public void setZone_id(String zone_id) { this.zone_id = zone_id; }

    public void setZone_code(String zone_code) { this.zone_code = zone_code; }

    public void setCountry_id(String country_id) { this.country_id = country_id; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public void setIso_code_2(String iso_code_2) { this.iso_code_2 = iso_code_2; }

    public void setIso_code_3(String iso_code_3) { this.iso_code_3 = iso_code_3; }

    public void setAddress_format(String address_format) { this.address_format = address_format; }
}
