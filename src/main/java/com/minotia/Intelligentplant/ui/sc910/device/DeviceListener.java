package com.minotia.Intelligentplant.ui.sc910.device;

/**
 * Written for the missing listener SeedParameterActivity hands to Control910's DeviceController,
 * whose setListener takes a Control910Listener: the same calls.
 */
public interface DeviceListener extends Control910Listener {
}
