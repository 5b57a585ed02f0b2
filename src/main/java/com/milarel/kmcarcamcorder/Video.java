/*
 * Plain holder of four strings that describe one video entry, all set by the constructor. Three of
 * them can be read back, and two can be replaced later.
 */
package com.milarel.kmcarcamcorder;

public class Video {

    private String filename;
    private String address;
    private String check;
    private String fileAddress;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * Stores the arguments in the order filename, address, check, file address, without copying or
     * checking them.
     */
    public Video(String filename, String address,String check,String fileAddress){
        this.filename = filename;
        this.address = address;
        this.check=check;
        this.fileAddress=fileAddress;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAddress() {
        return address;
    }

}
