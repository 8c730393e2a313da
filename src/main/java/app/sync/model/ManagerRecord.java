/*
 * Gson-mapped manager entry pairing a server manager id and name, plus a localId set only by the
 * three-argument constructor.
 */
package app.sync.model;

public class ManagerRecord {
    @com.google.gson.annotations.SerializedName("manager_id")
    public int managerId;

    @com.google.gson.annotations.SerializedName("manager_name")
    public String managerName;

    public int localId;


    public ManagerRecord(int managerId, String managerName) {
        this.managerId = managerId;
        this.managerName = managerName;
    }

    public ManagerRecord(int local_id, int managerId, String managerName) {
        this.localId = local_id;
        this.managerId = managerId;
        this.managerName = managerName;
    }

    public ManagerRecord() {
    }
}
