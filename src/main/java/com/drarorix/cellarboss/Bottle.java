/*
 * Holds the values of one cellar entry as a plain mutable object: five lookup references as IdName
 * records, four whole numbers, a name, notes and a database id. BottleEditorPanel's setBottle
 * reads every value into its fields, and its saveBottle writes them all back through the setters.
 */
package com.drarorix.cellarboss;

/**
 * A bottle (or a number of the same bottle) in the cellar.
 */
public class Bottle {

    /**
     * Null for a bottle not yet stored in the database.
     */
    private Integer id;
    /**
     * Winery, region, variety, location and style are IdName records; the editor enables Save only
     * when all five are chosen, so a bottle it stores has none of them null.
     */
    private IdName winery;
    private IdName region;
    private IdName variety;
    /**
     * Vintage, keepTil, price and quantity use 0 for a value left empty: the editor shows 0 as an
     * empty field and reads an empty or blank field back as 0.
     */
    private int vintage;
    private int keepTil;
    private String notes;
    private int price;
    private int quantity;
    private IdName location;
    private IdName style;
    private String name;

    /**
     * Creates a new bottle, not yet stored.
     */
    public Bottle() {
    }

    /**
     * Takes the id last and is the only way to set it, since there is no setter; the no-argument
     * constructor leaves id null, which the editor shows as (NEW).
     */
    public Bottle(IdName winery, IdName region, IdName variety, int vintage, int keepTil,
            String notes, int price, int quantity, IdName location, IdName style, String name,
            Integer id) {
        this.winery = winery;
        this.region = region;
        this.variety = variety;
        this.vintage = vintage;
        this.keepTil = keepTil;
        this.notes = notes;
        this.price = price;
        this.quantity = quantity;
        this.location = location;
        this.style = style;
        this.name = name;
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public IdName getWinery() {
        return winery;
    }

    public void setWinery(IdName winery) {
        this.winery = winery;
    }

    public IdName getRegion() {
        return region;
    }

    public void setRegion(IdName region) {
        this.region = region;
    }

    public IdName getVariety() {
        return variety;
    }

    public void setVariety(IdName variety) {
        this.variety = variety;
    }

    public int getVintage() {
        return vintage;
    }

    public void setVintage(int vintage) {
        this.vintage = vintage;
    }

    public int getKeepTil() {
        return keepTil;
    }

    public void setKeepTil(int keepTil) {
        this.keepTil = keepTil;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public IdName getLocation() {
        return location;
    }

    public void setLocation(IdName location) {
        this.location = location;
    }

    public IdName getStyle() {
        return style;
    }

    public void setStyle(IdName style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
