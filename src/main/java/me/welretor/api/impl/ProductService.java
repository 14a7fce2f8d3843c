/*
 * Lists an exhibitor item's products by passing "items/<id>/products" and a list type to the base
 * class's get.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.ProductExhib;

/**
 * The products of exhibitors.
 */
public class ProductService extends BaseService {

    /**
     * TypeToken keeps the List<ProductExhib> element type for parsing.
     */
    private static final Type PRODUCTS = new TypeToken<List<ProductExhib>>() {}.getType();

    public ProductService(ServiceProvider provider) {
        super(provider);
    }

    public void getProductsByItemId(String itemId, EventDataNetworkRequestCallBack<List<ProductExhib>> callBack) {
        get("items/" + enc(itemId) + "/products", PRODUCTS, callBack);
    }
}
