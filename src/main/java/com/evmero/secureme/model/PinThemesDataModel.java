/*
 * Holds one public image id, first set by the constructor.
 */
package com.evmero.secureme.model;

public class PinThemesDataModel {

    public int imageId;

    public PinThemesDataModel(int image)
    {
        this.imageId = image;
    }
}
