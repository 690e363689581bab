package com.zalritra.httprequest;

public class Constant {

    // SKU list filters, in the order the filter option dialog lists them (all, rejected, non rejected)
    public enum SKU_FILTER {
        NO_FILTER,
        REJECTED_FILTER,
        UNREJECTED_FILTER;

        public static SKU_FILTER valueOf(int position) {
            return values()[position];
        }
    }
}
