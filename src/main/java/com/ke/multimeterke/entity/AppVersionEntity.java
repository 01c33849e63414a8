/*
 * Holds a version-check result through plain getters and setters: the file length and new version
 * name as strings, an int version code and a list of text lines.
 */
package com.ke.multimeterke.entity;

import java.util.List;

public class AppVersionEntity {

    /**
     * Stored as text, so it must be parsed before any size arithmetic.
     */
    private String filelength;
    private String newversion;
    /**
     * Stays 0 until it is set.
     */
    private int curversioncode;
    private List<String> versioninfolist;

    public List<String> getVersioninfolist() {
        return versioninfolist;
    }

    public void setVersioninfolist(List<String> versioninfolist) {
        this.versioninfolist = versioninfolist;
    }



    public String getFilelength() {
        return filelength;
    }

    public void setFilelength(String filelength) {
        this.filelength = filelength;
    }

    public String getNewversion() {
        return newversion;
    }

    public void setNewversion(String newversion) {
        this.newversion = newversion;
    }

    public int getCurversioncode() {
        return curversioncode;
    }

    public void setCurversioncode(int curversioncode) {
        this.curversioncode = curversioncode;
    }
}
