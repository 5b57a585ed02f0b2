/*
 * Turns a Location into a short area label and a lowercase country code, using the first Geocoder
 * result queried in the locale from MyApplication.getLocale(). The label joins the sub-admin area
 * and the admin area. For Thai addresses under a Thai locale with no sub-admin area, it is cut
 * from the address line tokens instead. Outside the Thai-locale branch it is upper-cased. A
 * missing location, an absent Geocoder, an empty result, missing areas or an IOException each
 * yield two empty strings. isExternalStorageWritable is a separate check of the external storage
 * state.
 */
package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Environment;

import java.io.IOException;
import java.util.List;

public class GetGeoCoder {

    public final Location mLocation;
    public final Context mContext;

    public GetGeoCoder(Context context, Location location) {
        this.mLocation = location;
        this.mContext = context;
    }

    /**
     * Index 0 of the result is the label and index 1 is the country code.
     */
    public String[] getGeocoderAddress(){

        String strAdminArea;
        String CountryCodeShort;

        if(mLocation != null) {

            // Needed for definite assignment: the else-if chains below have no final else, so the
            // compiler cannot tell that the label is always set.
            strAdminArea = "";

            Geocoder geocoder = new Geocoder(mContext, MyApplication.getLocale());

            try {
                // Call the synchronous getFromLocation() method by passing in the lat/long values.
                if (!Geocoder.isPresent())
                {
                    // isPresent is false when the platform has no geocoding backend; both values
                    // are then empty.
                    strAdminArea = "";
                    CountryCodeShort = "";
                }
                else
                {

                    // Blocking lookup limited to one result. It can throw IOException, which is
                    // handled below.
                    List<Address> addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);

                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);

                        // Lower-casing makes the "th" test case-insensitive, and a null code
                        // becomes empty.
                        CountryCodeShort = address.getCountryCode() == null ? "" : address.getCountryCode().toLowerCase();

                        if(CountryCodeShort.equals("th")) {


                            // Locale.toString must be exactly "th"; a locale that carries a
                            // country, such as th_TH, takes the other branch.
                            if(MyApplication.getLocale().toString().equals("th")){

                                // With neither area known, the country code is cleared too, so
                                // callers get two empty strings.
                                if(address.getAdminArea() == null && address.getSubAdminArea() == null){
                                    strAdminArea = "";
                                    CountryCodeShort = "";
                                }else if(address.getAdminArea() != null && address.getSubAdminArea() == null) {

                                    // take district and province from the end of the address line
                                    String address_line = address.getAddressLine(0);
                                    // The line is split on spaces and read from the end. With
                                    // seven tokens w0..w6, locality is w2, admin is w3 and
                                    // sub-admin is w4, and the last two tokens are ignored. A
                                    // line of fewer than five tokens gives the admin area alone.
                                    String [] geocoderAddressLines = address_line.split(" ");
                                    // With fewer than five tokens, length - 5 would index below
                                    // zero.
                                    if (geocoderAddressLines.length < 5) {
                                        strAdminArea = address.getAdminArea();
                                    } else {

                                        String subAdminAreaThai = geocoderAddressLines[geocoderAddressLines.length - 3];
                                        String AdminAreaThai = geocoderAddressLines[geocoderAddressLines.length - 4];
                                        String LocalityThai = geocoderAddressLines[geocoderAddressLines.length - 5];

                                        // When the locality token is exactly one of the two listed
                                        // words, it is kept as a prefix, giving "w2 w3, w4";
                                        // otherwise the label is "w3, w4".
                                        if(LocalityThai.equals("เขต") || LocalityThai.equals("อำเภอ")){
                                            strAdminArea = LocalityThai + " " + AdminAreaThai + ", " + subAdminAreaThai;
                                        }else{
                                            strAdminArea = AdminAreaThai + ", " + subAdminAreaThai;
                                        }
                                    }

                                }else if(address.getAdminArea() == null && address.getSubAdminArea() != null){
                                    strAdminArea = address.getSubAdminArea();

                                }else if(address.getAdminArea() != null && address.getSubAdminArea() != null){
                                    // This Thai-locale branch leaves case unchanged, unlike the
                                    // other branches.
                                    strAdminArea = address.getSubAdminArea() + ", " + address.getAdminArea();


                                }

                            }else{

                                if(address.getAdminArea() == null && address.getSubAdminArea() == null){

                                    strAdminArea = "";
                                    CountryCodeShort = "";

                                }else if(address.getAdminArea() != null && address.getSubAdminArea() == null) {

                                    // the sub admin area is taken from the comma separated address line
                                    String AddressLine = address.getAddressLine(0);
                                    // split(",") keeps the leading spaces. For "a, b, c, d" the
                                    // third part from the end is " b", space included. With fewer
                                    // than three parts the admin area stands alone.
                                    String [] geocoderAddressLines = AddressLine.split(",");
                                    String AdminArea = address.getAdminArea();
                                    // With fewer than three parts, length - 3 would index below
                                    // zero.
                                    if (geocoderAddressLines.length < 3) {
                                        strAdminArea = AdminArea;
                                    } else {
                                        String subAdminArea = geocoderAddressLines[geocoderAddressLines.length - 3];

                                        strAdminArea = subAdminArea + ", " + AdminArea;
                                    }
                                    // Upper-casing applies to both results, including the leading
                                    // space of the sliced part: " b, Admin" becomes " B, ADMIN".
                                    strAdminArea = strAdminArea.toUpperCase();

                                }else if(address.getAdminArea() == null && address.getSubAdminArea() != null){

                                    strAdminArea = address.getSubAdminArea().toUpperCase();

                                }else if(address.getAdminArea() != null && address.getSubAdminArea() != null){

                                    strAdminArea = (address.getSubAdminArea() + ", " + address.getAdminArea()).toUpperCase();

                                }

                            }

                        }else{

                            // Countries other than Thailand use only the structured fields, with
                            // the sub-admin area before the admin area.
                            if(address.getAdminArea() == null && address.getSubAdminArea() == null){

                                strAdminArea = "";
                                CountryCodeShort = "";

                            }else if(address.getAdminArea() != null && address.getSubAdminArea() == null) {

                                strAdminArea = address.getAdminArea().toUpperCase();

                            }else if(address.getAdminArea() == null && address.getSubAdminArea() != null){
                                strAdminArea = address.getSubAdminArea().toUpperCase();

                            }else if(address.getAdminArea() != null && address.getSubAdminArea() != null){
                                strAdminArea = (address.getSubAdminArea() + ", " + address.getAdminArea()).toUpperCase();

                            }

                        }

                    } else {
                        // No address found, so both values are empty.
                        strAdminArea = "";
                        CountryCodeShort = "";
                    }

                }

                return new String[] {strAdminArea, CountryCodeShort};

            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                ioException.printStackTrace();
                // An I/O failure during the lookup is logged and reported as two empty strings.
                return new String[] {"", ""};
            }

        }else{

            // Without a location, no lookup is made.
            return new String[] {"", ""};

        }


    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
