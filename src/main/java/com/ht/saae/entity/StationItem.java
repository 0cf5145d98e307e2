/*
 * Holds one power station's record, with every value kept as a String. It covers identity,
 * location, contact details, capacity, live readings and generation totals overall and per day,
 * month and year, plus patrol dates. The fields match the columns of the pvstation table. Equality
 * and hashing use only psID and uid, so two records with the same pair compare equal even when
 * their readings differ.
 */
package com.ht.saae.entity;

import java.io.Serializable;

/**
 * 电站
 *
 */
public class StationItem implements Serializable {

    /**
     * uid and psID together form the identity read by equals and hashCode. Changing either after
     * the object is put in a HashSet, or used as a HashMap key, leaves it in the wrong bucket.
     */
    private String uid;
    private String percent;
    private String updateTime;
    private String bevelradiant;   // 光强
    private String currentpower;   // 当前功率
    
    /**
     * These three unsuffixed totals have _D, _M and _Y counterparts below, one trio per period.
     * All are strings, so any arithmetic needs parsing first.
     */
    private String genercapac;
    private String ongridelecquant;
    private String statelequant;
    
    private String genercapac_D;
    private String ongridelecquant_D;
    private String statelequant_D;
    
    private String genercapac_M;
    private String ongridelecquant_M;
    private String statelequant_M;
    
    private String genercapac_Y;
    private String ongridelecquant_Y;
    private String statelequant_Y;
    private String powerGenPlan_Y;     // 年计划发电量
    
    private String lastPatrolDate; //上次巡检日期
    private String nextPatrolDate; //下次巡检日期

    private String psID;//电站ID
    private String name;//电站名
    private String address;
    /**
     * The spelling longtitude is shared with the table column, so a rename must change both.
     */
    private String longtitude;   // 经度
    private String latitude;     // 纬度
    private String instCapacity;         // 电站容量
    private String picURL;
    private String phone;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Stored as given; no time format is checked.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBevelradiant() {
        return bevelradiant;
    }

    public void setBevelradiant(String bevelradiant) {
        this.bevelradiant = bevelradiant;
    }

    public String getCurrentpower() {
        return currentpower;
    }

    public void setCurrentpower(String currentpower) {
        this.currentpower = currentpower;
    }

    public String getGenercapac() {
        return genercapac;
    }

    public void setGenercapac(String genercapac) {
        this.genercapac = genercapac;
    }

    public String getOngridelecquant() {
        return ongridelecquant;
    }

    public void setOngridelecquant(String ongridelecquant) {
        this.ongridelecquant = ongridelecquant;
    }

    public String getStatelequant() {
        return statelequant;
    }

    public void setStatelequant(String statelequant) {
        this.statelequant = statelequant;
    }

    public String getGenercapac_D() {
        return genercapac_D;
    }

    public void setGenercapac_D(String genercapac_D) {
        this.genercapac_D = genercapac_D;
    }

    public String getOngridelecquant_D() {
        return ongridelecquant_D;
    }

    public void setOngridelecquant_D(String ongridelecquant_D) {
        this.ongridelecquant_D = ongridelecquant_D;
    }

    public String getStatelequant_D() {
        return statelequant_D;
    }

    public void setStatelequant_D(String statelequant_D) {
        this.statelequant_D = statelequant_D;
    }

    public String getGenercapac_M() {
        return genercapac_M;
    }

    public void setGenercapac_M(String genercapac_M) {
        this.genercapac_M = genercapac_M;
    }

    public String getOngridelecquant_M() {
        return ongridelecquant_M;
    }

    public void setOngridelecquant_M(String ongridelecquant_M) {
        this.ongridelecquant_M = ongridelecquant_M;
    }

    public String getStatelequant_M() {
        return statelequant_M;
    }

    public void setStatelequant_M(String statelequant_M) {
        this.statelequant_M = statelequant_M;
    }

    public String getGenercapac_Y() {
        return genercapac_Y;
    }

    public void setGenercapac_Y(String genercapac_Y) {
        this.genercapac_Y = genercapac_Y;
    }

    public String getOngridelecquant_Y() {
        return ongridelecquant_Y;
    }

    public void setOngridelecquant_Y(String ongridelecquant_Y) {
        this.ongridelecquant_Y = ongridelecquant_Y;
    }

    public String getStatelequant_Y() {
        return statelequant_Y;
    }

    public void setStatelequant_Y(String statelequant_Y) {
        this.statelequant_Y = statelequant_Y;
    }

    public String getPowerGenPlan_Y() {
        return powerGenPlan_Y;
    }

    public void setPowerGenPlan_Y(String powerGenPlan_Y) {
        this.powerGenPlan_Y = powerGenPlan_Y;
    }

    /**
     * Both patrol dates are plain strings; nothing checks that the last date comes before the
     * next.
     */
    public String getLastPatrolDate() {
        return lastPatrolDate;
    }

    public void setLastPatrolDate(String lastPatrolDate) {
        this.lastPatrolDate = lastPatrolDate;
    }

    public String getNextPatrolDate() {
        return nextPatrolDate;
    }

    public void setNextPatrolDate(String nextPatrolDate) {
        this.nextPatrolDate = nextPatrolDate;
    }

    public String getPsID() {
        return psID;
    }

    public void setPsID(String psID) {
        this.psID = psID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getInstCapacity() {
        return instCapacity;
    }

    public void setInstCapacity(String instCapacity) {
        this.instCapacity = instCapacity;
    }

    public String getPicURL() {
        return picURL;
    }

    public void setPicURL(String picURL) {
        this.picURL = picURL;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Consistent with hashCode, because both read only psID and uid; the readings, name and other
     * fields play no part.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, before any field is compared.
        if (this == o)
            return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain StationItem.
        if (o == null || getClass() != o.getClass())
            return false;

        StationItem that = (StationItem) o;

        // Null-safe comparison: two null psIDs count as equal, while a null and a non-null do not.
        if ((psID != null) ? !psID.equals(that.psID) : that.psID != null) {
            return false;
        }
        // uid uses the same null rule, and both fields must match for the result to be true.
        if ((uid != null) ? !uid.equals(that.uid) : that.uid != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        // A null field contributes 0, in line with equals treating two nulls as equal.
        int uidHash = (uid != null) ? uid.hashCode() : 0;

        int psIDHash = (psID != null) ? psID.hashCode() : 0;

        // Order matters here. With uid "a" (hash 97) and psID "b" (hash 98), the result is
        // 97*31+98 = 3105, while swapping the values gives 98*31+97 = 3135. Large hashes wrap
        // around as int overflow.
        return uidHash * 31 + psIDHash;
    }
}
