package com.fentemex.wdzh.ui.activity.carw;

/**
 * One picked image. Java, so that the paths reach Kotlin as platform types: the account tab hands
 * {@code cameraImagePath != null ? cameraImagePath : originalPath} on as a String.
 */
public class MediaData {
    public String originalPath;
    public String cameraImagePath;
}
