package com.telvizo.cgh.ui.components;

/**
 * Anchor of the program's images: they are loaded relative to this class.
 */
public class ImageResource {
}
