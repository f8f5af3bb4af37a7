/*
 * Builds a dot-separated category path from up to five levels. Each constructor fills the first
 * slots of parts in order and then calls join, which caches the result in joined; getJoined
 * returns it, and ProductBuilder stores that string as its category. The static fromOne to
 * fromFive factories only forward to the matching constructor. For example, fromThree("a", "b",
 * "c") yields "a.b.c".
 */
package com.igaworks.commerce;

public class ProductCategory extends ProductBuilder {
    /**
     * Always five slots; slots a constructor leaves unset stay null and join skips them.
     */
    String[] parts = new String[5];
    /**
     * Stays empty when the protected no-argument constructor is used, since join never runs then.
     */
    private String joined = "";

    protected ProductCategory() {
    }

    public ProductCategory(String cat1) {
        parts[0] = cat1;
        join(parts);
    }

    public ProductCategory(String cat1, String cat2) {
        parts[0] = cat1;
        parts[1] = cat2;
        join(parts);
    }

    public ProductCategory(String cat1, String cat2, String cat3) {
        parts[0] = cat1;
        parts[1] = cat2;
        parts[2] = cat3;
        join(parts);
    }

    public ProductCategory(String cat1, String cat2, String cat3, String cat4) {
        parts[0] = cat1;
        parts[1] = cat2;
        parts[2] = cat3;
        parts[3] = cat4;
        join(parts);
    }

    public ProductCategory(String cat1, String cat2, String cat3, String cat4, String cat5) {
        parts[0] = cat1;
        parts[1] = cat2;
        parts[2] = cat3;
        parts[3] = cat4;
        parts[4] = cat5;
        join(parts);
    }

    /**
     * @param cat1 1st category for the product
     */
    public static ProductCategory fromOne(String cat1) {

        return new ProductCategory(cat1);
    }

    /**
     * @param cat1 1st category for the product
     * @param cat2 2nd category for the product
     */
    public static ProductCategory fromTwo(String cat1, String cat2) {
        return new ProductCategory(cat1, cat2);
    }

    /**
     * @param cat1 1st category for the product
     * @param cat2 2nd category for the product
     * @param cat3 3rd category for the product
     */
    public static ProductCategory fromThree(String cat1, String cat2, String cat3) {
        return new ProductCategory(cat1, cat2, cat3);
    }

    public static ProductCategory fromFour(String cat1, String cat2, String cat3, String cat4) {
        return new ProductCategory(cat1, cat2, cat3, cat4);
    }

    public static ProductCategory fromFive(String cat1, String cat2, String cat3, String cat4, String cat5) {
        return new ProductCategory(cat1, cat2, cat3, cat4, cat5);
    }

    public String getJoined() {
        return this.joined;
    }

    /**
     * Reads exactly indices 0 to 4, so a shorter array throws. Every non-null slot after the first
     * is prefixed with a dot. So ("a", null, "c") gives "a.c", while a null first slot followed by
     * "b" gives ".b". An empty string counts as present, so ("a", "") gives "a.".
     */
    public void join(String[] parts) {
        String temp = "";
        for (int i = 0; i < 5; i++) {
            if (parts[i] != null && i != 0)
                temp += "." + parts[i];
            else if (parts[i] != null && i == 0)
                temp += parts[i];
        }
        this.joined = temp;
    }
}
