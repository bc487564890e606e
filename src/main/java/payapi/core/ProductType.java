/*
 * Three product kinds, each holding a type string identical to its constant's name.
 */
package payapi.core;

public enum ProductType {

    PRODUCT_PURCHASE("PRODUCT_PURCHASE"),
    PRODUCT_SUBSCRIPTION("PRODUCT_SUBSCRIPTION"),
    VCOIN_RECHARGE("VCOIN_RECHARGE");

    public String type;

    ProductType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
