package com.miritra.callerid.name.sms.announcer.free.models;

/**
 * What CustomScreenFragment.getFileMetaData learns about a picked image. Fields it cannot find
 * stay null; size is -1 when the provider does not know it.
 */
public class FileMetaData_jzz
{
    public String displayName;
    public long size;
    public String path;
    public String mimeType;
}
