/*
 * Mutable description of a slot theme whose identity is its id alone: equals and hashCode ignore
 * name, level, type, price, version and purchase flag.
 */
package com.brisaro.slots.responses;

public class ThemeResponse {
    public long id;
    public String name;
    public int available_on_level;
    public int theme_type;
    public int price;
    public int version_number;
    public int is_purchased;

    public ThemeResponse(
            long id,
            String name,
            int available_on_level,
            int theme_type,
            int price,
            int version_number,
            int is_purchased) {
        this.id = id;
        this.name = name;
        this.available_on_level = available_on_level;
        this.theme_type = theme_type;
        this.price = price;
        this.version_number = version_number;
        this.is_purchased = is_purchased;
    }

    /**
     * Leaves every other field at its default, null or zero, which is enough for equality lookups.
     */
    public ThemeResponse(long id) {
        this.id = id;
    }


    @Override
    public int hashCode() {
        // Folds the high and low halves of id into an int; id 5 gives 31 + 5 = 36.
        return 31 + (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ThemeResponse other = (ThemeResponse) obj;
        if (id != other.id) return false;
        return true;
    }
}
