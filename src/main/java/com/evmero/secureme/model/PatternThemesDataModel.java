/*
 * Holds one public image id, first set by the constructor.
 */
package com.evmero.secureme.model;

public class PatternThemesDataModel {

    public int imageId;

    public PatternThemesDataModel(int image)
    {
        this.imageId = image;
    }
}
