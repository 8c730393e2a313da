package app.survey.model2;

/**
 * One json_logs row: a swipe-log file and its upload state. Stored status codes are NONE 0,
 * ZIPPED 1 and FILE_UPLOADED 2.
 */
public class JsonLog {

    public enum LogType {
        NONE,
        ZIPPED,
        FILE_UPLOADED
    }

    public int id = -1;
    public String filename;
    public String type;
    public LogType status;
    public long createdAt;
    public long updatedAt;

    public JsonLog() {
    }

    public JsonLog(int id, String filename, String type, LogType status, long createdAt, long updatedAt) {
        this.id = id;
        this.filename = filename;
        this.type = type;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * With this constructor id stays -1.
     */
    public JsonLog(String filename, String type, LogType status, long createdAt, long updatedAt) {
        this.filename = filename;
        this.type = type;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
}
