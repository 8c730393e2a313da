/*
 * Gson-mapped location entry pairing a server location id and name, plus a localId filled only by
 * the three-argument constructor.
 */
package app.sync.model;

public class LocationRecord {
    @com.google.gson.annotations.SerializedName("location_id")
    public int locationId;

    @com.google.gson.annotations.SerializedName("location_name")
    public String locationName;

    /**
     * Has no SerializedName annotation; it stays 0 unless the three-argument constructor sets it.
     */
    public int localId;


    public LocationRecord(int locationId, String locationName) {
        this.locationId = locationId;
        this.locationName = locationName;
    }

    public LocationRecord(int local_id, int locationId, String locationName) {
        this.localId = local_id;
        this.locationId = locationId;
        this.locationName = locationName;
    }
    public LocationRecord (){
    }
}
