/*
 * Collects the data linked to one route point: note, picture, video, voice and zone memos and
 * media file paths, each in its own list of strings, plus one GeoPoint. The constructor creates
 * all eight lists empty, so every getter, add and has method works on a new instance without null
 * checks. Callers fill the lists through the add methods and read them back through the getters,
 * which return the lists themselves rather than copies.
 */
package com.obdalix.OveRoad.Free.db;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class ResultItemSet {
    /**
     * Each list keeps insertion order. Nothing here pairs a memo with a path by index, so any such
     * pairing is up to the caller.
     */
    private ArrayList<String> noteMemo;
    private ArrayList<String> pictureMemo;
    private ArrayList<String> picturePath;
    private ArrayList<String> videoMemo;
    private ArrayList<String> videoPath;
    private ArrayList<String> voiceMemo;
    private ArrayList<String> voicePath;
    private ArrayList<String> zoneMemo;
    /**
     * Stays null until setCurrentGeoPoint is called, because the constructor does not set it.
     */
    private GeoPoint currentGeoPoint;

    public ResultItemSet() {
        noteMemo = new ArrayList<String>();
        pictureMemo = new ArrayList<String>();
        picturePath = new ArrayList<String>();
        videoMemo = new ArrayList<String>();
        videoPath = new ArrayList<String>();
        voiceMemo = new ArrayList<String>();
        voicePath = new ArrayList<String>();
        zoneMemo = new ArrayList<String>();
    }

    /**
     * Returns the live list, so adding to or clearing the returned list changes this set and what
     * hasNoteMemo reports.
     */
    public ArrayList<String> getNoteMemo() {
        return noteMemo;
    }

    public void addNoteMemo(String memo) {
        noteMemo.add(memo);
    }

    public ArrayList<String> getPictureMemo() {
        return pictureMemo;
    }

    public void addPictureMemo(String memo) {
        pictureMemo.add(memo);
    }

    public ArrayList<String> getPicturePath() {
        return picturePath;
    }

    public void addPicturePath(String path) {
        picturePath.add(path);
    }

    public ArrayList<String> getVideoMemo() {
        return videoMemo;
    }

    public void addVideoMemo(String memo) {
        videoMemo.add(memo);
    }

    public ArrayList<String> getVideoPath() {
        return videoPath;
    }

    public void addVideoPath(String path) {
        videoPath.add(path);
    }

    public ArrayList<String> getVoiceMemo() {
        return voiceMemo;
    }

    public void addVoiceMemo(String memo) {
        voiceMemo.add(memo);
    }

    public ArrayList<String> getVoicePath() {
        return voicePath;
    }

    public void addVoicePath(String path) {
        voicePath.add(path);
    }

    public ArrayList<String> getZoneMemo() {
        return zoneMemo;
    }

    public void addZoneMemo(String memo) {
        zoneMemo.add(memo);
    }

    /**
     * True once any element has been added, even a null or empty string. The other has methods
     * follow the same rule for their own list.
     */
    public boolean hasNoteMemo() {
        if (noteMemo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPictureMemo() {
        if (pictureMemo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasVideoMemo() {
        if (videoMemo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasVoiceMemo() {
        if (voiceMemo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPicturePath() {
        if (picturePath.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasVideoPath() {
        if (videoPath.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasVoicePath() {
        if (voicePath.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasZoneMemo() {
        if (zoneMemo.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the argument as given, including null.
     */
    public void setCurrentGeoPoint(GeoPoint currentGeoPoint) {
        this.currentGeoPoint = currentGeoPoint;
    }

    public GeoPoint getCurrentGeoPoint() {
        return currentGeoPoint;
    }
}
