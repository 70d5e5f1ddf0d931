package com.mojang.authlib.properties;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

/**
 * Stand-in for authlib's PropertyMap, written from this project's calls alone: a profile's
 * properties by name.
 */
public record PropertyMap(Multimap<String, Property> properties) {
    public PropertyMap {
        properties = ImmutableMultimap.copyOf(properties);
    }

    /** The properties with this name; empty when there are none. */
    public Collection<Property> get(String name) {
        return properties.get(name);
    }
}
