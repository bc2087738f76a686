/*
 * Plain bean for one wallpaper entry: getters and setters over six strings with no checks, so any
 * field may be null until it is set.
 */
package com.torlarel.parallaxwallpaperlivebg.utils;

/** One wallpaper: its folder name, thumbnail and layers A (bottom) to D (top), as URLs or local paths. */
public class WallpaperItem {
    private String folderName;
    private String thumb;
    /**
     * layerA to layerD run bottom to top, the same order in which LiveWallpaperService draws its
     * saved layers A to D.
     */
    private String layerA;
    private String layerB;
    private String layerC;
    private String layerD;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLayerA() {
        return layerA;
    }

    public void setLayerA(String layerA) {
        this.layerA = layerA;
    }

    public String getLayerB() {
        return layerB;
    }

    public void setLayerB(String layerB) {
        this.layerB = layerB;
    }

    public String getLayerC() {
        return layerC;
    }

    public void setLayerC(String layerC) {
        this.layerC = layerC;
    }

    public String getLayerD() {
        return layerD;
    }

    public void setLayerD(String layerD) {
        this.layerD = layerD;
    }
}
