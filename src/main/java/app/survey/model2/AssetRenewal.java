/*
 * Holds one asset's renewal record in public fields, set either by the full constructor or by the
 * one without an id. The getters expose the text fields and priority. toString prints the id,
 * name, address, next run date, days remaining and created date on one line.
 */
package app.survey.model2;

/**
 * This model class is used for storing the Asset Renewal Details
 */
public class AssetRenewal extends SortableItem {

    /**
     * These numeric fields stay 0 after the no-argument constructor. createdDate is an int, while
     * nextRunDate is kept as text.
     */
    public int id,daysRemaining,createdDate,priority,sequence;
    public String assetName,address,nextRunDate,assetType,serialNumber,owner;

    public AssetRenewal() {
    }

    public AssetRenewal(int id, String assetName, String address, String nextRunDate, int daysRemaining,
                        int createdDate, String assetType, String serialNumber, int priority,
                        String owner, int sequence) {
        this.id = id;
        this.assetName = assetName;
        this.address = address;
        this.nextRunDate = nextRunDate;
        this.daysRemaining = daysRemaining;
        this.createdDate = createdDate;
        this.assetType = assetType;
        this.serialNumber = serialNumber;
        this.priority = priority;
        this.owner = owner;
        this.sequence = sequence;
    }

    /**
     * Leaves id at its default 0. Every other field is set from the arguments.
     */
    public AssetRenewal(String assetName, String address, String nextRunDate, int daysRemaining,
                        int createdDate, String assetType, String serialNumber, int priority,
                        String owner, int sequence) {

        this.assetName = assetName;
        this.address = address;
        this.nextRunDate = nextRunDate;
        this.daysRemaining = daysRemaining;
        this.createdDate = createdDate;
        this.assetType = assetType;
        this.serialNumber = serialNumber;
        this.priority = priority;
        this.owner = owner;
        this.sequence = sequence;
    }

    public String getAddress() {
        return address;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getNextRunDate() {
        return nextRunDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getPriority() {
        return priority;
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        // Omits assetType, serialNumber, priority, owner and sequence. Each printed field is
        // preceded by a "||  name =" marker, so the output reads as one log row.
        return "    ||  id = "+id+"   ||  asset = "+ assetName + "   ||  address = "+
                address+"   ||  nextRunDate = "+nextRunDate+"   ||  daysRemaining = "+daysRemaining+
                "   ||  createdDate = "+ createdDate ;
    }
}
