/*
 * Carries one station's id and name together with three pairs of string lists, one pair each for
 * day, month and year. The accessors only store and return references.
 */
package com.ht.saae.entity;

import java.util.List;

public class GenercapacItem {

    private String psID;
    private String psName;

    /**
     * Each period has an _x and a _y list. Nothing checks that a pair is non-null or that its two
     * lists have the same length.
     */
    private List<String> day_x;
    private List<String> day_y;
    private List<String> month_x;
    private List<String> month_y;
    private List<String> year_x;
    private List<String> year_y;

    public String getPsID() {
        return psID;
    }

    public void setPsID(String psID) {
        this.psID = psID;
    }

    public String getPsName() {
        return psName;
    }

    public void setPsName(String psName) {
        this.psName = psName;
    }

    public List<String> getDay_x() {
        return day_x;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getDay_x. The other list setters behave the same way.
     */
    public void setDay_x(List<String> day_x) {
        this.day_x = day_x;
    }

    public List<String> getDay_y() {
        return day_y;
    }

    public void setDay_y(List<String> day_y) {
        this.day_y = day_y;
    }

    public List<String> getMonth_x() {
        return month_x;
    }

    public void setMonth_x(List<String> month_x) {
        this.month_x = month_x;
    }

    public List<String> getMonth_y() {
        return month_y;
    }

    public void setMonth_y(List<String> month_y) {
        this.month_y = month_y;
    }

    public List<String> getYear_x() {
        return year_x;
    }

    public void setYear_x(List<String> year_x) {
        this.year_x = year_x;
    }

    public List<String> getYear_y() {
        return year_y;
    }

    public void setYear_y(List<String> year_y) {
        this.year_y = year_y;
    }
}
