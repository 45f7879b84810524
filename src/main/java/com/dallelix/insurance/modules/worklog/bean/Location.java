/*
 * Holds a place as address text, a location string and latitude/longitude coordinates.
 */
package com.dallelix.insurance.modules.worklog.bean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class Location extends DataBaseItem{
    public String address;
    public String location;
    public double latitude;
    public double longitude;
}
