/*
 * Each menu entry is built by one of two constructors. One fills type and the other fills page,
 * leaving the unused field at null or 0, and category tells readers which of the two to use.
 */
package in.dormeria.dormeria.model;

/**
 * One entry of a side menu. Category 1 entries name a list type, category 0 entries a page.
 */
public class CategoryBean {
    private String type;
    private int page;
    private String name;
    private int category;

    public CategoryBean(String type, String name, int category) {
        this.type = type;
        this.name = name;
        this.category = category;
    }

    public CategoryBean(int page, String name, int category) {
        this.page = page;
        this.name = name;
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }
}
