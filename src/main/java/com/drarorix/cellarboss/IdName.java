package com.drarorix.cellarboss;

import java.util.Objects;

/**
 * A record of an id/name lookup table (winery, region, variety, style or location).
 */
public class IdName {

    /**
     * Null for a record not yet stored in the database.
     */
    private Integer id;
    private String name;

    public IdName(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Records are equal when their ids are, so a selection survives the list being read again.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof IdName && Objects.equals(id, ((IdName) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * Combo boxes and table cells show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
