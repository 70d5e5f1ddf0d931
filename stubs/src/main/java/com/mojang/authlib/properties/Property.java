package com.mojang.authlib.properties;

/**
 * Stand-in for authlib's Property, written from this project's calls alone: a named value of a
 * profile (such as its "textures"), with an optional signature.
 */
public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
