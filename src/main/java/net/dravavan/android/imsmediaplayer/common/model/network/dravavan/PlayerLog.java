/*
 * One log entry for upload. It is created empty and then filled through setters with a Joda
 * DateTime timestamp, a module name, a method name and a message, which Gson writes under
 * capitalized keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class PlayerLog implements Serializable {

    private static final long serialVersionUID = -9082944712460086059L;

    /**
     * Fields left unset stay null, and Gson omits null fields by default unless serializeNulls is
     * enabled.
     */
    @SerializedName("LogTimeStamp")
    private DateTime logTimeStamp;

    @SerializedName("ModuleName")
    private String moduleName;

    @SerializedName("MethodName")
    private String methodName;

    @SerializedName("LogMessage")
    private String logMessage;

    public PlayerLog() {
    }

    public void setLogTimeStamp(DateTime logTimeStamp) {
        this.logTimeStamp = logTimeStamp;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }
}
