/*
 * Adapts ProductEnum constants to the IconEntry interface by passing name, icon type and
 * description through to the wrapped constant.
 */
package print.io;

import java.util.ArrayList;
import java.util.List;

public class ProductEnumItem implements IconEntry {

    public final ProductEnum type;

    public ProductEnumItem(ProductEnum enumType) {
        this.type = enumType;
    }

    /**
     * Builds a new list on each call, with one wrapper per constant in ProductEnum declaration
     * order.
     */
    public static List<ProductEnumItem> values() {
        List<ProductEnumItem> list = new ArrayList<ProductEnumItem>();
        for (ProductEnum item : ProductEnum.values()) {
            list.add(new ProductEnumItem(item));
        }

        return list;
    }

    @Override
    public String getName() {
        // Returns the constant's declared identifier, not a display label.
        return type.name();
    }

    @Override
    public IconType getIconType() {
        return type.getIconType();
    }

    @Override
    public String getDescription() {
        return type.getDescription();
    }
}
