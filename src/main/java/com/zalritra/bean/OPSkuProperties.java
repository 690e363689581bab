/*
 * Turns a unit-of-measure code on a SKU into a localized label for display, using strings from
 * OPLanguageHandler, and falls back to the code itself when no usable label exists.
 */
package com.zalritra.bean;

import android.content.Context;

import com.zalritra.lang.OPLanguageHandler;

import java.util.HashMap;

public class OPSkuProperties {
    /**
     * The code must match a map key exactly, including case, so "plt" or "PLT " miss and are
     * returned unchanged; a label that is null, empty or the text "null" in any case also yields
     * the raw code.
     */
    public static String getUomTranslated( Context context, String sku){
        HashMap<String, String> map = getSkuUom(context);
        String transalted = map.get(sku);
        if(transalted != null && !transalted.equals("") && !transalted.equalsIgnoreCase("null")){
            return transalted;
        }else{
            return sku;
        }
    }

    /**
     * Builds a fresh map on every call, so the labels reflect the language handler's strings at
     * that moment; BO and BT share the bottle label.
     */
    private static HashMap<String, String> getSkuUom(Context context){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("BO", OPLanguageHandler.getInstance(context).getStringValue("bottle_text"));
        map.put("BOX", OPLanguageHandler.getInstance(context).getStringValue("box_text"));
        map.put("BRL", OPLanguageHandler.getInstance(context).getStringValue("barrel_text"));
        map.put("BT", OPLanguageHandler.getInstance(context).getStringValue("bottle_text"));
        map.put("CRATE", OPLanguageHandler.getInstance(context).getStringValue("crate_text"));
        map.put("CS", OPLanguageHandler.getInstance(context).getStringValue("case_text"));
        map.put("CTN", OPLanguageHandler.getInstance(context).getStringValue("carton_text"));
        map.put("EA", OPLanguageHandler.getInstance(context).getStringValue("eaches_text"));
        map.put("MXP", OPLanguageHandler.getInstance(context).getStringValue("mixed_pallet_text"));
        map.put("PCS", OPLanguageHandler.getInstance(context).getStringValue("pieces_text"));
        map.put("PLT", OPLanguageHandler.getInstance(context).getStringValue("pallet_text"));

        // pallet_size_text is used as a format pattern with the size filled in: "PLT 40x48" fills
        // it with "40x48", and PX fills it with "(PX)".
        map.put("PLT 20x48", String.format(OPLanguageHandler.getInstance(context).getStringValue("pallet_size_text"), "20x48"));
        map.put("PLT 40x48", String.format(OPLanguageHandler.getInstance(context).getStringValue("pallet_size_text"), "40x48"));
        map.put("PLT 40x80", String.format(OPLanguageHandler.getInstance(context).getStringValue("pallet_size_text"), "40x80"));
        map.put("PLT 72x48", String.format(OPLanguageHandler.getInstance(context).getStringValue("pallet_size_text"), "72x48"));
        map.put("PX", String.format(OPLanguageHandler.getInstance(context).getStringValue("pallet_size_text"), "(PX)"));

        map.put("SET", OPLanguageHandler.getInstance(context).getStringValue("set_text"));
        map.put("TRLY", OPLanguageHandler.getInstance(context).getStringValue("trolley_text"));
        return map;
    }

}
