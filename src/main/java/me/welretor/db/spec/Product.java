/*
 * Carries one exhibitor product between three forms: the server model, a database cursor row, and
 * the ContentValues used to write it. Both constructors fill the same five fields, and
 * getContentValues writes them back under the column constants. A new column has to be added to
 * each of the three.
 */
package me.welretor.db.spec;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.model.ProductExhib;

/**
 * A product of an exhibitor as the local database keeps it (table {@link #TABLE_NAME}).
 */
public class Product {

    public static final String TABLE_NAME = "product";

    public static final String PRODUCT_ID = "product_id";
    public static final String ITEM_ID = "item_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_URL = "image_url";

    private String productID;

    private String itemID;

    private String name;

    private String description;

    private String imageUrl;

    /**
     * Copies each field of the server model as it is; null values stay null.
     */
    public Product(ProductExhib product) {
        productID = product.getId();
        itemID = product.getItemId();
        name = product.getName();
        description = product.getDescription();
        imageUrl = product.getImageUrl();
    }

    /**
     * The cursor must sit on a row that has all five columns; getColumnIndex gives -1 for a
     * missing one, and the read then fails.
     */
    public Product(Cursor cursor) {
        productID = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));
        itemID = cursor.getString(cursor.getColumnIndex(ITEM_ID));
        name = cursor.getString(cursor.getColumnIndex(NAME));
        description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
    }

    /**
     * Every field is put, a null one as SQL NULL, and product_id comes from the data rather than
     * from the database.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(PRODUCT_ID, productID);
        cv.put(ITEM_ID, itemID);
        cv.put(NAME, name);
        cv.put(DESCRIPTION, description);
        cv.put(IMAGE_URL, imageUrl);
        return cv;
    }

    public String getProductID() {
        return productID;
    }

    public String getItemID() {
        return itemID;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
