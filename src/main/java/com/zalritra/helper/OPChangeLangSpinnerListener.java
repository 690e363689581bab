package com.zalritra.helper;

/**
 * Holds the callback of the screens that are told when a new language setting is stored.
 */
public class OPChangeLangSpinnerListener {

    public interface OPChangeLangSettingInterface {
        void onChangeLangSettingStored();
    }
}
