/*
 * Describes one product line of a purchase. Only the product name is fixed, by the constructor;
 * the optional attributes are set afterwards and stay null until then.
 */
package com.jalrinia.android.tracker.model;

/**
 * One product of a purchase. The name is required; everything else is optional.
 */
public final class NUPurchaseItem {

    private String productName;
    private String SKU;
    private String category;
    /**
     * Boxed, like quantity, so that null tells an unset price apart from 0.
     */
    private Double price;
    private Integer quantity;
    private String description;

    /**
     * The name is stored as given; this constructor does no check on it.
     */
    public NUPurchaseItem(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
