/*
 * Gson-mapped per-office settings: an SMS flag and a minutes value kept as strings, the office id,
 * and a localId set only by the four-argument constructor.
 */
package app.sync.model;

public class OfficeSettings {

    /**
     * Kept as a string, so callers compare text rather than reading a boolean.
     */
    @com.google.gson.annotations.SerializedName("is_sms_enabled")
    public String isSmsEnabled;

    @com.google.gson.annotations.SerializedName("minutes")
    public String minutes;
    @com.google.gson.annotations.SerializedName("office_id")
    public int officeId;
    public int localId;


    public OfficeSettings(int local_id, String isSmsEnabled, String minutes, int officeId) {
        this.localId = local_id ;
        this.isSmsEnabled = isSmsEnabled;
        this.minutes = minutes;
        this.officeId = officeId;
    }

    public OfficeSettings(String isSmsEnabled, String minutes, int officeId) {
        this.isSmsEnabled = isSmsEnabled;
        this.minutes = minutes;
        this.officeId = officeId;
    }

    public OfficeSettings() {
    }


}
