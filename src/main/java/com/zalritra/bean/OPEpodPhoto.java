package com.zalritra.bean;

import java.io.File;

/**
 * One ePOD photo of the add photo screen: its local path and file, and its server file id once uploaded
 */
public class OPEpodPhoto {

    private String path;
    private File file;
    private String fileId;

    public OPEpodPhoto(String path, File file) {
        this.path = path;
        this.file = file;
    }

    public static OPEpodPhoto fromDeliveryPicInfo(DeliveryPicInfo picInfo) {
        OPEpodPhoto photo = new OPEpodPhoto(picInfo.getFileName(), new File(picInfo.getFileName()));
        photo.fileId = picInfo.getFileId();
        return photo;
    }

    public DeliveryPicInfo toDeliveryPicInfo() {
        return new DeliveryPicInfo(fileId, path);
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        return file;
    }

    public String getFileId() {
        return fileId;
    }
}
