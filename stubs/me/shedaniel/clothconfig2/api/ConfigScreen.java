package me.shedaniel.clothconfig2.api;

/** Stand-in for Cloth Config's ConfigScreen: saveAll applies every entry, runs the saving runnable and, if asked, leaves. */
public interface ConfigScreen {
    void saveAll(boolean openOtherScreens);
}
