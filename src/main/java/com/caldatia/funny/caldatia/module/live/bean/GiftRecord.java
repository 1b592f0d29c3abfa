/*
 * A mutable gift catalogue entry. GiftDialog lists these in its grid and checks price against the
 * coin balance before sending.
 */
package com.caldatia.funny.caldatia.module.live.bean;

/** A gift kind with its name, icon and how many were given. */
public class GiftRecord {
    private int id;
    private String name;
    private String icon;
    /**
     * GiftDialog compares the full double with the balance but shows it truncated, so a price of
     * 9.9 shows as 9.
     */
    private double price;
    private int count;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public double getPrice() { return price; }

    public void setPrice(double price) { this.price = price; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

}
