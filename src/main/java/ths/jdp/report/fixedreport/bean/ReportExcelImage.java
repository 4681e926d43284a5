/*
 * Holds an Apache POI Picture together with an image width, an image height and two row/column
 * pairs. Builder() returns a fresh instance, and every setter returns this, so a caller can chain
 * the calls, as in ReportExcelImage.Builder().setPicture(p).setRow1(0).setCol1(0).
 */
package ths.jdp.report.fixedreport.bean;

import org.apache.poi.ss.usermodel.Picture;

/**
 * The int fields default to 0 and picture to null until set; no setter checks ranges or the order
 * of row1 against row2 or col1 against col2.
 */
public class ReportExcelImage {
    private int imgWidth;
    private int imgHeight;
    private Picture picture;
    private int row1;
    private int col1;
    private int row2;
    private int col2;

    /**
     * Static factory named like a type; it only calls the no-argument constructor and does no
     * setup.
     */
    public static ReportExcelImage Builder(){
        return new ReportExcelImage();
    }

    public int getImgWidth() {
        return imgWidth;
    }

    /**
     * Returns this instead of void so the setters can be chained; the same holds for every setter
     * below.
     */
    public ReportExcelImage setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
        return this;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public ReportExcelImage setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
        return this;
    }

    public Picture getPicture() {
        return picture;
    }

    public ReportExcelImage setPicture(Picture picture) {
        this.picture = picture;
        return this;
    }

    public int getRow1() {
        return row1;
    }

    public ReportExcelImage setRow1(int row1) {
        this.row1 = row1;
        return this;
    }

    public int getCol1() {
        return col1;
    }

    public ReportExcelImage setCol1(int col1) {
        this.col1 = col1;
        return this;
    }

    public int getRow2() {
        return row2;
    }

    public ReportExcelImage setRow2(int row2) {
        this.row2 = row2;
        return this;
    }

    public int getCol2() {
        return col2;
    }

    public ReportExcelImage setCol2(int col2) {
        this.col2 = col2;
        return this;
    }
}
